/*
 * Plain stand-in for the Umeng feedback SDK's UMFeedbackService. There is no feedback service
 * here: no reply ever arrives, and opening the feedback screen shows a dialog that says so.
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	/**
	 * Shows a notice dialog here, where the SDK opens its feedback screen.
	 */
	public static void openUmengFeedbackSDK(Context context) {
		new AlertDialog.Builder(context).setTitle("Feedback")
				.setMessage("Feedback service stand-in: no feedback service here.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
