package com.lanvara.poseidon.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public class PCDatabaseHelper {
	// database version
	private static final int DATABASE_VERSION = 1;
	// database name
	private static final String DATABASE_NAME = "poseidon.db";
	// singleton instance
	private static PCDatabaseHelper sInstance = null;

	public static final String TAG = PCDatabaseHelper.class.getName();
	// the actual database helper which help is to create/upgrade database.
	private DatabaseHelper mDatabaseHelper;
	// the context
	private Context mContext;
	// handler thread
	private HandlerThread mOperationThread;
	// handler thread handler
	private Handler mOperationHandler;

	/**
	 * Starts one background thread for postOperation; nothing in this class ever stops it.
	 */
	private PCDatabaseHelper(Context context) {
		mContext = context;
		mDatabaseHelper = new DatabaseHelper(context);
		mOperationThread = new HandlerThread(TAG);
		mOperationThread.start();
		mOperationHandler = new Handler(mOperationThread.getLooper());

		// trigger create of database
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// Opening once forces onCreate to run now instead of on first use; later
		// getWritableDatabase calls reopen it.
		db.close();
	}

	/**
	 * get instance of PCDatabaseHelper
	 */
	public static synchronized PCDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {// 检测下是否已初始化过
			makeInstance(context);// 以本类实例化sInstance
		}
		return sInstance;// 返回初始化好的sInstance
	}

	/**
	 * Replaces any existing instance without checking; getInstance only calls it when none exists
	 * yet.
	 */
	public static synchronized void makeInstance(Context context) {
		sInstance = new PCDatabaseHelper(context);
	}

	public SQLiteDatabase getWritableDatabase() {
		return mDatabaseHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return mDatabaseHelper.getReadableDatabase();
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * close database
	 */
	public void closeDatabase() {
		mDatabaseHelper.close();
	}

	/**
	 * post a runnable to operation thread
	 *
	 * @param r
	 */
	public void postOperation(Runnable r) {
		// Runnables run one at a time on the single operation thread, in the order posted.
		mOperationHandler.post(r);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The trigger is created last, after the statistics table it writes to. An
			// SQLException stops the remaining statements and is only logged, yet the version is
			// still stored, so onCreate does not run again.
			try {
				// create account information table
				db.execSQL(PCDBSettings.AccountInfo.CREATE_TABLE);
				db.execSQL(PCDBSettings.AccountInfo.CREATE_VIEW);
				
				// create stock name and pinyin table
				db.execSQL(PCDBSettings.StockInfo.CREATE_TABLE);

				// create account statistics information table
				db.execSQL(PCDBSettings.AccountStatistics.CREATE_TABLE);
				
				// trigger
				db.execSQL(PCDBSettings.AccountInfo.CREATE_TRIGGER);
			} catch (SQLException e) {
				Log.d(TAG, "DatabaseError", e);
			}
		}

		/**
		 * Raising DATABASE_VERSION alone leaves an existing schema as it is, since this does
		 * nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// do nothing

		}

	}
}
