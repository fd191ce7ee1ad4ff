/*
 * Content provider over the stock_info table, reached through the PCConst.AUTHORITY authority. A
 * static UriMatcher sorts each URI into the full list or a single stock keyed by stock id and
 * market id, and query and getType dispatch on that result. All database access goes through the
 * shared PCDatabaseHelper set up in onCreate. applyBatch runs a whole batch inside one database
 * transaction.
 */
package com.lanvara.poseidon.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lanvara.poseidon.database.PCDatabaseHelper;
import com.lanvara.poseidon.util.PCConst;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider over the stock_info table. query, getType, insert, delete and applyBatch do
 * work; update always returns 0 and changes nothing.
 */
public class PCStockInfoProvider extends ContentProvider {

	public static final String TAG = PCStockInfoProvider.class.getSimpleName();

	/**
	 * Match codes returned by sUriMatcher; URIs that match neither pattern get
	 * UriMatcher.NO_MATCH.
	 */
	private static final int ALL = 1;
	private static final int STOCK_ID = 2;
	
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(PCConst.AUTHORITY, "stock", ALL);
		// Each '#' in this pattern accepts only digits, so stock and market ids with non-numeric
		// characters do not match this URI.
		sUriMatcher.addURI(PCConst.AUTHORITY, "stock/stock_id/#/market_id/#", STOCK_ID);
	}
	
	private PCDatabaseHelper mDatabaseHelper;
	@Override
	public boolean onCreate() {
		Context context = getContext();
		// The helper instance is built first so that the getInstance call on the next line has an
		// instance to return.
		PCDatabaseHelper.makeInstance(context);
		mDatabaseHelper = PCDatabaseHelper.getInstance(context);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		List<String> pathSegments = uri.getPathSegments();
		// An unmatched URI falls through every case and the method returns a null cursor.
		switch (sUriMatcher.match(uri)) {
		case ALL: 
			cursor = queryAll();
			break;
		case STOCK_ID:
			// Path segments of stock/stock_id/<id>/market_id/<market> are indexed 0 to 4, so the
			// stock id is at 2 and the market id is at 4.
			String stockId = pathSegments.get(2);
			String marketId = pathSegments.get(4);
			cursor = queryStockById(stockId, marketId);
			break;
		}
		return cursor;
	}

	private Cursor queryAll() {
		SQLiteDatabase sqliteDB = mDatabaseHelper.getReadableDatabase();
		return sqliteDB.query("stock_info", null, null, null, null, null, null);
	}
	
	private Cursor queryStockById(String stockId, String marketId) {
		SQLiteDatabase sqliteDB = mDatabaseHelper.getReadableDatabase();
		// Both ids are bound as selection arguments rather than joined into the SQL text.
		return sqliteDB.query("stock_info", null, "stock_id = ? and market_id = ?", new String[]{stockId, marketId}, null, null, null);
	}
	@Override
	public String getType(Uri uri) {
		int match = sUriMatcher.match(uri);
		String type = null;
		// Any URI that matches neither pattern gets a null type.
		if (match == ALL) {
			type = "vnd.android.cursor.dir/stock";
		} else if (match == STOCK_ID) {
			type = "vnd.android.cursor.item/stock";
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String stockId = values.getAsString("stock_id");
		String marketId = values.getAsString("market_id");
		String path = "stock/stock_id/" + stockId + "/market_id/" + marketId;
		long id = mDatabaseHelper.getWritableDatabase().insert("stock_info", null, values);
		Uri insertUri = Uri.parse(PCConst.AUTHORITY_CONTENT_URL);
		insertUri = Uri.withAppendedPath(insertUri, path);
		// SQLiteDatabase.insert returns -1 on failure, and in that case the caller gets null
		// instead of a URI.
		if (id == -1) {
			insertUri = null;
		}
		return insertUri;
	}
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes the rows of stock_info that the caller's selection matches.
		return mDatabaseHelper.getWritableDatabase().delete("stock_info", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	@Override
	public ContentProviderResult[] applyBatch(
	    ArrayList<ContentProviderOperation> operations)
	        throws OperationApplicationException {
	    	// The helper hands back its cached database, so inserts and deletes made by the
	    	// batch's operations run inside this transaction.
	    	SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
	    	database.beginTransaction();
	    	try{
		        // If any operation throws, setTransactionSuccessful is skipped and endTransaction
		        // in the finally block rolls back the whole batch.
		        ContentProviderResult[] results = super.applyBatch(operations);
		        database.setTransactionSuccessful();
		        return results;
	     }finally { 
	           database.endTransaction();
	     }
	}
}
