/*
 * Wraps one static Jackson ObjectMapper that every caller shares, since a configured mapper is
 * thread-safe, and turns I/O and mapping errors into a logged null.
 */
package com.lanvara.poseidon.util;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON conversion on one shared Jackson mapper. Both directions log a failure and return null.
 */
public class GSJSONUtil {

	public static final String TAG = GSJSONUtil.class.getSimpleName();

	/**
	 * Unknown properties are ignored, so a reply with extra fields still maps onto the POJO.
	 */
	private static final ObjectMapper sMapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String convertObjToJson(Object obj) {
		try {
			return sMapper.writeValueAsString(obj);
		} catch (IOException e) {
			Log.e(TAG, "convertObjToJson", e);
			return null;
		}
	}

	/**
	 * A TypeReference keeps generic types such as List<Foo>, which a plain Class cannot carry.
	 */
	public static <T> T convertJsonToObj(String json, TypeReference<T> type) {
		try {
			return sMapper.readValue(json, type);
		} catch (IOException e) {
			Log.e(TAG, "convertJsonToObj", e);
			return null;
		}
	}
}
