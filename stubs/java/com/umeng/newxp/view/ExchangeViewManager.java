/*
 * Plain stand-in for the Umeng app-exchange ad SDK's ExchangeViewManager. There is no ad service
 * here: showing the exchange shows a dialog that says so.
 */
package com.umeng.newxp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

	private Context mContext;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		mContext = context;
	}

	/**
	 * Ignores type, parent and drawables and attaches no view, unlike the SDK, which places its ad
	 * view.
	 */
	public void addView(int type, View parent, Drawable... drawables) {
		new AlertDialog.Builder(mContext).setTitle("App recommend")
				.setMessage("Ad service stand-in: no recommendations here.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
