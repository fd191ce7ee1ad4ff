/*
 * Shows the welcome layout while an AsyncTask calls GSStockInfoUtil.getInstance off the main
 * thread, then opens PCMainActivity and finishes itself. The layout is set before super.onCreate
 * runs.
 */
package com.lanvara.poseidon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.util.GSStockInfoUtil;

import java.util.Map;

/**
 * 欢迎界面Activity {@link PCBaseActivity}
 * 主要用于初始股票数据
 *
 */
public class PCHelloActivity extends PCBaseActivity {
	private Context mSelf = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_layout_hello);
		setupViews();
		super.onCreate(savedInstanceState);
	}

	private void setupViews() {
		new InitTask().execute();
	}

	/**
	 * This runs on the main thread, where onPostExecute creates the Handler. It opens the main
	 * screen and finishes this one, so back does not return here.
	 */
	private Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent(mSelf , PCMainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
	};

	@Override
	public void onResponse(Object response, String taskId, Map<String, Object> userData) {}
	
	private class InitTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			GSStockInfoUtil.getInstance(getApplicationContext());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The empty message only triggers the callback; its what value of 0 is never read.
			new Handler(callback).sendEmptyMessage(0);
		}
	}
}
