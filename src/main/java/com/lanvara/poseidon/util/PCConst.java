/*
 * App-wide constants: settings-item indices, the web service base path, string keys for stock and
 * fund data and for settings entries, the content-provider authority and two action names.
 * PCStockInfoProvider registers its URI patterns under AUTHORITY and builds the URIs it returns
 * from inserts on AUTHORITY_CONTENT_URL, so the two strings have to stay consistent with each
 * other.
 */
package com.lanvara.poseidon.util;

public class PCConst {
	
	/**
	 * Settings indices run from 0 to 4 in item order.
	 */
	public static final int SETTING_LOGIN = 0;
	public static final int SETTING_EVALUATE = 1;//评分支持
	public static final int SETTING_APP_RECOMMEND = 2;//应用推荐
	public static final int SETTING_FEEDBACK = 3;//意见反馈
	public static final int SETTING_ABOUT = 4;//关于
	
	public static final String SERVER_IP = "http://203.0.113.10:8280";
	/**
	 * The service path is appended to the server base, so changing the base moves every endpoint.
	 */
	public static final String SERVER_PATH = SERVER_IP + "/ixrelor/webservices";
	
	public static final String KEY_MARKET_ID = "stock_market_id";
	public static final String KEY_STOCK_ID = "stock_id";
	public static final String KEY_STOCK_NAME = "stock_name";
	public static final String KEY_LAST_PRICE = "stock_last_price";
	public static final String KEY_NEED_UPDATE = "stock_need_update";
	public static final String KEY_HOLD_NUM = "stock_hold_num";
	public static final String KEY_STOCK_DATE = "stock_date";
	public static final String KEY_IN_AVG_PRICE = "stock_in_avg_price";
	public static final String KEY_AVAILABLE_FUND = "avaliable_fund";
	public static final String KEY_STOCK_LIST = "stock_list";
	public static final String KEY_STOCK_INDEX = "stock_index";
	public static final String KEY_STOCK_PREFER = "stock_preference";
	public static final String KEY_FUND_PREFER = "fund_preference";
	public static final String KEY_RESPONSE_STOCK_LIST = "response_stock_list";
	
	
	// 设置页面字符串key
	public static final String KEY_SETTING_EVALUATION = "key_setting_evaluation";//评分支持
	public static final String KEY_SETTING_APPRECOMMEND = "key_setting_apprecommend";//应用推荐
	public static final String KEY_SETTING_FEEDBACK = "key_setting_feedback";// 意见反馈
	public static final String KEY_SETTING_ABOUT = "key_setting_about";// 关于
	
	/**
	 * The content scheme followed by AUTHORITY; a change to one must be made in the other.
	 */
	public static final String AUTHORITY_CONTENT_URL = "content://com.lanvara.poseidon";
	public static final String AUTHORITY = "com.lanvara.poseidon";

	
	public static final String ACTION_LIST = "com.lanvara.poseidon.action_list";
	public static final String ACTION_SINGLE = "com.lanvara.poseidon.action_single";
}
