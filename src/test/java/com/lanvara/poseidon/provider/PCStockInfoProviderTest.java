/*
 * Exercises the stock content provider only through a ContentResolver: single and batch inserts,
 * list and single-item queries, MIME types, and rollback of a failed batch. The assertions show
 * that rows are keyed by stock id and market id together.
 */
package com.lanvara.poseidon.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PCStockInfoProviderTest {

	private static final Uri STOCK = Uri.parse("content://com.lanvara.poseidon/stock");

	private static ContentValues stock(String id, int market, String name) {
		ContentValues cv = new ContentValues();
		cv.put("stock_id", id);
		cv.put("market_id", market);
		cv.put("stock_name", name);
		cv.put("stock_pinyin", "X");
		return cv;
	}

	/**
	 * Closes the cursor once its count is read, so callers can pass a fresh query inline.
	 */
	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void answersQueriesTypeInsertAndBatchThroughTheResolver() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri inserted = cr.insert(STOCK, stock("600000", 0, "浦发银行"));
		// An insert answers with an item URI built from both key parts.
		assertEquals("content://com.lanvara.poseidon/stock/stock_id/600000/market_id/0", inserted.toString());

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(STOCK).withValues(stock("000001", 1, "平安银行")).build());
		// 600000 again, but in market 1, is a new row rather than a clash, so the table ends with
		// three rows.
		ops.add(ContentProviderOperation.newInsert(STOCK).withValues(stock("600000", 1, "other")).build());
		assertEquals(2, cr.applyBatch("com.lanvara.poseidon", ops).length);

		assertEquals(3, count(cr.query(STOCK, null, null, null, null)));
		// The item URI selects exactly the row inserted first.
		Cursor one = cr.query(inserted, null, null, null, null);
		assertEquals(1, one.getCount());
		one.moveToFirst();
		assertEquals("浦发银行", one.getString(one.getColumnIndex("stock_name")));
		one.close();
		// An unknown path gives a null cursor rather than an exception.
		assertNull(cr.query(Uri.parse("content://com.lanvara.poseidon/other"), null, null, null, null));

		assertEquals("vnd.android.cursor.dir/stock", cr.getType(STOCK));
		assertEquals("vnd.android.cursor.item/stock", cr.getType(inserted));
		// A stock_id path without a market_id part is not an item URI, so getType gives null.
		assertNull(cr.getType(Uri.parse("content://com.lanvara.poseidon/stock/stock_id/x")));
	}

	@Test
	public void aFailingBatchRollsBackItsEarlierInserts() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(STOCK).withValues(stock("600000", 0, "a")).build());
		// stock_id is NOT NULL, so this insert fails and the batch must leave nothing behind
		ops.add(ContentProviderOperation.newInsert(STOCK).withValues(stock(null, 0, "b")).build());
		try {
			// The exception is swallowed; only the table's state afterwards is checked.
			cr.applyBatch("com.lanvara.poseidon", ops);
		} catch (Exception expected) {
		}
		// Zero rows means the first insert was undone along with the failed one.
		assertEquals(0, count(cr.query(STOCK, null, null, null, null)));
	}
}
