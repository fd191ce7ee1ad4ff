/*
 * Shows stock details in a ViewPager that serves as the whole content view. The intent action
 * picks the data controller: the list action gives a PCStockInfoDataController, and any other
 * action gives a PCSingleStockInfoDataController, both built from the same intent. The chosen
 * controller then fills the pager, so getDataFromIntent must run before setupViews.
 */
package com.lanvara.poseidon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lanvara.poseidon.controller.PCAbsStockInfoController;
import com.lanvara.poseidon.controller.PCSingleStockInfoDataController;
import com.lanvara.poseidon.controller.PCStockInfoDataController;

public class PCStockDetailActivity extends PCActivity {

	private ViewPager mContentView;
	private PCAbsStockInfoController mDataController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = new ViewPager(this);
		setContentView(mContentView);
		getDataFromIntent();
		setupViews();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// Only an exact match on the list action picks the multi-stock controller.
		if (action.equals("com.lanvara.poseidon.action_list")) {
			mDataController = new PCStockInfoDataController(this, intent);
		} else {
			mDataController = new PCSingleStockInfoDataController(this, intent);
		}
	}

	private void setupViews() {
		mDataController.initViewWithData(mContentView);
	}

}
