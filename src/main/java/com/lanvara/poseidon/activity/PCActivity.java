/*
 * Screens that extend it get the analytics session start and end, but only as long as every
 * override of onResume and onPause still calls super.
 */
package com.lanvara.poseidon.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the portfolio screens: analytics session calls in onResume and onPause.
 */
public abstract class PCActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
