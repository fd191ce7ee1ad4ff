package com.lanvara.poseidon.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.activity.PCSearchActivity;
import com.lanvara.poseidon.api.pojo.PCStockInfoPOJO.PCResponseStockInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PCMainDataControllerTest {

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
		quotes.add(quote("000069", 1, 0.0, 3.1));
		quotes.add(quote("600519", 0, 1480, 1465.5));
		controller.setResponseDataList(quotes);

		assertEquals(148310.0, controller.getStockFund(), 0.001);
		assertEquals(8010.0, controller.getSumProfit(), 0.001);
		Intent detail = controller.navigateToDetail(1);
		@SuppressWarnings("unchecked")
		List<PCResponseStockInfo> aligned = (List<PCResponseStockInfo>) detail.getSerializableExtra("response_stock_list");
		assertEquals("600519", aligned.get(0).getStockID());
		assertEquals("000069", aligned.get(1).getStockID());
		assertEquals(1, detail.getIntExtra("stock_index", -1));
	}

	@Test
	public void totalsOfTwoDecimalValuesKeepEveryCent() throws Exception {
		AppTestSupport.freshProcess();
		Context screen = Robolectric.buildActivity(PCSearchActivity.class).setup().get();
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
