/*
 * Feeds PCMainDataController holdings written to the database and quote lists built by hand. It
 * then checks the controller's fund and profit totals, the rows of its list adapter and the intent
 * it builds for the detail screen. Quotes are passed out of holding order, or with one missing, to
 * test alignment, the fallback to the previous close and a holding with no quote. Each test calls
 * reloadDatabaseData before setResponseDataList.
 */
package com.lanvara.poseidon.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.activity.PCSearchActivity;
import com.lanvara.poseidon.activity.PCStockDetailActivity;
import com.lanvara.poseidon.api.pojo.PCStockChangePOJO.StockUnit;
import com.lanvara.poseidon.api.pojo.PCStockInfoPOJO.PCResponseStockInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PCMainDataControllerTest {

	/**
	 * Sets only the id, market, close and previous close; the assertions depend on nothing else in
	 * a quote.
	 */
	private static PCResponseStockInfo quote(String id, int market, double close, double lastDayClose) {
		PCResponseStockInfo quote = new PCResponseStockInfo();
		quote.setStockID(id);
		quote.setMarketID(market);
		quote.setClose(close);
		quote.setLastDayClose(lastDayClose);
		return quote;
	}

	@Test
	public void quotesAreAlignedToHoldingsAndTotalsFallBackToThePreviousCloseAtOneOrLess() throws Exception {
		AppTestSupport.freshProcess();
		Context screen = Robolectric.buildActivity(PCSearchActivity.class).setup().get();
		AppTestSupport.buy(screen, "600519", 0, 1400, 100);
		AppTestSupport.buy(screen, "000069", 1, 3, 100);
		PCMainDataController controller = new PCMainDataController(screen);
		controller.reloadDatabaseData();
		List<PCResponseStockInfo> quotes = new ArrayList<PCResponseStockInfo>();
		// Quotes come in reverse holding order, and 000069 has a close of 0. The fund is 1480 ×
		// 100 + 3.1 × 100 = 148310, using the previous close 3.1. The profit is 80 × 100 + 0.1 ×
		// 100 = 8010.
		quotes.add(quote("000069", 1, 0.0, 3.1));
		quotes.add(quote("600519", 0, 1480, 1465.5));
		controller.setResponseDataList(quotes);

		assertEquals(148310.0, controller.getStockFund(), 0.001);
		assertEquals(8010.0, controller.getSumProfit(), 0.001);
		// The extras carry the quotes reordered to match the holdings, 600519 first, plus the
		// clicked index.
		Intent detail = controller.navigateToDetail(1);
		@SuppressWarnings("unchecked")
		List<PCResponseStockInfo> aligned = (List<PCResponseStockInfo>) detail.getSerializableExtra("response_stock_list");
		assertEquals("600519", aligned.get(0).getStockID());
		assertEquals("000069", aligned.get(1).getStockID());
		assertEquals(1, detail.getIntExtra("stock_index", -1));
	}

	@Test
	public void aDelistedHoldingWithoutAQuoteShowsPlaceholdersCountsAtItsCostAndOpensItsPage() throws Exception {
		AppTestSupport.freshProcess();
		Context screen = Robolectric.buildActivity(PCSearchActivity.class).setup().get();
		AppTestSupport.buy(screen, "600519", 0, 1400, 100);
		AppTestSupport.buy(screen, "000069", 1, 3, 100);
		// Marks 600519.SH with status 2 and drops the cached stock list, so the next controller
		// treats that holding as delisted, and it gets no quote.
		StockUnit delisted = new StockUnit();
		delisted.setStockID("600519.SH");
		delisted.setStatus(2);
		new PCMainDataController(screen).updateStockList("2026-12-16", Arrays.asList(delisted));
		AppTestSupport.dropStockCache();
		PCMainDataController controller = new PCMainDataController(screen);
		controller.reloadDatabaseData();
		List<PCResponseStockInfo> quotes = new ArrayList<PCResponseStockInfo>();
		quotes.add(quote("000069", 1, 3.2, 3.1));
		controller.setResponseDataList(quotes);

		// With no quote, the holding counts at its cost, 1400 × 100 = 140000, plus 3.2 × 100 =
		// 320. The profit comes only from the other holding: (3.2 - 3) × 100 = 20.
		assertEquals(140320.0, controller.getStockFund(), 0.001);
		assertEquals(20.0, controller.getSumProfit(), 0.001);
		ListView list = new ListView(screen);
		controller.setListDataAdapter(list);
		// Row 0 is the delisted holding and shows the none_value placeholder for both name and
		// price.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(screen.getString(R.string.none_value),
				((TextView) row.findViewById(R.id.tv_lstitem_main_stockname)).getText().toString());
		assertEquals(screen.getString(R.string.none_value),
				((TextView) row.findViewById(R.id.tv_lstitem_main_lastprice)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		assertEquals("3.20", ((TextView) row.findViewById(R.id.tv_lstitem_main_lastprice)).getText().toString());
		// Its detail screen still opens, with both holdings in the pager.
		Activity page = Robolectric.buildActivity(PCStockDetailActivity.class, controller.navigateToDetail(0)).setup().get();
		assertEquals(2, ((ViewPager) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void totalsOfTwoDecimalValuesKeepEveryCent() throws Exception {
		AppTestSupport.freshProcess();
		Context screen = Robolectric.buildActivity(PCSearchActivity.class).setup().get();
		// 3000 shares at 3.81, quoted at 4.1, give a fund of 12300 and a profit of 0.29 × 3000 =
		// 870. Both are compared with no tolerance, so the sums must not lose a fraction to binary
		// rounding of 4.1 - 3.81.
		AppTestSupport.buy(screen, "000725", 1, 3.81, 3000);
		PCMainDataController controller = new PCMainDataController(screen);
		controller.reloadDatabaseData();
		List<PCResponseStockInfo> quotes = new ArrayList<PCResponseStockInfo>();
		quotes.add(quote("000725", 1, 4.1, 4.08));
		controller.setResponseDataList(quotes);

		assertEquals(12300.0, controller.getStockFund(), 0);
		assertEquals(870.0, controller.getSumProfit(), 0);
	}
}
