package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendStandIn;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.database.dao.PCAccountInfoDAO;
import com.lanvara.poseidon.database.model.PCAccountInfoOutputModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PCStockDetailActivityTest {

	private BackendStandIn mBackend;
	private Context mApp;

	@Before
	public void setUp() throws Exception {
		// The process is reset first and a backend is started for this test only; tearDown stops
		// it, so no user or quote state carries over between tests.
		AppTestSupport.freshProcess();
		mBackend = AppTestSupport.startBackend();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend(mBackend);
	}

	private PCStockDetailActivity single() {
		return single("600519", 0, "贵州茅台", "1480.00");
	}

	/**
	 * Opens the screen with the single-stock action and the id, market and name extras, then
	 * blocks until the last-price view shows lastPrice, so the holding, profit and market-value
	 * assertions that follow see the loaded quote.
	 */
	private PCStockDetailActivity single(String id, int market, String name, String lastPrice) {
		Intent intent = new Intent("com.lanvara.poseidon.action_single").putExtra("stock_id", id)
				.putExtra("stock_market_id", market).putExtra("stock_name", name);
		final PCStockDetailActivity detail = Robolectric.buildActivity(PCStockDetailActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> lastPrice.equals(text(detail.getWindow().getDecorView(), R.id.stockdetail_tv_lastprice)));
		return detail;
	}

	/**
	 * Reaches the screen the way a user does from the main list: it waits until the list has a
	 * click listener, because a click without one does nothing, then clicks the row and replays
	 * the intent the main screen tried to start.
	 */
	private View listPage(int row) {
		PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.lst_main_datalst);
		AppTestSupport.waitFor(() -> list.getOnItemClickListener() != null);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return currentPage(Robolectric.buildActivity(PCStockDetailActivity.class, intent).setup().get());
	}

	/**
	 * The pager is taken as the content view's first child. The method returns the child whose
	 * left edge equals the pager's scroll offset, which is the page in view: with page width w,
	 * item 1 sits at left w and is current when scrollX is w. It returns null if no child lines
	 * up.
	 */
	private static View currentPage(PCStockDetailActivity detail) {
		ViewPager pager = (ViewPager) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View page, int id) {
		TextView view = (TextView) page.findViewById(id);
		// Gives null for a view that is not on this page, so a missing field fails the equality
		// check instead of throwing.
		return view == null ? null : view.getText().toString();
	}

	/**
	 * Picks buy or sell, types the price and the hands, then submits. The asserted amounts show a
	 * hand is 100 shares. Empty strings are passed through as they are, to reach the screen's
	 * input checks.
	 */
	private static void trade(View detail, boolean buy, String price, String hands) {
		((RadioButton) detail.findViewById(buy ? R.id.stockdetail_rdbtn_buy : R.id.stockdetail_rdbtn_sell)).setChecked(true);
		((TextView) detail.findViewById(R.id.stockdetail_et_price)).setText(price);
		((TextView) detail.findViewById(R.id.stockdetail_et_number)).setText(hands);
		detail.findViewById(R.id.stockdetail_bt_add).performClick();
	}

	/**
	 * The fund is stored as a string, so assertions compare its text, such as "80000.0".
	 */
	private String fund() {
		return mApp.getSharedPreferences("fund_preference", 0).getString("avaliable_fund", "0");
	}

	/**
	 * Reads the holding straight from the database; for a stock never bought, this test still
	 * expects a model, with amount 0.
	 */
	private PCAccountInfoOutputModel holding(String id, int market) {
		return new PCAccountInfoDAO(mApp).queryStockInfoById(id, market);
	}

	@Test
	public void tradesASearchedStockInHandsCheckedAgainstFundAndHolding() {
		// 1000 cannot pay for 3 hands at 1400 (420000), so the screen must show the refusal toast,
		// stay open and record nothing.
		AppTestSupport.setFund(mApp, "1000");
		PCStockDetailActivity detail = single();
		assertEquals("0", text(detail.getWindow().getDecorView(), R.id.stockdetail_tv_holdnum));
		trade(detail.getWindow().getDecorView(), true, "1400", "3");
		assertEquals(mApp.getString(R.string.string_toast_invaildate_profit), ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		assertEquals(0, holding("600519", 0).getAmount());

		AppTestSupport.setFund(mApp, "500000");
		detail = single();
		// Each incomplete form (no price, no hands, a bare decimal point) must leave the screen
		// open; only the full order at 119 closes it.
		trade(detail.getWindow().getDecorView(), true, "", "3");
		trade(detail.getWindow().getDecorView(), true, "1400", "");
		trade(detail.getWindow().getDecorView(), true, ".", "3");
		assertFalse(detail.isFinishing());
		// 500000 - 3 × 100 × 1400 = 80000, and with a single buy the average is that buy's price.
		trade(detail.getWindow().getDecorView(), true, "1400", "3");
		assertTrue(detail.isFinishing());
		assertEquals(300, holding("600519", 0).getAmount());
		assertEquals(1400.0, holding("600519", 0).getAvgPrice(), 0.001);
		assertEquals("80000.0", fund());

		// Reopened, the screen quotes 1480: profit (1480 - 1400) × 300 = 24000 and market value
		// 1480 × 300 = 444000.
		detail = single();
		assertEquals("300", text(detail.getWindow().getDecorView(), R.id.stockdetail_tv_holdnum));
		assertEquals("盈利 24000", text(detail.getWindow().getDecorView(), R.id.stockdetail_tv_profit));
		assertEquals("444000.00", text(detail.getWindow().getDecorView(), R.id.stockdetail_tv_market_value));
		// Sells 5 hands against a 3-hand holding. The fund gains 300 × 1500 = 450000 and reaches
		// 530000, so the sale is cut to what is held and the holding empties.
		trade(detail.getWindow().getDecorView(), false, "1500", "5");
		assertTrue(detail.isFinishing());
		assertEquals(0, holding("600519", 0).getAmount());
		assertEquals("530000.0", fund());

		// A new 100-share holding bought at 1500 under the 1480 quote shows a loss: (1480 - 1500)
		// × 100 = -2000.
		AppTestSupport.buy(mApp, "600519", 0, 1500, 100);
		assertEquals("亏损 2000", text(single().getWindow().getDecorView(), R.id.stockdetail_tv_profit));
	}

	@Test
	public void tradesFromTheHoldingsListInAPagerOverTheHoldings() {
		// Holdings go in before the main screen opens, so its list shows both. Row 1 is the
		// market-1 holding bought at 130 × 200, as the page assertions below confirm.
		AppTestSupport.buy(mApp, "600519", 0, 1400, 100);
		AppTestSupport.buy(mApp, "000858", 1, 130, 200);
		AppTestSupport.setFund(mApp, "100000");
		PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.lst_main_datalst);
		AppTestSupport.waitFor(() -> list.getOnItemClickListener() != null);
		// Row 1 must start the list action, not the single-stock one.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.lanvara.poseidon.action_list", intent.getAction());

		PCStockDetailActivity detail = Robolectric.buildActivity(PCStockDetailActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		// The pager holds one page per holding and starts on the clicked row.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		View page = currentPage(detail);
		assertEquals("五粮液", text(page, R.id.stockdetail_tv_stock_name));
		assertEquals("122.00", text(page, R.id.stockdetail_tv_lastprice));
		// (122 - 130) × 200 = -1600 at the backend's quote.
		assertEquals("亏损 1600", text(page, R.id.stockdetail_tv_profit));

		trade(page, true, ".", "1");
		assertFalse(detail.isFinishing());
		// One hand at 120 costs 12000: 100000 - 12000 = 88000, and the holding grows from 200 to
		// 300 shares.
		trade(page, true, "120", "1");
		assertTrue(detail.isFinishing());
		assertEquals(300, holding("000858", 1).getAmount());
		assertEquals("88000.0", fund());

		// a sale is capped at the holding the list showed, 2 hands
		detail = Robolectric.buildActivity(PCStockDetailActivity.class, intent).setup().get();
		page = currentPage(detail);
		((RadioButton) page.findViewById(R.id.stockdetail_rdbtn_sell)).setChecked(true);
		TextView number = (TextView) page.findViewById(R.id.stockdetail_et_number);
		number.setText("5");
		// The number field clamps the typed 5 to 2, even though the database now holds 300 shares.
		assertEquals("2", number.getText().toString());
		((TextView) page.findViewById(R.id.stockdetail_et_price)).setText("120");
		page.findViewById(R.id.stockdetail_bt_add).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(100, holding("000858", 1).getAmount());
		// 2 hands at 120 return 24000: 88000 + 24000 = 112000, leaving 300 - 200 = 100 shares.
		assertEquals("112000.0", fund());
	}

	@Test
	public void keepsATypedPriceOfTwoDecimalsAndCutsAThirdOnBothScreens() {
		AppTestSupport.setFund(mApp, "30000");
		// 30 hands at 4.1 cost 12300, so 30000 - 12300 = 17700.
		trade(single("000725", 1, "京东方A", "4.10").getWindow().getDecorView(), true, "4.1", "30");
		assertEquals(4.1, holding("000725", 1).getAvgPrice(), 0);
		assertEquals("17700.0", fund());
		// 4.109 is cut to 4.10, not rounded up to 4.11: 10 hands cost 4100, giving 13600, and the
		// average stays exactly 4.1.
		trade(single("000725", 1, "京东方A", "4.10").getWindow().getDecorView(), true, "4.109", "10");
		assertEquals(4.1, holding("000725", 1).getAvgPrice(), 0);
		assertEquals("13600.0", fund());

		// The list path must treat the price the same way. 4.35 keeps both decimals and costs
		// 4350, giving 9250. The average (4.1 × 4000 + 4.35 × 1000) / 5000 = 4.15 is compared with
		// no tolerance.
		trade(listPage(0), true, "4.35", "10");
		assertEquals(4.15, holding("000725", 1).getAvgPrice(), 0);
		assertEquals("9250.0", fund());
	}
}
