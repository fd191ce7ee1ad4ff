/*
 * Checks PCSettingsActivity's five-row list: each row's title, its top, middle or bottom
 * background, and what tapping it does. Results are read from Robolectric's record of started
 * activities and from the latest dialog or toast. The file also reaches settings from
 * PCMainActivity and closes PCAboutActivity and PCAppRecommendActivity through their buttons and
 * the back key.
 */
package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PCSettingsActivityTest {

	private Context mApp;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Clicks a freshly built row view, passing position as both the position and the id. Returns
	 * the next started intent, or null when the row starts nothing.
	 */
	private static Intent tapRow(PCSettingsActivity settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.settings_lv);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(settings).getNextStartedActivity();
	}

	/**
	 * Returns the class name of the next started activity, or its data string when the intent has
	 * no component, as with market links.
	 */
	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void rowsShowTheirTitlesAndBackgroundsAndOpenTheirScreens() {
		PCMainActivity main = Robolectric.buildActivity(PCMainActivity.class).setup().get();
		main.findViewById(R.id.ibtn_main_settings).performClick();
		assertEquals(PCSettingsActivity.class.getName(), started(main));

		PCSettingsActivity settings = Robolectric.buildActivity(PCSettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.settings_lv);
		String[] titles = { "登录", "评分支持", "应用推荐", "意见反馈", "关于" };
		// The first row uses the top background, the last row uses the bottom one, and the three
		// rows between use the middle one.
		int[] backgrounds = { R.drawable.settings_top_btn_drawable, R.drawable.settings_middle_btn_drawable,
				R.drawable.settings_middle_btn_drawable, R.drawable.settings_middle_btn_drawable,
				R.drawable.settings_bottom_btn_drawable };
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.setting_tv_item)).getText().toString());
			assertEquals(backgrounds[i], shadowOf(row.findViewById(R.id.setting_bg_item).getBackground()).getCreatedFromResId());
		}

		assertEquals(MTLoginActivity.class.getName(), tapRow(settings, 0).getComponent().getClassName());
		// While not logged in, the login row opens MTLoginActivity and the rate row opens a market
		// link to this app's package.
		assertEquals("market://details?id=com.lanvara.poseidon", tapRow(settings, 1).getDataString());
		// The recommend and feedback rows start nothing and instead show dialogs titled App
		// recommend and Feedback.
		assertEquals(null, tapRow(settings, 2));
		assertEquals("App recommend", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(null, tapRow(settings, 3));
		assertEquals("Feedback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(PCAboutActivity.class.getName(), tapRow(settings, 4).getComponent().getClassName());
		settings.findViewById(R.id.setting_close_button).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void theLoginRowOpensMoneyTreeWhenLoggedInAndTheRateRowToastsWithoutAMarket() {
		// Logging in through MTUserLoginInfo changes the login row's target. While the other
		// package is not installed, the row opens that package's market link.
		MTUserLoginInfo.getInstance(mApp).setUserName("user_0007");
		MTUserLoginInfo.getInstance(mApp).login(mApp);
		PCSettingsActivity settings = Robolectric.buildActivity(PCSettingsActivity.class).setup().get();
		assertEquals("market://details?id=com.ixrelor.moneytree", tapRow(settings, 0).getDataString());

		// Once the package is installed with a MAIN/LAUNCHER activity, the login row launches that
		// component directly.
		PackageInfo moneyTree = new PackageInfo();
		moneyTree.packageName = "com.ixrelor.moneytree";
		shadowOf(mApp.getPackageManager()).installPackage(moneyTree);
		ComponentName launcher = new ComponentName("com.ixrelor.moneytree", "com.ixrelor.moneytree.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		assertEquals(launcher, tapRow(settings, 0).getComponent());

		// checkActivities(true) makes Robolectric's startActivity throw when nothing resolves the
		// intent. No market app is installed, so the rate row falls back to a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapRow(settings, 1);
		assertEquals(mApp.getString(R.string.string_toast_no_market), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndAppRecommendScreensCloseAndReturnToSettings() {
		PCAboutActivity about = Robolectric.buildActivity(PCAboutActivity.class).setup().get();
		about.findViewById(R.id.about_close_button).performClick();
		assertTrue(about.isFinishing());
		about = Robolectric.buildActivity(PCAboutActivity.class).setup().get();
		about.findViewById(R.id.return_settings_button).performClick();
		assertTrue(about.isFinishing());

		// The recommend list shows four entries.
		PCAppRecommendActivity recommend = Robolectric.buildActivity(PCAppRecommendActivity.class).setup().get();
		assertEquals(4, ((ListView) recommend.findViewById(R.id.lst_app_recommend)).getAdapter().getCount());
		recommend.findViewById(R.id.apprecommend_close_button).performClick();
		assertTrue(recommend.isFinishing());
		recommend = Robolectric.buildActivity(PCAppRecommendActivity.class).setup().get();
		recommend.findViewById(R.id.return_settings_button).performClick();
		assertTrue(recommend.isFinishing());
		// On this screen, both the return button and the back key start PCSettingsActivity as they
		// finish.
		assertEquals(PCSettingsActivity.class.getName(), started(recommend));
		recommend = Robolectric.buildActivity(PCAppRecommendActivity.class).setup().get();
		recommend.onBackPressed();
		assertTrue(recommend.isFinishing());
		assertEquals(PCSettingsActivity.class.getName(), started(recommend));
	}
}
