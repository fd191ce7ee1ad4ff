/*
 * Base activity that the app's screens extend for shared constants and helpers. onCreate builds
 * one spinner ProgressDialog, which showLoadingDialog and hideLoadingDialog reuse. onResume and
 * onPause track visibility, report to MobclickAgent and call the network-listener hooks, and
 * onPause also cancels the last toast. Username and password checks test length bounds first, then
 * MTStringFilter. Subclasses must call super.onCreate before showing the dialog.
 */
package com.lanvara.poseidon.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alpha.listener.OnResponseListener;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.util.MTStringFilter;
import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.umeng.analytics.MobclickAgent;

public abstract class MTActivity extends Activity implements OnResponseListener
{
	// TAG
	public static final String TAG = "MTActivity";

	// 空白字符
	public static final String EMPTY_STRING = "";
	public static final int EMPTY_MESSAGE = 0;

	public static final int STATUS_YES = 1;
	public static final int STATUS_NO = 0;

	// 评论字数下限
	public static final int COMMENT_LENGTH_MIN = 2;
	// 反馈字数最大值
	public static final int FEEDBACK_TEXT_MAX_LENGTH = 140;

	// 当前用户登陆状态
	public static final int NONE = 0;
	/**
	 * NONE and UNLOGIN are both 0, and LOGINING and REGISTING are both 1, so comparing against
	 * these values treats each pair as one state.
	 */
	public static final int UNLOGIN = 0;
	public static final int LOGINING = 1;
	public static final int REGISTING = 1;
	public static final int LOGINED = 2;

	// 用户名密码长度上下限
	public static final int PASSWORD_LENGTH_MAX = 12;
	/**
	 * The bounds are inclusive: a 6-character password passes the length test, and a 5- or
	 * 13-character one returns CHECK_ERROR_LENGTH.
	 */
	public static final int PASSWORD_LENGTH_MIN = 6;
	public static final int USERNAME_LENGTH_MAX = 18;
	public static final int USERNAME_LENGTH_MIN = 7;

	// 用户名密码合法性检查
	public static final int CHECK_OK = 0;
	/**
	 * These are the return values of checkUserNameLength and checkPassWordLength.
	 */
	public static final int CHECK_ERROR_LENGTH = 1;
	public static final int CHECK_ERROR_FORMAT = 2;

	// 通知消息常量
	public static final int NOTIFICATION_TOAST_ID = 0;
	public static final int NOTIFICATION_D_ERROR = R.drawable.notification_error;
	public static final int NOTIFICATION_D_SUCCESS = R.drawable.notification_success;

	// 用法:intent.putExtra(KEY_USERNAME,"");
	public static final String KEY_USERNAME = "key_username";
	public static final String KEY_PASSWORD = "key_password";
	public static final String KEY_AUTHTOKEN = "key_authtoken";
	public static final String KEY_JSON = "key_json";

	// 激活状态
	public final static int ACTIVE_UNACTIVED = 1;
	public final static int ACTIVE_ACTIVED = 2;
	public final static int ACTIVE_OUT_OF_DATE = 3;

	/**
	 * Stays null until onCreate; every show and hide method checks for null first.
	 */
	public ProgressDialog mProgressDialog;
	/**
	 * Only the latest toast is kept, so a new one or onPause can cancel it.
	 */
	private Toast mToast;
	private Notification mNotification;

	public MTUserLoginInfo mUserInfo;

	/** 判断Activity是否在前台的变量 */
	private boolean mIsVisible;

	private NotificationManager mNotificationManager;

	/**
	 * Only setNetworkConnected changes this flag; it starts false.
	 */
	private boolean isNetworkConnected;

	public MTActivity()
	{
		mUserInfo = MTUserLoginInfo.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setupViews is private, so a subclass method with the same name cannot replace it, and
		// the dialog is always built here.
		setupViews();
	}

	protected boolean isVisible()
	{
		return mIsVisible;
	}

	private void setupViews()
	{
		initSendLoadingDialog();
		// initLoadingDialog is an empty public hook that subclasses may override; it runs after
		// the send dialog exists.
		initLoadingDialog();
	}

	/**
	 * 初始化加载等待提示框
	 */
	public void initLoadingDialog()
	{
	}

	/**
	 * 初始化发送信息等待框
	 */
	private void initSendLoadingDialog()
	{
		// The null guard means the dialog is created once per activity instance.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getString(R.string.string_alert_sending));
			mProgressDialog.setIndeterminate(false);
			// Not cancelable, so the back key cannot close it, and code must call
			// hideLoadingDialog on every response path.
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * 隐藏等待框
	 */
	public void hideLoadingDialog()
	{
		// Does nothing when the dialog is missing or already hidden, so it can be called on
		// success and failure alike.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 弹出等待框
	 */
	public void showLoadingDialog()
	{
		if (mProgressDialog != null && !mProgressDialog.isShowing())
		{
			// The default message is set again because showLoadingDialog(String) may have replaced
			// it.
			mProgressDialog.setMessage(getString(R.string.string_alert_sending));
			mProgressDialog.show();
		}
	}

	/**
	 * 显示加载提示框
	 * 
	 * @param text
	 */
	public void showLoadingDialog(String text)
	{
		// If the dialog is already showing, the new text is ignored: showLoadingDialog("A")
		// followed by showLoadingDialog("B") keeps A on screen.
		if (mProgressDialog != null && !mProgressDialog.isShowing())
		{
			mProgressDialog.setMessage(text);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// mIsVisible is true only between onResume and onPause.
		mIsVisible = true;
		MobclickAgent.onResume(this);
		// The register and unregister hooks are empty here and paired across onResume and onPause
		// for subclasses to fill in.
		setRegistNetworkListener();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mIsVisible = false;
		if (!mIsVisible)
		{
			if (mToast != null)
			{
				mToast.cancel();
			}
		}
		MobclickAgent.onPause(this);
		setUnregistNetworkListener();
	}

	public void setRegistNetworkListener()
	{
	}

	public void setUnregistNetworkListener()
	{
	}

	@Override
	protected void onDestroy()
	{
		// The dialog is dismissed before super.onDestroy, while the activity's window still
		// exists.
		hideLoadingDialog();
		super.onDestroy();
	}

	public boolean isNetworkConnected()
	{
		return isNetworkConnected;
	}

	public void setNetworkConnected(boolean isNetworkConnected)
	{
		this.isNetworkConnected = isNetworkConnected;
	}

	/**
	 * 隐藏键盘对象
	 */
	public void hideKeyboard()
	{
		// Each lookup may come back null, and any null step leaves the keyboard as it is; the
		// token comes from the view that has focus.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (im != null)
		{
			View view = getCurrentFocus();
			if (view != null)
			{
				IBinder binder = view.getApplicationWindowToken();
				if (binder != null)
				{
					im.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * 检查用户名长度 <br>
	 * 0 -> 检查通过 1 --> 长度不符 2 --> 含有非法字符
	 * 
	 * @param text
	 * @return
	 */
	public int checkUserNameLength(String text)
	{
		// 用户名长度不在范围内
		if (text.length() < USERNAME_LENGTH_MIN || text.length() > USERNAME_LENGTH_MAX)
		{
			// The length test runs first, so "abc" returns 1 without a format check; text must be
			// non-null because length() is called on it.
			return CHECK_ERROR_LENGTH;
		}
		if (!MTStringFilter.checkUserNumberText(text))
		{
			return CHECK_ERROR_FORMAT;
		}
		return CHECK_OK;
	}

	/**
	 * 检查密码长度
	 * 
	 * @param text
	 * @return
	 */
	public int checkPassWordLength(String text)
	{
		// For example "abcdefg" has length 7, within 6 to 12, so the result then depends on
		// MTStringFilter.checkPasswordText.
		int len = text.length();
		if (len < PASSWORD_LENGTH_MIN || len > PASSWORD_LENGTH_MAX)
		{
			return CHECK_ERROR_LENGTH;
		}
		if (!MTStringFilter.checkPasswordText(text))
		{
			return CHECK_ERROR_FORMAT;
		}
		return CHECK_OK;
	}

	/**
	 * 显示消息提醒
	 * 
	 * @param icon
	 * @param string
	 */
	public void showNotification(int icon, CharSequence string)
	{
		// The manager and the Notification object are created lazily, and the same Notification is
		// reused on later calls.
		if (mNotificationManager == null)
		{
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		if (mNotification == null)
		{
			mNotification = new Notification();
		}
		mNotification.icon = icon;
		mNotification.tickerText = string;
		mNotification.when = System.currentTimeMillis();

		// Tapping leads back to the caller's own class; FLAG_UPDATE_CURRENT reuses any matching
		// pending intent and updates its extras.
		Intent intent = new Intent(this, this.getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(this, string, string, contentIntent);
		// The notification is posted and then cancelled under the same id, NOTIFICATION_TOAST_ID.
		mNotificationManager.notify(NOTIFICATION_TOAST_ID, mNotification);
		mNotificationManager.cancel(NOTIFICATION_TOAST_ID);
	}

	/**
	 * 显示Toast <br>
	 * 
	 * 
	 * @param rString
	 * @param duration
	 */
	public void showToast(int rString, int duration)
	{
		// Cancelling the previous toast first means quick repeated calls show only the newest
		// message.
		if (mToast != null)
		{
			mToast.cancel();
		}
		mToast = Toast.makeText(this, rString, duration);
		mToast.show();
	}

	/**
	 * 显示Toast <br>
	 * 
	 * 
	 * @param rString
	 * @param duration
	 */
	public void showToast(String rString, int duration)
	{
		// Same as the resource-id version, but for literal text.
		if (mToast != null)
		{
			mToast.cancel();
		}
		mToast = Toast.makeText(this, rString, duration);
		mToast.show();
	}
}
