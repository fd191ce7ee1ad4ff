/*
 * Checks that PCHelloActivity finishes and opens PCMainActivity. It also checks that the stock
 * content provider and the GSStockInfoUtil cache hold the listed stocks, both on a first start and
 * again after the cache is dropped.
 */
package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.util.GSStockInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PCHelloActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
	}

	/**
	 * Counts every row behind the stock content URI and closes the cursor.
	 */
	private static int storedStocks() {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://com.lanvara.poseidon/stock"), null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static void startHello() {
		final PCHelloActivity hello = Robolectric.buildActivity(PCHelloActivity.class).setup().get();
		AppTestSupport.waitFor(() -> hello.isFinishing());
		assertEquals(PCMainActivity.class.getName(),
				shadowOf(hello).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartFillsTheStockTableFromTheAssetThenLaterStartsReadIt() throws Exception {
		startHello();
		// The asset yields 44 stocks. The cache looks them up by id plus market id: 0 for 600000
		// and 1 for 000001.
		assertEquals(44, storedStocks());
		GSStockInfoUtil cache = GSStockInfoUtil.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("浦发银行", cache.getStockById("600000", 0).getStockName());
		assertEquals("平安银行", cache.getStockById("000001", 1).getStockName());

		// After the cache is dropped, a second start must leave the table at 44 rows, without
		// duplicates, and refill the cache with 44 entries.
		AppTestSupport.dropStockCache();
		startHello();
		assertEquals(44, storedStocks());
		assertEquals(44, GSStockInfoUtil.getInstance(RuntimeEnvironment.getApplication()).getStockList().size());
	}
}
