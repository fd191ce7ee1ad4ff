/*
 * Shows short status-bar messages as system notifications instead of Toast widgets. showToast(int)
 * maps a GSResultCode value to a string resource and passes it to toast; showToast(String) takes
 * the text directly. Both paths share one static NotificationManager and one static Notification
 * object, which are created lazily from the first context passed in and reused afterwards. Each
 * message is posted and then cancelled at once under the fixed id NOTIFICATION_TOAST_ID, so a new
 * message replaces the previous one and none stays in the notification list.
 */
package com.lanvara.poseidon.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.exception.GSResultCode;

public class MTToastManager {

	/**
	 * Same drawable as NOTIFICATION_D_ERROR; every message from showToast uses this error icon,
	 * including the String version.
	 */
	private static int NOTIFICATION_ERROR = R.drawable.notification_error;
	public static final int NOTIFICATION_D_ERROR = R.drawable.notification_error;
	public static final int NOTIFICATION_D_SUCCESS = R.drawable.notification_success;
	public static final int NOTIFICATION_TOAST_ID = 0;
	/**
	 * Shared across all calls and threads with no locking; each call overwrites the icon, text and
	 * time on the same Notification before posting it.
	 */
	private static NotificationManager mNotificationManager;
	private static Notification mNotification;

	/**
	 * 展示toast
	 * 
	 * @param context
	 *            强烈推荐使用ApplicationContext,以确保不出现内存泄露
	 * @param result
	 *            返回码 {@link GSResultCode}
	 */
	public static void showToast(Context context, int result) {
		// Codes without a case here, including SUCCESS and the user-level constants, fall to the
		// generic unknown-error message.
		switch (result) {
		case GSResultCode.USER_VARIFICATION_SEND_FAILED:// 用户验证码发送失败
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_user_varifi_send_failed);
			break;
		case GSResultCode.USER_PASSWORD_ERROR:// 用户密码错误
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_user_password_error);
			break;
		case GSResultCode.USER_VARIFICATION_ERROR:// 用户验证码错误
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_user_varifi_error);
			break;
		case GSResultCode.USER_ADD_STOCK_FAILED:// 添加股票失败
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_add_custom_failed);
			break;
		case GSResultCode.USER_DELETE_STOCK_FAILED:// 删除股票失败
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_delete_custom_failed);
			break;
		case GSResultCode.USER_UPDATE_SETTING_FAILED:// 更新设置失败
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_user_update_failed);
			break;
		case GSResultCode.USER_NO_EXSIT://用户未注册
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_user_no_exsit);
			break;
		case GSResultCode.USER_FREEZE://用户被冻结
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_user_freeze);
			break;
		case GSResultCode.USER_WITHOUT_AUTHORIZATION://用户没有权限
			toast(context, NOTIFICATION_ERROR,
					R.string.string_alert_unauthronized);
			break;
		case GSResultCode.STOCK_EXCEPTION:// 股票接口异常
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_stock_exception);
			break;
		case GSResultCode.STOCK_ID_ERROR:// 编号异常
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_stockid_error);
			break;
		case GSResultCode.STOCK_DIAGNOSIS_INDEX:// 诊断结果指数
			toast(context, NOTIFICATION_ERROR,
					R.string.string_tv_error_diagnosis);
			break;
		case GSResultCode.NEWS_COMMENTS_NO_RESULT://评论、回复加载失败
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_load_error);
			break;
		case GSResultCode.SERVER_PARAMS_EMPTY://请求参数为空
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_params_empty);
			break;
		case GSResultCode.SERVER_EXCEPTION://服务器异常
			toast(context, NOTIFICATION_ERROR,
					R.string.string_toast_server_error);
			break;
		case GSResultCode.NETWORK_ERROR://无法连接网络
			toast(context, NOTIFICATION_ERROR,
					R.string.string_can_not_connect_network);
			break;
		default:
			toast(context, NOTIFICATION_ERROR, R.string.string_toast_unknown);
			break;
		}
	}

	public static void showToast(Context context, String text) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (mNotification == null) {
			mNotification = new Notification();
		}
		mNotification.icon = NOTIFICATION_ERROR;
		mNotification.tickerText = text;
		mNotification.when = System.currentTimeMillis();

		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse a single PendingIntent,
		// updated to point at the current context's class.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, context.getClass()),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, text, text, pendingIntent);
		mNotificationManager.notify(NOTIFICATION_TOAST_ID, mNotification);
		// Cancelling right after notify removes the entry from the notification list at once.
		mNotificationManager.cancel(NOTIFICATION_TOAST_ID);
	}

	/**
	 * 获取toast通知
	 * 
	 * @param context
	 *            强烈推荐使用ApplicationContext,以确保不出现内存泄露
	 * 
	 * @param icon
	 *            {@link MTToastManager
	 *            展示错误信息} {@link MTToastManager
	 *            展示成功信息}
	 * 
	 * @param rString
	 *            需要展示的字符串ID {@link R}
	 * 
	 * 
	 * */
	public static void toast(Context context, int icon, int rString) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (mNotification == null) {
			mNotification = new Notification();
		}
		mNotification.icon = icon;
		// The resource id is resolved through the given context, so it must name a string resource
		// or getText throws.
		CharSequence text = context.getText(rString);
		mNotification.tickerText = text;
		mNotification.when = System.currentTimeMillis();

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, context.getClass()),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, text, text, pendingIntent);
		mNotificationManager.notify(NOTIFICATION_TOAST_ID, mNotification);
		mNotificationManager.cancel(NOTIFICATION_TOAST_ID);
	}

}
