/*
 * Gives each DAO the process-wide PCDatabaseHelper singleton, created from the application
 * context, and declares a listener for insert, update and delete of a stock and market.
 */
package com.lanvara.poseidon.database.dao;

import android.content.Context;

import com.lanvara.poseidon.database.PCDatabaseHelper;

public class PCBaseDAO {

	protected PCDatabaseHelper mDataHelper;

	public PCBaseDAO(Context context) {
		mDataHelper = PCDatabaseHelper.getInstance(context.getApplicationContext());
	}

	public interface OnDatabaseOperationCompletedListener {

		public void onInsert(String id, int market);

		public void onUpdate(String id, int market);

		public void onDelete(String id, int market);
	}
}
