/*
 * Plain stand-in for the Umeng analytics SDK's MobclickAgent: the screens report their sessions
 * here, and nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Empty here, unlike Umeng's, which records the session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
