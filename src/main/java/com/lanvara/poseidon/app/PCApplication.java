/*
 * Application subclass that keeps a static reference to itself and installs JSON handling on the
 * shared GSHttpManager settings at startup. Outgoing parameter maps become UTF-8 JSON bodies, and
 * incoming JSON text becomes the PCBasePOJO subclass named by its requestID.
 * getApplicationInstance returns null until onCreate has run.
 */
package com.lanvara.poseidon.app;

import android.app.Application;
import android.util.Log;

import com.alpha.net.GSHttpManager;
import com.alpha.net.GSHttpManagerSetting;
import com.alpha.net.GSHttpParams;
import com.alpha.util.HttpBodyParser;
import com.alpha.util.ResponseHandler;
import com.lanvara.poseidon.api.pojo.PCBasePOJO;
import com.lanvara.poseidon.util.GSJSONUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class PCApplication extends Application {

	public static final String TAG = PCApplication.class.getName();

	private static PCApplication sInstance;
	private Map<String, Object> mInstanceMap;

	@Override
	public void onCreate() {
		// Set first, so getApplicationInstance returns this instance to anything called during the
		// rest of startup.
		sInstance = this;
		if (mInstanceMap == null) {
			Log.d(TAG, "create instance map");
			mInstanceMap = new HashMap<String, Object>();
		}

		GSHttpManagerSetting settings = GSHttpManager.getSettings();
		settings.setResponseHandler(new JSONResponseHandler());
		settings.setHttpBodyParser(new JSONParser());

		super.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public static PCApplication getApplicationInstance() {
		return sInstance;
	}

	class JSONParser implements HttpBodyParser {

		@Override
		public HttpEntity parse(GSHttpParams httpParams) throws IOException {
			Map<String, Object> dataMap = httpParams.getDataMap();
			String str = GSJSONUtil.convertObjToJson(dataMap);
			// Encoded as UTF-8 to match the charset named in the content type.
			StringEntity entity = new StringEntity(str, "utf-8");
			entity.setContentType("application/json; charset=utf-8");
			return entity;
		}

	}

	class JSONResponseHandler implements ResponseHandler {

		@Override
		public Object handleResponse(String jsonData) {
			Object bean = null;
			// A null or empty body returns null instead of being parsed.
			if (jsonData != null && !jsonData.equals(""))
				bean = GSJSONUtil.convertJsonToObj(jsonData,
						new TypeReference<PCBasePOJO>() {
						});
			return bean;
		}

	}

}
