/*
 * Integer result codes and user-level constants, grouped by range: 82xx for success, 83xx for user
 * errors, 84xx for stock errors, 85xx for news-comment errors, 89xx for common server errors and
 * 87xx for user levels. The network and unknown errors use hex values outside those ranges.
 * MTToastManager switches on several of these codes to choose a message, so any value changed here
 * changes which message appears.
 */
package com.lanvara.poseidon.exception;

public final class GSResultCode {
	public static final int SUCCESS = 8200;
	public static final int SUCCESS_REGIST = 8201;
	
	//共同异常返回码
	public static final int SERVER_EXCEPTION = 8999;
	public static final int SERVER_PARAMS_EMPTY = 8998;
	public static final int NETWORK_ERROR = 0xffffff;
	public static final int UNKNOW_ERROR = 0xfffff0;

	//新闻评论异常返回码
	public static final int NEWS_COMMENTS_EXCEPTION = 8502;
	public static final int NEWS_COMMENTS_NO_RESULT = 8501;
	
	//股票异常返回码
	public static final int STOCK_NO_RESULT = 8401; 
	public static final int STOCK_EXCEPTION = 8402; 
	public static final int STOCK_ID_ERROR = 8403; 
	public static final int STOCK_DATE_FORMAT_ERROR = 8404; 
	public static final int STOCK_DIAGNOSIS_OUT = 8405;
	public static final int STOCK_DIAGNOSIS_INDEX = 8406;

	//用户异常返回码
	public static final int USER_EXSIT = 8300; 
	public static final int USER_VARIFICATION_ERROR = 8301;
	public static final int USER_NO_RESULT = 8302;
	public static final int USER_WITHOUT_AUTHORIZATION = 8303;
	public static final int USER_OTHER_EXCEPTION = 8304;
	public static final int USER_VARIFICATION_SEND_FAILED = 8305;
	public static final int USER_PASSWORD_ERROR = 8306;
	public static final int USER_GRADE_ERROR = 8307;
	public static final int USER_SEND_FEED_FAILED = 8308;
	public static final int USER_ADD_STOCK_FAILED = 8309;
	public static final int USER_DELETE_STOCK_FAILED = 8310;
	public static final int USER_UPDATE_SETTING_FAILED = 8311;
	public static final int USER_NO_EXSIT = 8312;//未注册
	public static final int USER_FREEZE = 8314;//冻结用户

	//用户级别常量
	public static final int USER_LEVEL_NORMAL = 8700;//普通用户
	/**
	 * The three VIP levels are derived from the normal level, giving 8701, 8702 and 8703; changing
	 * USER_LEVEL_NORMAL shifts all three.
	 */
	public static final int USER_LEVEL_VIP1  = USER_LEVEL_NORMAL + 1;//VIP用户
	public static final int USER_LEVEL_VIP2 = USER_LEVEL_NORMAL + 2;//钻石会员
	public static final int USER_LEVEL_VIP3 = USER_LEVEL_NORMAL + 3;//金钻会员
}
