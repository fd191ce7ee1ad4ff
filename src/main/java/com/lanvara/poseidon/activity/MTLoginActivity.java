/*
 * Shows a login form, checks the typed username and password, and signs the user in through
 * UserAPI. A valid login click posts a message to LoginHandler, which encrypts both values and
 * calls UserAPI.login with this activity as the response listener. onResponse then turns the
 * returned token into a client token, saves it and the username in the app's shared preferences
 * and MTUserLoginInfo, and closes the screen. mIsLogined moves from UNLOGIN to LOGINING when a
 * request starts, to LOGINED on success and back to UNLOGIN on a handled failure, so a second
 * click while it is LOGINING sends nothing.
 */
package com.lanvara.poseidon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.alpha.listener.OnResponseListener;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.api.UserAPI;
import com.lanvara.poseidon.api.pojo.PCBasePOJO;
import com.lanvara.poseidon.api.pojo.UserPOJO;
import com.lanvara.poseidon.exception.GSResponseException;
import com.lanvara.poseidon.exception.GSResultCode;
import com.lanvara.poseidon.util.MTStringFilter;
import com.lanvara.poseidon.util.MTToastManager;
import com.ixrelor.moneytree.aes.AESClientUtil;
import com.ixrelor.moneytree.aes.AESUtil;
import com.ixrelor.moneytree.aes.TokenUtil;
import com.ixrelor.moneytree.user.MTUserLoginInfo;

import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MTLoginActivity extends Activity implements OnClickListener,
		OnEditorActionListener, OnFocusChangeListener, OnResponseListener {

	public static final String TAG = "MTLoginActivity";

	private Context mSelf = MTLoginActivity.this;

	public static final boolean D = true;

	/**
	 * These are the result codes of checkUserNameLength and checkPassWordLength. onClick tells
	 * length from format only for the password.
	 */
	public static final int CHECK_OK = 0;
	public static final int CHECK_ERROR_LENGTH = 1;
	public static final int CHECK_ERROR_FORMAT = 2;

	public static final String EMPTY_STRING = "";
	public static final int EMPTY_MESSAGE = 0;

	public static final int FEEDBACK_TEXT_MAX_LENGTH = 140;// 意见的最大长度
	public static final int COMMENT_LENGTH_MIN = 2;

	/**
	 * Both bounds are inclusive, so a 7-character username passes the length test and a
	 * 6-character one fails it.
	 */
	public static final int USERNAME_LENGTH_MAX = 18;
	public static final int USERNAME_LENGTH_MIN = 7;
	public static final int PASSWORD_LENGTH_MAX = 12;
	public static final int PASSWORD_LENGTH_MIN = 6;

	/**
	 * KEY_USERNAME and KEY_PASSWORD are read as intent extras in getIntentData; KEY_USERNAME and
	 * KEY_AUTHTOKEN are also the shared-preference keys written after a successful login.
	 */
	public static final String KEY_USERNAME = "key_username";
	public static final String KEY_PASSWORD = "key_password";
	public static final String KEY_AUTHTOKEN = "key_authtoken";

	private Button mRegisterButton, mLoginButton;
	private EditText mUserNameEditText, mPasswordEditText;
	private ImageView mLoginLogo;
	private View mFindPasswordButton;

	private ProgressDialog mProgressDialog;
	private LoginHandler mLoginHandler;
	private SharedPreferences mPreferences;

	public static final int UNLOGIN = 0;
	public static final int LOGINING = 1;
	public static final int LOGINED = 2;

	private int mIsLogined = UNLOGIN;

	public MTUserLoginInfo mUserInfo;
	private UserAPI mUserAPI;
	private Editor mEditor;

	/**
	 * The handler acts only while mIsLogined is UNLOGIN and sets LOGINING before sending the
	 * request. Queued messages after the first are therefore ignored until onResponse sets the
	 * state back. The field values are read when the message is handled, not when login() posts
	 * it.
	 */
	public class LoginHandler extends Handler {
		public void handleMessage(Message msg) {
			if (mIsLogined == UNLOGIN) {
				mIsLogined = LOGINING;
				showLoadingDialog();
				String name = mUserNameEditText.getText().toString();
				String psw = mPasswordEditText.getText().toString();

				TelephonyManager telephonyManager = ((TelephonyManager) MTLoginActivity.this
						.getSystemService(TELEPHONY_SERVICE));
				String androidId = telephonyManager.getDeviceId();
				// When the telephony device id is null or empty, the ANDROID_ID system setting is
				// sent instead.
				if (androidId == null || androidId.equals("")) {
					androidId = Settings.System.getString(
							MTLoginActivity.this.getContentResolver(),
							Settings.System.ANDROID_ID);
				}
				Log.d("", "name=" + name);

				try {
					name = AESClientUtil.Encrypt(name);
					psw = AESClientUtil.Encrypt(psw);

					mUserAPI.login(MTLoginActivity.this, name, psw, androidId,
							Build.MODEL, "Android", Build.VERSION.SDK, "");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	private String mUserName, mPassword;

	private MTUserLoginInfo mUserLoginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// The enter transition is set before super.onCreate so it applies to this activity's
		// opening.
		overridePendingTransition(R.anim.come_from_bottom, R.anim.hold);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// makeInstance runs before getInstance so that the shared login info exists when it is
		// first fetched.
		MTUserLoginInfo.makeInstance(this);
		mUserInfo = MTUserLoginInfo.getInstance(this);

		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// setupViews must run before ifLogin, because ifLogin reads mUserLoginInfo and
		// mPreferences, which are created there.
		setupViews();

		ifLogin();

	}

	/**
	 * When no user is logged in, the saved username is put back into its field. Focus goes to the
	 * username field if nothing was saved and to the password field otherwise.
	 */
	private void ifLogin() {

		boolean isLogin = mUserLoginInfo.isLogined(mSelf);
		if (!isLogin) {
			String spUserName = mPreferences.getString(KEY_USERNAME, null);
			mUserNameEditText.setText(spUserName);
			if (spUserName == null || spUserName.equals("")) {
				mUserNameEditText.setFocusable(true);
				mUserNameEditText.setFocusableInTouchMode(true);
				mUserNameEditText.requestFocusFromTouch();
				mUserNameEditText.requestFocus();
			} else {
				mPasswordEditText.setFocusable(true);
				mPasswordEditText.setFocusableInTouchMode(true);
				mPasswordEditText.requestFocusFromTouch();
				mPasswordEditText.requestFocus();
			}
			// show the soft keyboard once the view has settled; the timer's thread ends after it
			final Timer timer = new Timer();
			// The 500 ms delay lets the focus request take effect before the keyboard is toggled.
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) MTLoginActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					timer.cancel();
				}
			}, 500);

		}
	}

	/**
	 * Get data from intent, and store them in String</br>
	 */
	private void getIntentData() {
		// If the extras are absent, both fields become null, and fillData then leaves the text
		// fields unchanged.
		Intent intent = getIntent();
		mUserName = intent.getStringExtra(KEY_USERNAME);
		mPassword = intent.getStringExtra(KEY_PASSWORD);
	}

	private void setupViews() {
		mUserAPI = new UserAPI();
		mUserLoginInfo = MTUserLoginInfo.getInstance(this);
		mLoginHandler = new LoginHandler();
		mPreferences = getSharedPreferences(getPackageName(),
				Activity.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		mLoginLogo = (ImageView) findViewById(R.id.login_logo);
		mUserNameEditText = (EditText) findViewById(R.id.login_et_userid);
		mPasswordEditText = (EditText) findViewById(R.id.login_et_password);

		mUserNameEditText.setOnEditorActionListener(this);
		mPasswordEditText.setOnEditorActionListener(this);
		mUserNameEditText.setOnFocusChangeListener(this);
		mPasswordEditText.setOnFocusChangeListener(this);

		mLoginButton = (Button) findViewById(R.id.login_bt_login);
		mLoginButton.setOnClickListener(this);

		mRegisterButton = (Button) findViewById(R.id.login_bt_no_account);
		mRegisterButton.setOnClickListener(this);

		mFindPasswordButton = findViewById(R.id.login_bt_forget_password);
		mFindPasswordButton.setOnClickListener(this);
		initLoadingDialog();
	}

	private void fillData() {

		// Both fields are overwritten as soon as either extra is non-empty. If only a username is
		// passed, the password field is also set from its null extra.
		if ((mUserName != null && !mUserName.equals(""))
				|| (mPassword != null && !mPassword.equals(""))) {
			mUserNameEditText.setText(mUserName);
			mPasswordEditText.setText(mPassword);
		}
	}

	public void initLoadingDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.string_alert_logining));
		mProgressDialog.setIndeterminate(false);
		// The dialog cannot be cancelled, so it stays up until onResponse dismisses it.
		mProgressDialog.setCancelable(false);
	}

	public int checkUserNameLength(String username) {

		// Length is checked before format. For example, "123456" has 6 characters and returns
		// CHECK_ERROR_LENGTH without MTStringFilter being called.
		if ((username.length() >= USERNAME_LENGTH_MIN)
				&& (username.length() <= USERNAME_LENGTH_MAX)) {
			if (MTStringFilter.checkUserNumberText(username)) {
				return CHECK_OK;
			} else {
				return CHECK_ERROR_FORMAT;
			}

		} else {
			return CHECK_ERROR_LENGTH;
		}
	}

	public int checkPassWordLength(String password) {
		// This follows the same order as the username check: a 13-character password is
		// CHECK_ERROR_LENGTH before its characters are looked at.
		int passwordLength = password.length();
		if ((passwordLength >= PASSWORD_LENGTH_MIN)
				&& (passwordLength <= PASSWORD_LENGTH_MAX)) {
			if (MTStringFilter.checkPasswordText(password)) {
				return CHECK_OK;
			} else {
				return CHECK_ERROR_FORMAT;
			}

		} else {
			return CHECK_ERROR_LENGTH;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == mLoginButton) {
			String name = mUserNameEditText.getText().toString();
			String psw = mPasswordEditText.getText().toString();

			// Any username failure, whether length or format, gives the same phone-number alert.
			// The password is checked only after the username passes.
			if (checkUserNameLength(name) != CHECK_OK) {
				MTSimpleDialog.dialog(MTLoginActivity.this,
						R.string.string_alert_wrong_phone_number);
			} else if (checkPassWordLength(psw) == CHECK_ERROR_LENGTH) {
				MTSimpleDialog.dialog(MTLoginActivity.this,
						R.string.string_alert_password_length);

			} else if (checkPassWordLength(psw) == CHECK_ERROR_FORMAT) {
				MTSimpleDialog.dialog(MTLoginActivity.this,
						R.string.string_alert_password_format);

			} else {
				// The keyboard is hidden before the request starts, so it is not over the loading
				// dialog.
				hideKeyboard();
				login();
			}
		} else if (v == mRegisterButton) {
			Intent intent = new Intent(this, MTRegisterActivity.class);
			startActivity(intent);
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Each lookup is null-checked because there may be no focused view or window token.
			View view = getCurrentFocus();
			if (view != null) {
				IBinder binder = view.getApplicationWindowToken();
				if (binder != null) {
					imm.hideSoftInputFromWindow(binder,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	public void showLoadingDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void login() {
		// A message is posted only when the stored login info says no one is logged in.
		// LoginHandler then applies its own mIsLogined check.
		if (mUserLoginInfo != null && !mUserLoginInfo.isLogined(this)) {
			mLoginHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// A user who is already logged in gets a toast and the activity finishes. The intent data
		// is still read and filled in afterwards, because finish() does not return early.
		if (mUserLoginInfo.isLogined(this)) {
			Toast.makeText(mSelf, "已经登录，无须重复登录", Toast.LENGTH_SHORT).show();
			finish();
		}
		getIntentData();
		fillData();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean isListenerAvailable() {
		return true;
	}

	@Override
	public void onResponse(Object response, String task,
			Map<String, Object> extraData) {

		// The dialog is dismissed first so it closes on every path, including failures. A
		// GSResponseException thrown anywhere in this try reaches the outer catch.
		try {
			mProgressDialog.dismiss();
			if (response == null) {
				// A null response is turned into code NETWORK_ERROR, which the catch below reports
				// as a server connection failure.
				throw new GSResponseException(GSResultCode.NETWORK_ERROR);
			}

			PCBasePOJO pcBasePOJO = (PCBasePOJO) response;
			pcBasePOJO.filterException();

			// Only responses whose task name contains USER_LOGIN are processed; others are ignored
			// after the dialog closes.
			if (task.contains("USER_LOGIN")) {

				UserPOJO userPOJO = (UserPOJO) pcBasePOJO;

				// The username and password are read from the fields when the response arrives,
				// not taken from what was sent.
				String username = mUserNameEditText.getText().toString();
				String password = mPasswordEditText.getText().toString();

				try {
					// The server token is decrypted and the auth token is taken out of it. It is
					// then combined with the current time in milliseconds and re-encrypted with
					// the client key before it is saved under KEY_AUTHTOKEN.
					String decryptedToken = AESUtil.Decrypt(userPOJO.getAuthToken());
					String authToken = TokenUtil.getAuthTokenAndFromServer(decryptedToken);
					String clienttime = String.valueOf(Calendar.getInstance()
							.getTimeInMillis());
					authToken = TokenUtil.generateClientTransAuthToken(
							authToken, clienttime);
					authToken = AESClientUtil.Encrypt(authToken);

					// These puts are written only by the commit below. If anything before it
					// throws, nothing is saved, and the inner catch reports the failed login and
					// lets the next attempt through.
					mEditor.putString(KEY_USERNAME, username);
					mEditor.putString(KEY_AUTHTOKEN, authToken);
					mUserInfo.setUserName(username);
					mUserInfo.setPassWord(password);
					int userstatus = userPOJO.getUserStatusID();
					int level = userPOJO.getUserLv();
					String type = userPOJO.getUserTypeName();
					String exp = userPOJO.getExpPurDate();
					mUserInfo.setUserStatus(userstatus, this);
					mUserInfo.setUserLv(level, this);
					mUserInfo.setUserType(type, this);
					mUserInfo.setExpPurDate(exp, this);
					mEditor.commit();
					mIsLogined = LOGINED;
					Toast.makeText(MTLoginActivity.this,
							R.string.string_toast_login_success,
							Toast.LENGTH_SHORT).show();

					finish();

				} catch (Exception e) {
					e.printStackTrace();
					MTToastManager.showToast(this, getText(R.string.string_toast_login_failed)
							.toString());
					mIsLogined = UNLOGIN;
				}

			}
		} catch (GSResponseException e) {
			int code = e.getCode();
			switch (code) {
			case GSResultCode.NETWORK_ERROR: {
				String error = getText(R.string.string_toast_login_failed)
						.toString();
				MTToastManager.showToast(this, error);
				mPasswordEditText.setText("");

				mIsLogined = UNLOGIN;
				MTSimpleDialog.dialog(this, R.string.string_alert_can_not_connect_server);
				break;
			}
			
			default:
			{
				// Any other result code is shown as a toast. The password is cleared and the state
				// is reset so that the user can try again.
				MTToastManager.showToast(this, code);
				mPasswordEditText.setText("");

				mIsLogined = UNLOGIN;
				break;
			}
			}
		}

	}

	/**
	 * Every finish, including those from onResume and onResponse, plays the slide-down exit
	 * animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.move_to_bottom);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// An editor action in the username field moves focus to the password field. In the
		// password field, only an IME_NULL action whose key event is ACTION_UP triggers the login
		// click. The && stops event from being read for other action ids. Returning true consumes
		// every editor action from both fields.
		if (v == mUserNameEditText) {
			mPasswordEditText.requestFocus();
		} else if (actionId == EditorInfo.IME_NULL
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mLoginButton.performClick();
		}
		return true;
	}

}
