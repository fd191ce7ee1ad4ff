/*
 * Wraps the user-account endpoints: register, verification code, password retrieval, login,
 * logout, settings, purchase notice and user info. Every method builds a new GSHttpParams in the
 * shared params field, fills it with its fields and passes it to executeHttpMethod with the
 * listener, a task identifier and a URL. All nine URLs are derived from the base URI in
 * setBaseUri. No call passes extras data.
 */
package com.lanvara.poseidon.api;

import com.alpha.listener.OnResponseListener;
import com.alpha.net.GSHttpParams;

public class UserAPI extends PCBaseAPI {

	/**
	 * Task identifiers. Most methods append their ext argument to one of these, so the listener
	 * receives the combined string rather than the bare constant.
	 */
	public static class TASKID {
		public static final String USER_REGIST = "USER_REGIST";
		public static final String USER_SEND_CODE = "USER_SEND_CODE";
		public static final String USER_VALIDATE_CODE = "USER_VALIDATE_CODE";
		public static final String USER_PASSWORD_RETRIEVE = "USER_PASSWORD_RETRIEVE";
		public static final String USER_LOGIN = "USER_LOGIN";
		public static final String USER_LOGOUT = "USER_LOGOUT";
		public static final String USER_PURUPGRADE = "USER_PURUPGRADE";
		public static final String USER_INFO = "USER_INFO";
		public static final String USER_SETTING = "USER_SETTING";

	}

	private String mUserFastRegisterUrl;
	private String mUserSendCodeUrl;
	private String mUserValidateCodeUrl;
	private String mUserRetrievePasswordUrl;
	private String mUserLoginUrl;
	private String mUserLogoutUrl;
	private String mUserSettingUrl;
	private String mUserPurupgradeUrl;
	private String mUserInfoUrl;

	/**
	 * Reassigned at the start of every request method, so it only ever holds the parameters of the
	 * most recent call.
	 */
	private GSHttpParams params;

	public void fastRegister(OnResponseListener responseListener,
			String userName, String password, Object ext) {
		params = new GSHttpParams();
		params.setParameter("userName", userName);
		params.setParameter("password", password);
		// String concatenation makes the identifier. An ext of 2 gives "USER_REGIST2", and a null
		// ext gives "USER_REGISTnull".
		mServerTalker.executeHttpMethod(responseListener, TASKID.USER_REGIST
				+ ext, mUserFastRegisterUrl, "POST", params, false, null);
	}

	public void sendCode(OnResponseListener responseListener, String userName,
			Object ext) {
		params = new GSHttpParams();
		params.setParameter("userName", userName);
		mServerTalker.executeHttpMethod(responseListener, TASKID.USER_SEND_CODE
				+ ext, mUserSendCodeUrl, "POST", params, false, null);
	}

	public void validatacode(OnResponseListener responseListener,
			String userName, String code, Object ext) {
		params = new GSHttpParams();
		params.setParameter("userName", userName);
		params.setParameter("code", code);
		// The task identifier is USER_VALIDATE_CODE plus ext, following the same concatenation
		// rule.
		mServerTalker.executeHttpMethod(responseListener,
				TASKID.USER_VALIDATE_CODE + ext, mUserValidateCodeUrl,
				"POST", params, false, null);
	}

	public void retrieve(OnResponseListener responseListener, String userName,
			String password, String code, Object ext) {
		params = new GSHttpParams();
		params.setParameter("userName", userName);
		params.setParameter("password", password);
		params.setParameter("code", code);
		mServerTalker.executeHttpMethod(responseListener,
				TASKID.USER_PASSWORD_RETRIEVE + ext, mUserRetrievePasswordUrl,
				"POST", params, false, null);
	}

	/**
	 * 用户登陆
	 * 
	 * @param responseListener
	 * @param userName
	 * @param password
	 * @param deviceUUID
	 * @param deviceTypeName
	 * @param os
	 * @param osVer
	 * @param ext
	 */
	public void login(OnResponseListener responseListener, String userName,
			String password, String deviceUUID, String deviceTypeName,
			String os, String osVer, Object ext) {
		params = new GSHttpParams();
		params.setParameter("userName", userName);
		params.setParameter("password", password);
		params.setParameter("deviceUUID", deviceUUID);
		params.setParameter("deviceTypeName", deviceTypeName);
		params.setParameter("os", os);
		params.setParameter("osVer", osVer);
		// Login sends the credentials plus four device fields, and tags the request with
		// USER_LOGIN plus ext.
		mServerTalker.executeHttpMethod(responseListener, TASKID.USER_LOGIN
				+ ext, mUserLoginUrl, "POST", params, false, null);
	}

	/**
	 * 用戶登出
	 * 
	 * @param responseListener
	 * @param authToken
	 * @param ext
	 */
	public void loginout(OnResponseListener responseListener, String authToken,
			Object ext) {
		// Logout sends only the authToken.
		params = new GSHttpParams();
		params.setParameter("authToken", authToken);
		mServerTalker.executeHttpMethod(responseListener, TASKID.USER_LOGOUT
				+ ext, mUserLogoutUrl, "POST", params, false, null);
	}

	/**
	 * 用户偏好设置操作请求
	 * 
	 * @param responseListener
	 * @param authToken
	 * @param settingType
	 * @param settingValue
	 * @param ext
	 */
	public void setting(OnResponseListener responseListener, String authToken,
			String settingType, String settingValue, Object ext) {
		params = new GSHttpParams();
		params.setParameter("authToken", authToken);
		params.setParameter("settingType", settingType);
		params.setParameter("settingValue", settingValue);
		mServerTalker.executeHttpMethod(responseListener, TASKID.USER_SETTING
				+ ext, mUserSettingUrl, "POST", params, false, null);
	}

	/**
	 * 用户购买通知
	 * 
	 * @param responseListener
	 * @param authToken
	 * @param receipt
	 */
	public void purupgrade(OnResponseListener responseListener,
			String authToken, String receipt) {
		params = new GSHttpParams();
		params.setParameter("authToken", authToken);
		params.setParameter("receipt", receipt);
		// Takes no ext, so this request is tagged with the bare USER_PURUPGRADE constant.
		mServerTalker.executeHttpMethod(responseListener,
				TASKID.USER_PURUPGRADE, mUserPurupgradeUrl, "POST",
				params, false, null);
	}

	/**
	 * 获取用户信息
	 */
	public void userInfo(OnResponseListener responseListener, String authToken,
			Object ext) {
		params = new GSHttpParams();
		params.setParameter("authToken", authToken);
		// Sent with GET under the bare USER_INFO identifier. The ext argument is not added to it.
		mServerTalker.executeHttpMethod(responseListener, TASKID.USER_INFO,
				mUserInfoUrl, "GET", params, false, null);
	}

	/**
	 * Rebuilds all nine endpoint URLs from the new base, so a later setBaseUri call redirects
	 * every request that follows it.
	 */
	@Override
	public void setBaseUri(String baseUri) {
		super.setBaseUri(baseUri);
		mUserFastRegisterUrl = mBaseUri + "/user/fastregist";
		mUserSendCodeUrl = mBaseUri + "/user/sendcode";
		mUserValidateCodeUrl = mBaseUri + "/user/password/validatecode";
		mUserRetrievePasswordUrl = mBaseUri + "/user/password/retrieve";
		mUserLoginUrl = mBaseUri + "/user/login";
		mUserLogoutUrl = mBaseUri + "/user/logout";
		mUserSettingUrl = mBaseUri + "/user/setting";
		mUserPurupgradeUrl = mBaseUri + "/user/purupgrade";
		mUserInfoUrl = mBaseUri + "/user/info";
	}

}
