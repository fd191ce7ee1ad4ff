/*
 * Sends two POST requests, validate and check, to URLs derived from the base URI. Each call packs
 * its fields into a GSHttpParams object and passes a TASKID string, the URL, the parameters and
 * extrasData to the shared server talker. The URL fields are rebuilt whenever setBaseUri runs,
 * including the call from the PCBaseAPI constructor.
 */
package com.lanvara.poseidon.api;

import android.util.Log;

import com.alpha.listener.OnResponseListener;
import com.alpha.net.GSHttpParams;

import java.util.Map;

public class CSValidateAPI extends PCBaseAPI {

	public static final String VALIDATE_URL = "/user/validate";
	public static final String CHECK_URL = "/user/check";
	private static final String APP_NAME_FIELD = "appName";
	private static final String GIFT_KEY_FIELD = "giftKey";
	private static final String DEVICE_ID_FIELD = "deviceId";
	private static final String USER_ID_FIELD = "userId";

	private String mValidateUrl;
	private String mCheckUrl;

	/**
	 * String identifiers passed to executeHttpMethod together with the listener, one per request
	 * type.
	 */
	public interface TASKID {
		public static final String VALIDATE = "VALIDATE";
		public static final String CHECK = "CHECK";
	}

	public void validate(OnResponseListener responseListener, String appName,
			String giftKey, String deviceId, String userId, Map<String, Object> extrasData) {
		GSHttpParams params = new GSHttpParams();
		// The request body carries only appName, giftKey and deviceId.
		params.setParameter(APP_NAME_FIELD, appName);
		params.setParameter(GIFT_KEY_FIELD, giftKey);
		params.setParameter(DEVICE_ID_FIELD, deviceId);
		Log.d("", "mValidateUrl=" + mValidateUrl);
		mServerTalker.executeHttpMethod(responseListener, TASKID.VALIDATE,
				mValidateUrl, "POST", params, false, extrasData);
	}

	public void check(OnResponseListener responseListener, String appName,
			String deviceId, String userId, Map<String, Object> extrasData) {
		GSHttpParams params = new GSHttpParams();
		params.setParameter(APP_NAME_FIELD, appName);
		params.setParameter(DEVICE_ID_FIELD, deviceId);
		mServerTalker.executeHttpMethod(responseListener, TASKID.CHECK,
				mCheckUrl, "POST", params, false, extrasData);
	}

	@Override
	public void setBaseUri(String baseUri) {
		super.setBaseUri(baseUri);
		mValidateUrl = mBaseUri + VALIDATE_URL;
		mCheckUrl = mBaseUri + CHECK_URL;
	}
}
