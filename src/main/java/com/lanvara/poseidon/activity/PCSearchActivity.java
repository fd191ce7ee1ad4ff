/*
 * Stock search screen that binds its text field and list and hands both to PCSearchDataController.
 * The layout is set and the controller built before super.onCreate runs, and onResponse ignores
 * every response.
 */
package com.lanvara.poseidon.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.controller.PCSearchDataController;

import java.util.Map;

/**
 *股票代码输入界面Activity，具体操作交由 {@link PCSearchDataController}处理 
 *
 */
public class PCSearchActivity extends PCBaseActivity{
	private PCSearchDataController mDataController;
 
	private EditText mSearchEditText;
	private ListView mSearchListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_layout_search);		
		setupViews();
		initViewWithData();
		super.onCreate(savedInstanceState);
	}
	private void setupViews(){
		mSearchEditText = (EditText) findViewById(R.id.search_edittext_stock);
		mSearchListView = (ListView) findViewById(R.id.search_lst_searchlistview);
	}

	private void initViewWithData(){
		mDataController = new PCSearchDataController(this);
		mDataController.setEditTextAnchor(mSearchEditText);
		mDataController.setListViewAnchor(mSearchListView);
	}

	@Override
	protected void onDestroy() {
		// The controller is told to quit before the activity's own teardown. It is set in
		// onCreate, so it exists by the time this runs.
		mDataController.quit();
		super.onDestroy();
	}



	@Override
	public void onResponse(Object response, String taskId,
			Map<String, Object> userData) {
		
	}
	



}
