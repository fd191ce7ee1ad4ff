/*
 * Keeps a flag that is true only between onResume and onPause, and reports it through
 * isListenerAvailable. It is false before the first resume and after each pause.
 */
package com.lanvara.poseidon.activity;

import com.alpha.listener.OnResponseListener;

/**
 * 基类Activity, 用于处理网络请求的回调事件.
 *根据Activity的生命周期,更新可用状态 {@link OnResponseListener}
 */
public abstract class PCBaseActivity extends PCActivity implements OnResponseListener {
	private boolean mIsAvailable;

	@Override
	protected void onResume() {
		mIsAvailable = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		mIsAvailable = false;
		super.onPause();
	}
	
	@Override
	public boolean isListenerAvailable() {
		return mIsAvailable;
	}

	
}
