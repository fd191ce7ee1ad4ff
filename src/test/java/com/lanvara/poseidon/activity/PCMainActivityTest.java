/*
 * Runs PCMainActivity after seeding holdings and fund through AppTestSupport. The first test
 * checks the holding rows, totals, pie chart, date line and refresh spinner. The second checks
 * that listing changes fetched from the backend update the stock table and record today's date.
 * The third checks that without a backend the spinner stops and a network error toast shows. Each
 * row view is built fresh from the adapter, so it always reflects the current data.
 */
package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendStandIn;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.widget.PCPieChart;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PCMainActivityTest {

	private BackendStandIn mBackend;
	private Context mApp;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend(mBackend);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int color(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Reads a private PCPieChart field by reflection using its name as a string, so renaming that
	 * field breaks these tests.
	 */
	private static Object pie(PCPieChart pie, String field) throws Exception {
		Field f = PCPieChart.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(pie);
	}

	/**
	 * Counts rows at the stock content URI plus a path. An empty path gives the whole table, and
	 * /stock_id/X/market_id/Y gives a single stock.
	 */
	private static int stockRows(Context context, String path) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.lanvara.poseidon/stock" + path),
				null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void overviewShowsHoldingsQuotesTotalsPieChartDateAndRefreshes() throws Exception {
		mBackend = AppTestSupport.startBackend();
		// Holdings: 600519 in market 0, 100 shares bought at 1400; 000858 in market 1, 200 shares
		// bought at 130.
		AppTestSupport.buy(mApp, "600519", 0, 1400, 100);
		AppTestSupport.buy(mApp, "000858", 1, 130, 200);
		AppTestSupport.setFund(mApp, "10000");
		final PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
		final View loading = main.findViewById(R.id.prgs_main_loading);
		final ListView list = (ListView) main.findViewById(R.id.lst_main_datalst);
		assertEquals(2, list.getAdapter().getCount());
		// The last price shows "--" until the quote arrives, so the first row is awaited before
		// any row is read.
		AppTestSupport.waitFor(() -> !"--".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_lstitem_main_lastprice)));
		int red = mApp.getResources().getColor(R.color.stock_red);
		int green = mApp.getResources().getColor(R.color.stock_green);
		View gain = list.getAdapter().getView(0, null, list);
		assertEquals("贵州茅台", text(gain, R.id.tv_lstitem_main_stockname));
		assertEquals("1480.00", text(gain, R.id.tv_lstitem_main_lastprice));
		assertEquals("1400.00", text(gain, R.id.tv_lstitem_main_inprice));
		assertEquals("100", text(gain, R.id.tv_lstitem_main_holdnum));
		// Profit 8000 is (1480 - 1400) * 100. It is shown with the gain title, the last price in
		// red and an up arrow.
		assertEquals("8000", text(gain, R.id.tv_lstitem_main_profit));
		assertEquals("盈利", text(gain, R.id.tv_lstitem_main_profit_title));
		assertEquals(red, color(gain, R.id.tv_lstitem_main_lastprice));
		assertEquals(R.drawable.newprice_iv_arrow_up, shadowOf(
				((ImageView) gain.findViewById(R.id.iv_lstitem_main_lastprice_arrow)).getBackground()).getCreatedFromResId());
		View loss = list.getAdapter().getView(1, null, list);
		assertEquals("五粮液", text(loss, R.id.tv_lstitem_main_stockname));
		assertEquals("122.00", text(loss, R.id.tv_lstitem_main_lastprice));
		// Loss 1600 is (130 - 122) * 200. It is shown with the loss title in green and a down
		// arrow.
		assertEquals("1600", text(loss, R.id.tv_lstitem_main_profit));
		assertEquals("亏损", text(loss, R.id.tv_lstitem_main_profit_title));
		assertEquals(green, color(loss, R.id.tv_lstitem_main_profit));
		assertEquals(R.drawable.newprice_iv_arrow_down, shadowOf(
				((ImageView) loss.findViewById(R.id.iv_lstitem_main_lastprice_arrow)).getBackground()).getCreatedFromResId());

		// 10000 fund + 1480*100 + 122*200 in stock; profit 8000 - 1600
		assertEquals("182400.00", text(main.getWindow().getDecorView(), R.id.main_tv_sum_fund));
		assertEquals("6400.00", text(main.getWindow().getDecorView(), R.id.main_aftv_total_revenue));
		assertEquals("10000.00", text(main.getWindow().getDecorView(), R.id.main_aftv_available_fund));
		// Stock value 148000 + 24400 = 172400 over the 182400 total is 94.517 percent, shown
		// rounded as 94.52%.
		assertEquals("94.52%", text(main.getWindow().getDecorView(), R.id.main_aftv_position_rate));
		PCPieChart chart = (PCPieChart) main.findViewById(R.id.piechart_main_info);
		assertEquals("总收益率", pie(chart, "mContentText"));
		// For total return the chart maximum is 176000: the purchase cost of 140000 + 26000 plus
		// the 10000 fund. For position rate the maximum is the 182400 total.
		assertEquals(176000.0, (Double) pie(chart, "mMaxValue"), 0.001);
		// Clicking a figure checks its radio button and switches the chart's label and maximum.
		main.findViewById(R.id.main_aftv_position_rate).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.main_rbtn_position_rate)).isChecked());
		assertEquals("持仓率", pie(chart, "mContentText"));
		assertEquals(182400.0, (Double) pie(chart, "mMaxValue"), 0.001);
		main.findViewById(R.id.main_aftv_available_fund).performClick();
		assertEquals("可用资金率", pie(chart, "mContentText"));

		String date = text(main.getWindow().getDecorView(), R.id.tv_main_date);
		// The date reads yyyy/MM/dd, then a space, then a weekday character. DAY_OF_WEEK is 1 for
		// Sunday, so subtracting 1 indexes the seven-character string starting from Sunday.
		assertTrue(date, date.startsWith(new SimpleDateFormat("yyyy/MM/dd ").format(new Date())));
		assertEquals("日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1), date.charAt(date.length() - 1));

		main.findViewById(R.id.btn_main_refersh).performClick();
		// Refresh shows the spinner at once and hides it when done, still with the same two
		// holdings.
		assertEquals(View.VISIBLE, loading.getVisibility());
		AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void listingChangesSinceTheSavedDateAddAndRemoveStocks() throws Exception {
		mBackend = AppTestSupport.startBackend();
		final PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
		final android.content.SharedPreferences stock = mApp.getSharedPreferences("stock_preference", 0);
		// stock_date appears once the listing changes have been applied, and it holds today's date
		// as yyyy-MM-dd.
		AppTestSupport.waitFor(() -> stock.contains("stock_date"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), stock.getString("stock_date", null));
		assertEquals(1, stockRows(mApp, "/stock_id/688981/market_id/0"));
		assertEquals(1, stockRows(mApp, "/stock_id/300760/market_id/1"));
		assertEquals(0, stockRows(mApp, "/stock_id/002024/market_id/1"));
		// 44 asset rows plus three new listings minus one removed gives 46. Two of the new
		// listings and the removed one are checked by path.
		assertEquals(44 + 3 - 1, stockRows(mApp, ""));
	}

	@Test
	public void withoutBackendTheNetworkErrorToastShowsAndTheSpinnerStops() {
		final PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
		final View loading = main.findViewById(R.id.prgs_main_loading);
		// Without a backend the spinner still ends GONE, a network error toast shows, and the
		// refresh button stays visible for another try.
		AppTestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(mApp.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_main_refersh).getVisibility());
	}
}
