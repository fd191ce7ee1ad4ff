/*
 * Builds the settings screen: a fixed list of five labels is loaded in onCreate, shown through the
 * inner SettingAdapter, and taps are sent to onItemClick, which acts on the tapped position. mData
 * is shared state: it must be filled before setupViews attaches the adapter, and the adapter reads
 * it on every redraw. Depending on the row, a tap starts an activity, a market page, an exchange
 * view or the feedback SDK. A close button and the finish override end the screen with the default
 * transition turned off.
 */
package com.lanvara.poseidon.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.util.PCConst;
import com.lanvara.poseidon.util.ToastUtil;
import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.umeng.fb.UMFeedbackService;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

import java.util.ArrayList;
import java.util.List;

public class PCSettingsActivity extends PCActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Package name used twice: to scan the installed packages for a launch intent, and to build
	 * the market link when no launch intent is found.
	 */
	private static final String MONEY_TREE_PACKAGE_NAME = "com.ixrelor.moneytree";
	private Context mSelf = this;
	private View mContentView;

	private ListView mSettingsLV;
	private ImageButton mCloseBtn;
	private SettingAdapter mSettingAdapter;
	/**
	 * Row labels in display order. Both onItemClick and getBackground treat an index into this
	 * list as a row position.
	 */
	private List<String> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		mContentView = getLayoutInflater().inflate(
				R.layout.activity_layout_settings, null);
		setContentView(mContentView);
		// Must run before setupViews, because the adapter created there reads mData as soon as the
		// list asks for its count.
		mData = getData();
		setupViews();
	}

	/**
	 * The order of the adds sets each row's position, and onItemClick matches positions against
	 * the PCConst setting values. Reordering these lines without changing those values would make
	 * a row start the wrong action.
	 */
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		String settingLogin = getString(R.string.string_title_login);
		String settingEvaluation = getString(R.string.string_title_evaluation);
		String settingAppRecommend = getString(R.string.string_title_apprecommend);
		String settingFeedBack = getString(R.string.string_title_feedback);
		String settingAbout = getString(R.string.string_title_about);
		data.add(settingLogin);
		data.add(settingEvaluation);
		data.add(settingAppRecommend);
		data.add(settingFeedBack);
		data.add(settingAbout);
		return data;
	}

	private void setupViews() {
		mCloseBtn = (ImageButton) findViewById(R.id.setting_close_button);
		mCloseBtn.setOnClickListener(this);
		mSettingsLV = (ListView) findViewById(R.id.settings_lv);
		mSettingsLV.setOnItemClickListener(this);
		mSettingAdapter = new SettingAdapter(this);
		mSettingsLV.setAdapter(mSettingAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseBtn) {
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		// The content view is hidden while the activity is paused and shown again in onResume, so
		// the two overrides must stay paired.
		mContentView.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mContentView.setVisibility(View.VISIBLE);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is compared with the PCConst case labels. A position with no matching
		// label falls through to default and does nothing.
		switch (position) {
		case PCConst.SETTING_LOGIN:
			// Login: open the MoneyTree app (or its market page) when logged in
			MTUserLoginInfo info = MTUserLoginInfo.getInstance(this);
			if (info.isLogined(this)) {
				// Returns null both when the package is not installed and when it has no launch
				// intent, and either case takes the market-link branch below.
				Intent intent2 = getLaunchIntentIfInstalled(this, MONEY_TREE_PACKAGE_NAME);
				if (intent2 != null) {
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent2);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri
								.parse("market://details?id="
										+ MONEY_TREE_PACKAGE_NAME));
						// Throws ActivityNotFoundException when nothing can handle a market: URI,
						// so the catch replaces the launch with a toast.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ToastUtil.show(this, "啊哦！您未安装任何电子市场", 1000);
					}
				}
			} else {
				// A user who is not logged in always gets the login screen, whether or not the
				// package is installed.
				Intent intent2 = new Intent(this, MTLoginActivity.class);
				startActivity(intent2);
			}
			break;
		case PCConst.SETTING_EVALUATE:
			// User evaluation
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens this app's own market page, found through getPackageName(), for rating.
				// When no market app exists, the catch shows a string resource instead of the
				// inline text used by the login row.
				intent.setData(Uri.parse("market://details?id="
						+ getPackageName()));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.string_toast_no_market,
						Toast.LENGTH_LONG).show();
			}
			break;
		case PCConst.SETTING_APP_RECOMMEND:
			// App recommend
			ExchangeDataService service = new ExchangeDataService();
			ExchangeViewManager manager = new ExchangeViewManager(mSelf,
					service);
			manager.addView(7, null,
					new Drawable[0]);

			break;
		case PCConst.SETTING_FEEDBACK:
			// User feedback
			UMFeedbackService.openUmengFeedbackSDK(mSelf);
			break;
		case PCConst.SETTING_ABOUT:
			// About
			Intent intent = new Intent(mSelf, PCAboutActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Walks the full list of installed packages and returns getLaunchIntentForPackage for the
	 * first exact name match. It returns null when the list is null, when no name matches, or when
	 * the matched package has no launch intent.
	 */
	private Intent getLaunchIntentIfInstalled(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		Intent intent = null;
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals(packageName)) {
					intent = packageManager
							.getLaunchIntentForPackage(packageName);
					break;
				}
			}
		}
		return intent;
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is overridden after super.finish(), so closing the screen, by the button
		// or otherwise, is not animated.
		overridePendingTransition(0, 0);
	}

	class SettingAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private TextView mSettingItemTV;

		public SettingAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns 0 when mData is null, so the list shows no rows instead of failing on the
			// count.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_layout_settings, null);
			}
			// The text and background are set on every call, including when convertView is reused,
			// so a recycled row never keeps an older label.
			mSettingItemTV = (TextView) convertView
					.findViewById(R.id.setting_tv_item);
			mSettingItemTV.setText(mData.get(position));
			// Item background depends on its place in the list
			View item = convertView.findViewById(R.id.setting_bg_item);
			item.setBackgroundResource(getBackground(position));
			return convertView;
		}

		/**
		 * Chooses the drawable by row position. With five rows, position 0 gets the top drawable,
		 * 4 gets the bottom drawable, and 1 to 3 get the middle one. A single-row list returns the
		 * middle drawable before the top check is reached.
		 */
		private int getBackground(int position) {
			int sourceId = R.drawable.settings_middle_btn_drawable;
			if (position == 0 && mData.size() == 1) {
				return sourceId;
			} else if (position == 0) {
				sourceId = R.drawable.settings_top_btn_drawable;
			} else if (position == (mData.size() - 1)) {
				sourceId = R.drawable.settings_bottom_btn_drawable;
			}
			return sourceId;
		}
	}

}
