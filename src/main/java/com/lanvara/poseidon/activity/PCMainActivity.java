/*
 * Home screen that shows funds, profit, position rate and a pie chart above the stock list, with
 * ways into search, settings and the fund editor. PCMainDataController owns the list data.
 * onResume has it reload from the database and the server whenever PCGlobalVar.IS_DATA_NEWEST is
 * false, and server results come back through onResponse, keyed by taskId. updateStatisticsData
 * and setPieChart both work from the controller's available fund, stock fund and total profit.
 * While a load runs, the refresh button is hidden and list clicks stay off until stock info
 * arrives.
 */
package com.lanvara.poseidon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.api.PCStockInfoAPI;
import com.lanvara.poseidon.api.pojo.PCBasePOJO;
import com.lanvara.poseidon.api.pojo.PCStockChangePOJO;
import com.lanvara.poseidon.api.pojo.PCStockInfoPOJO;
import com.lanvara.poseidon.controller.PCMainDataController;
import com.lanvara.poseidon.database.dao.PCStockDAO;
import com.lanvara.poseidon.exception.GSResponseException;
import com.lanvara.poseidon.exception.GSResultCode;
import com.lanvara.poseidon.util.GSDateUtil;
import com.lanvara.poseidon.util.GSStringUtil;
import com.lanvara.poseidon.util.MTToastManager;
import com.lanvara.poseidon.util.PCGlobalVar;
import com.lanvara.poseidon.widget.PCPieChart;
import com.lanvara.view.GSAutoFitTextView;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 首页Activity，显示股票持仓等信息，列表，点击列表内的单个项进入详情页，
 * 点击搜索框进入 {@link PCSearchActivity},
 * 点击刷新按钮更新股票信息与持仓信息，
 * 点击设置按钮进入设置界面  {@link PCSettingsActivity}.
 * 
 */

public class PCMainActivity extends PCBaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener {

	private final String TAG = PCMainActivity.class.getName();

	private Context mSelf =this;
	private ListView mDataListView;                       //数据ListView
	private PCPieChart  mPieChart;                        //自定义饼状控件
	private View mSearchStockView;                        //股票搜索入口
	private Button mChangeFundBtn;                        //修改可支配资金按钮
	private TextView mSumFundTV;                          //资金总额
	private TextView mSumProfitTV;                        //总收益
	private TextView mAvailableFundTV;                    //可用资金
	private RadioGroup mRadioGroup;                  
	private RadioButton mRBtnTotalRevenue;               //总盈亏
	private RadioButton mRBtnPositionRate;               //持仓率
	private RadioButton mRBtnAvailableFund;              //可用资金
	private GSAutoFitTextView mGSAFTVTotalRevenue;       //总盈亏              
	private GSAutoFitTextView mGSAFTVPositionRate;       //持仓率
	private GSAutoFitTextView mGSAFTVAvailableFund;      //可用资金
	private ImageButton mRefreshBtn,mSettingBtn;         //刷新按钮，设置按钮
	private TextView mDateTextView;                           //日期

	
	private PCStockInfoAPI mStockInfoAPI;                //调用股票信息API
	private PCMainDataController mDataController;
	private PCStockDAO mStockDAO;

	
	private View mLoadingView;

	private boolean mInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_layout_main);			
		// The flag is cleared on each creation so that the first onResume does a full load.
		PCGlobalVar.IS_DATA_NEWEST = false;
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		setupViews();
		initViewAndData();		
		super.onCreate(savedInstanceState);
		
	}
	

	private void setupViews() {
		mPieChart = (PCPieChart)findViewById(R.id.piechart_main_info);
		mDataListView = (ListView) findViewById(R.id.lst_main_datalst);  
		mSearchStockView = findViewById(R.id.view_main_addstock);
		mRefreshBtn = (ImageButton)findViewById(R.id.btn_main_refersh);
		mSettingBtn = (ImageButton)findViewById(R.id.ibtn_main_settings);
		mChangeFundBtn = (Button)findViewById(R.id.main_ibtn_change_fund);
		mSumFundTV = (TextView)findViewById(R.id.main_tv_sum_fund);
		// mSumProfitTV and mGSAFTVTotalRevenue are looked up by the same id, as are
		// mAvailableFundTV and mGSAFTVAvailableFund. Each pair is therefore one widget: setting
		// text on one field and clicking the other act on the same view.
		mSumProfitTV = (TextView)findViewById(R.id.main_aftv_total_revenue);
		mAvailableFundTV = (TextView)findViewById(R.id.main_aftv_available_fund);
		mRadioGroup = (RadioGroup)findViewById(R.id.main_rg_radiogroup);
		mRBtnTotalRevenue = (RadioButton)findViewById(R.id.main_rbtn_total_revenue);
		mRBtnPositionRate = (RadioButton)findViewById(R.id.main_rbtn_position_rate);
		mRBtnAvailableFund = (RadioButton)findViewById(R.id.main_rbtn_available_fund);
		mGSAFTVTotalRevenue = (GSAutoFitTextView)findViewById(R.id.main_aftv_total_revenue);
		mGSAFTVPositionRate = (GSAutoFitTextView)findViewById(R.id.main_aftv_position_rate);
		mGSAFTVAvailableFund = (GSAutoFitTextView)findViewById(R.id.main_aftv_available_fund);
		mDateTextView = (TextView)findViewById(R.id.tv_main_date);
		mLoadingView = findViewById(R.id.prgs_main_loading);		
	}
	
	private void initViewAndData() {
		// The controller is created before setListDataAdapter and before any listener that calls
		// into it. onResume and every click handler assume it is set.
		mDataController = new PCMainDataController(this);		
		mSearchStockView.setOnClickListener(this);
		mDataController.setListDataAdapter(mDataListView);
		mRefreshBtn.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		mChangeFundBtn.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		mGSAFTVTotalRevenue.setOnClickListener(this);
		mGSAFTVPositionRate.setOnClickListener(this);
		mGSAFTVAvailableFund.setOnClickListener(this);
		mStockDAO = new PCStockDAO(mSelf );
		mStockInfoAPI = new PCStockInfoAPI();
		String dateTime = GSDateUtil.getFormatDate("yyyy/MM/dd ") +  GSDateUtil.getDayOfWeekInChinese(); //获取日期时间
		mDateTextView.setText(dateTime);
	}

	@Override
	protected void onResume() {
		// The flag is set as soon as the requests are sent, not when they answer. Later resumes
		// skip reloading until something sets it false again.
		if(!PCGlobalVar.IS_DATA_NEWEST){
			startLoading();
			mDataController.reloadDatabaseData();
			mDataController.loadLastDataFromServer();
			PCGlobalVar.IS_DATA_NEWEST = true ;
		}
		// The figures are recomputed on every resume, not only after a reload.
		updateStatisticsData();
		super.onResume();
	}



	@Override
	protected void onDestroy() {
		// References are dropped as the activity is destroyed. Only the search view's listener is
		// detached; the other views keep theirs.
		mPieChart = null;
		mDataListView = null;
		mDataController = null;
		mSearchStockView.setOnClickListener(null);
		mSearchStockView = null;
		super.onDestroy();
	}

	

	private void startLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		 mRefreshBtn.setVisibility(View.GONE);
		 // Detail navigation is off during a load. Only a successful GET_STOCK_INFO response in
		 // onResponse turns it back on.
		 mDataListView.setOnItemClickListener(null);
	}

	private void resetLoadingState() {
		mRefreshBtn.setVisibility(View.VISIBLE);
		 mLoadingView.setVisibility(View.GONE);
	}
	

	/**
	 * 获取总资金，可用资金，总盈亏，持仓率，在饼状图内显示
	 */
	private void updateStatisticsData() {
		double availableFund = mDataController.getAvailableFund();
		double sumProfit = mDataController.getSumProfit();
		double sumStock = mDataController.getStockFund();
		double sumFund = availableFund + sumStock;
		String s;
		// A zero total would divide by zero, so the rate shows "0.00%" instead. Otherwise it is
		// the stock share of the total: 400 available and 600 in stock give a total of 1000, and
		// 60 is passed to the format string.
		if (sumFund == 0.0)
			s = "0.00%";
		else
			s = getString(R.string.position_rate_format,
					(sumFund - availableFund) * 100 / sumFund);
		mAvailableFundTV.setText(GSStringUtil.scaleDouble(availableFund));
		mSumFundTV.setText(GSStringUtil.scaleDouble(sumFund));
		mSumProfitTV.setText(GSStringUtil.scaleDouble(sumProfit));
		mGSAFTVPositionRate.setText(s);

		// The pie chart follows whichever radio button is checked. A checkedId that matches none
		// of the three leaves the chart unchanged.
		if (mRadioGroup != null) {
			int checkedId = mRadioGroup.getCheckedRadioButtonId();
			setPieChart(checkedId);
		}
	}

	
	//这里合并了两个api,没有对返回的map做两个处理
	
	@Override
	public void onResponse(Object response, String taskId,
			Map<String, Object> userData) {
		try {
			// This runs first, so the refresh button returns and the loading view hides whatever
			// the outcome, errors included.
			resetLoadingState();
			// A null response is treated as a connection failure and reported with the
			// network_error toast.
			if (response == null) {
				throw new GSResponseException(GSResultCode.NETWORK_ERROR);
			}
			PCBasePOJO basePOJO = (PCBasePOJO) response;
			// filterException can throw GSResponseException. Codes other than the connection one
			// show MTToastManager's message for them.
			basePOJO.filterException();

			// Stock info replaces the controller's list, refreshes the figures and turns item
			// clicks back on. The change response instead gives the controller its units along
			// with a date.
			if (taskId.equals("GET_STOCK_INFO")) {
				PCStockInfoPOJO stockInfoPOJO = (PCStockInfoPOJO) basePOJO;

				List<PCStockInfoPOJO.PCResponseStockInfo> responseStockInfoList = stockInfoPOJO
						.getStocks();
				mDataController.setResponseDataList(responseStockInfoList);
				updateStatisticsData();
				mDataListView.setOnItemClickListener(this);
			} else if (taskId.equals("GET_STOCK_GETCHANGE")) {
				PCStockChangePOJO stockChangePOJO = (PCStockChangePOJO) basePOJO;
				List <PCStockChangePOJO.StockUnit> unitDataList = stockChangePOJO.getData();
				// The update time is the device's current local date when the response arrives,
				// not a value from the server.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String lastUpdateTime = sdf.format(new Date());
				mDataController.updateStockList(lastUpdateTime, unitDataList);
			}
		} catch (GSResponseException e) {
			switch (e.getCode()) {
			case GSResultCode.NETWORK_ERROR:   //连接错误
				Toast.makeText(getApplicationContext(),
						R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			default:
				MTToastManager.showToast(this, e.getCode());
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		/* 股票搜索Click */
		if (v == mSearchStockView) {
			Intent intent = new Intent(this, PCSearchActivity.class);
			startActivity(intent);
		} else if (v == mRefreshBtn) {
			// Refresh reloads from the server only; database data is reloaded only in onResume.
			startLoading();
			mDataController.loadLastDataFromServer();
		} else if (v == mGSAFTVTotalRevenue) {
			mRBtnTotalRevenue.performClick();
		} else if (v == mGSAFTVPositionRate) {
			mRBtnPositionRate.performClick();
		} else if (v == mGSAFTVAvailableFund) {
			mRBtnAvailableFund.performClick();
		} else if (v == mSettingBtn) {
			Intent intent = new Intent(this , PCSettingsActivity.class);
			startActivity(intent);
		} else if (v == mChangeFundBtn) {
			Intent intent = new Intent(this, PCFundActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		setPieChart(checkedId);
	}


	/**
	 * 设置饼图信息
	 * 
	 * @param checkedId
	 */
	private void setPieChart(int checkedId) {
		double availableFund = mDataController.getAvailableFund();
		double sumProfit = mDataController.getSumProfit();
		double sumStock = mDataController.getStockFund();
		double sumFund = availableFund + sumStock;
		
		// With a total of 1100 and a profit of 100, the chart gets a max of 1000 and a progress of
		// 100.
		if (checkedId == mRBtnTotalRevenue.getId()) {
			String contentText = getString(R.string.total_revenue_rate);
			mPieChart.setMax(sumFund - sumProfit); //  总资金减去总盈亏
			mPieChart.setProgress(sumProfit);
			mPieChart.setContentText(contentText);
		} else if (checkedId == mRBtnPositionRate.getId()) {
			String contentText = getString(R.string.position_rate);
			mPieChart.setMax(sumFund);
			mPieChart.setProgress(sumFund - availableFund);
			mPieChart.setContentText(contentText);
		} else if (checkedId == mRBtnAvailableFund.getId()){
			String contentText = getString(R.string.available_fund_rate);
			mPieChart.setMax(sumFund);
			mPieChart.setProgress(availableFund);
			mPieChart.setContentText(contentText);
		}
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = mDataController.navigateToDetail(position);
		// navigateToDetail can return null, and then nothing happens. overridePendingTransition(0,
		// 0) opens the detail screen with no transition animation.
		if(intent != null){
			startActivity(intent);			
			this.overridePendingTransition(0, 0);
		}
	}

}
