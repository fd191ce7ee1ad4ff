/*
 * Shows a list of recommended apps with two header buttons, and routes the user back toward
 * PCSettingsActivity. setupViews wires both buttons to this activity's onClick and attaches an
 * AppAdapter that always reports four rows, each inflated from the same item layout. Close only
 * finishes. The return button and the back key both start PCSettingsActivity before this screen
 * goes away.
 */
package com.lanvara.poseidon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvara.poseidon.R;

public class PCAppRecommendActivity extends PCActivity implements View.OnClickListener{
	private BaseAdapter mAdapter;
	private ListView mAppListView;
	private ImageButton mCloseBtn , mReturnSettingsBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_settings_apprecommend);	
		setupViews();		
	}

	private void setupViews() {
		mCloseBtn = (ImageButton)findViewById(R.id.apprecommend_close_button);
		mCloseBtn.setOnClickListener(this);
		mReturnSettingsBtn = (ImageButton)findViewById(R.id.return_settings_button);
		mReturnSettingsBtn.setOnClickListener(this);
		mAppListView = (ListView)findViewById(R.id.lst_app_recommend);
		mAdapter = new AppAdapter();
		mAppListView.setAdapter(mAdapter);
	}
	/**
	 * 重写返回按钮，以返回设置页面
	 */
	@Override
	public void onBackPressed(){
		// The settings screen is started first; super.onBackPressed then finishes this activity,
		// so settings ends up in front.
		Intent intent = new Intent(PCAppRecommendActivity.this , PCSettingsActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by reference. Close finishes without opening anything, while the
		// return button first opens PCSettingsActivity, as the back key does.
		if (v == mCloseBtn)
			finish();
		else if (v == mReturnSettingsBtn){
			Intent intent = new Intent(this , PCSettingsActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * 自定义AppAdapter
	 *
	 */
	class AppAdapter  extends BaseAdapter{
		private ImageView mAppIcon;
		private TextView mAppName , mAppDetail;		
				
		public AppAdapter() {
		}

		@Override
		public int getCount() {
			// The row count is fixed, so the list always shows four rows. getItem and getItemId
			// give null and 0 for every position.
			return 4;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; only a null convertView is inflated, and with no
			// parent attached.
			if(convertView==null)
				convertView = getLayoutInflater().inflate(R.layout.listitem_layout_apprecommend, null);
			findViews(convertView);
			return convertView;
		}

		private void findViews(View convertView) {
			mAppIcon = (ImageView)convertView.findViewById(R.id.app_icon);
			mAppName = (TextView)convertView.findViewById(R.id.app_name);
			mAppDetail = (TextView)convertView.findViewById(R.id.app_detail);
		}
	}

}
