/*
 * Collects a phone-number username and a password typed twice, checks them in onClick, and
 * registers the account through UserAPI.fastRegister with both values encrypted by AESClientUtil.
 * A valid click shows the progress dialog and posts a message to RegistHandler, which sends the
 * request. mIsRegist becomes REGISTING there and goes back to NONE on a USER_REGIST reply or any
 * error, so extra clicks while a request is open send nothing. On a USER_REGIST success onResponse
 * opens MTMobileVerificationCodeActivity and passes the encrypted username and the plain username
 * and password under the KEY_ constants, which that screen reads back.
 */
package com.lanvara.poseidon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alpha.listener.OnResponseListener;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.api.UserAPI;
import com.lanvara.poseidon.api.pojo.PCBasePOJO;
import com.lanvara.poseidon.exception.GSResponseException;
import com.lanvara.poseidon.exception.GSResultCode;
import com.lanvara.poseidon.util.MTStringFilter;
import com.lanvara.poseidon.util.MTToastManager;
import com.ixrelor.moneytree.aes.AESClientUtil;

import java.util.Map;

public class MTRegisterActivity extends Activity implements View.OnClickListener,OnResponseListener{

    public static final String TAG = "MTRegisterActivity";

    /**
     * Intent extra keys shared with MTMobileVerificationCodeActivity, which reads KEY_JSON,
     * KEY_USERNAME and KEY_PASSWORD and passes the last two on to login.
     */
    public static final String KEY_JSON = "key_json";
    public static final String KEY_USERNAME = "key_username";
    public static final String KEY_PASSWORD = "key_password";
    public static final String KEY_AUTHTOKEN = "key_authtoken";

    private Button mRegistButton;
    private Button mBackButton;

    private EditText mUserNameEditText;
    private EditText mPasswordEditText1;
    private EditText mPasswordEditText2;
    private CheckBox mAgreeCheckBox;
    private TextView mTOSTextView;

    // 用户注册
    private UserAPI mUserAPI;
    private RegistHandler mRegistHandler;


    private ProgressDialog mProgressDialog;


    public static final int NONE = 0;
    public static final int REGISTING = 1;

    /**
     * Guards against duplicate registration: RegistHandler only sends when this is NONE.
     */
    private int mIsRegist = NONE;

    /**
     * Set in RegistHandler from the field text at send time: the encrypted username here and the
     * plain username and password below, all forwarded on success.
     */
    private String mAesUserName;

    private String mUserName;

    private String mPassword;

    /** 检查用户名、密码安全策略 */
    // 用户名最大长度
    public static final int USERNAME_LENGTH_MAX = 18;
    // 用户名最小长度
    public static final int USERNAME_LENGTH_MIN = 7;
    // 密码最小长度
    public static final int PASSWORD_LENGTH_MIN = 6;
    // 密码最大长度
    public static final int PASSWORD_LENGTH_MAX = 12;
    // 评论文字数最小值
    public static final int COMMENT_LENGTH_MIN = 2;
    // 评论文字数最大值

    public static final int FEEDBACK_TEXT_MAX_LENGTH = 140;

    /**
     * Result codes of checkUserNameLength and checkPassWordLength; onClick branches on them.
     */
    public static final int CHECK_OK = 0;
    public static final int CHECK_ERROR_LENGTH = 1;
    public static final int CHECK_ERROR_FORMAT = 2;

    public static final String EMPTY_STRING = "";

    public static final int EMPTY_MESSAGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.register);
	// The soft keyboard stays hidden when the screen opens.
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	setupViews();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    public void initLoadingDialog() {
	mProgressDialog = new ProgressDialog(this);
	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	mProgressDialog.setMessage(getString(R.string.string_alert_registing));
	mProgressDialog.setIndeterminate(false);
	// Not cancelable, so the spinner stays until onResponse dismisses it.
	mProgressDialog.setCancelable(false);
    }

    private void setupViews() {
        mUserAPI = new UserAPI();
        mRegistHandler = new RegistHandler();

        mUserNameEditText = (EditText) findViewById(R.id.register_et_userid);
        mPasswordEditText1 = (EditText) findViewById(R.id.register_et_password);
        mPasswordEditText2 = (EditText) findViewById(R.id.register_et_password2);
        mAgreeCheckBox = (CheckBox) findViewById(R.id.register_cb_agree_register);
        mTOSTextView = (TextView) findViewById(R.id.register_tv_tos);
        mTOSTextView.setOnClickListener(this);

        mRegistButton = (Button) findViewById(R.id.register_bt_register);
        mRegistButton.setOnClickListener(this);

        mBackButton = (Button) findViewById(R.id.register_bt_back);
        mBackButton.setOnClickListener(this);
        initLoadingDialog();

    }

    public void showLoadingDialog() {

	// Showing is skipped when the dialog is already visible, so RegistHandler's call after
	// onClick's does nothing.
	if (mProgressDialog != null && !mProgressDialog.isShowing()) {
	    mProgressDialog.show();
	}
    }

    @Override
    public void onClick(View v) {
	if (v == mRegistButton) {// 提交注册
	    final String userName = mUserNameEditText.getText().toString();
	    final String password1 = mPasswordEditText1.getText().toString();
	    final String password2 = mPasswordEditText2.getText().toString();

            // Checks run in order and only the first failure is reported: username, password
            // length, password format, empty fields, mismatch, then the terms box. A username
            // failing either length or format gets the same wrong-number dialog and is cleared.
            if (checkUserNameLength(userName) != CHECK_OK) {
                MTSimpleDialog.dialog(this,R.string.string_alert_wrong_phone_number);
                mUserNameEditText.setText("");
                mUserNameEditText.requestFocus();

            } else if (checkPassWordLength(password1) == CHECK_ERROR_LENGTH
                    || checkPassWordLength(password2) == CHECK_ERROR_LENGTH) {
                // Example: a 5-character password is below the minimum of 6, gives
                // CHECK_ERROR_LENGTH and this dialog; both password fields are cleared even if
                // only one was too short.
                MTSimpleDialog.dialog(this,R.string.string_alert_password_length);
                mPasswordEditText1.setText("");
                mPasswordEditText2.setText("");
                mPasswordEditText1.requestFocus();

            } else if (checkPassWordLength(password1) == CHECK_ERROR_FORMAT
                    || checkPassWordLength(password2) == CHECK_ERROR_FORMAT) {
                MTSimpleDialog.dialog(this,R.string.string_alert_password_format);
                mPasswordEditText1.setText("");
                mPasswordEditText2.setText("");
                mPasswordEditText1.requestFocus();
            } else if (userName.equals(EMPTY_STRING)) {
                MTSimpleDialog.dialog(this,R.string.string_alert_empty_phone_number);

            } else if (password1.equals(EMPTY_STRING) || password2.equals(EMPTY_STRING)) {
                MTSimpleDialog.dialog(this,R.string.string_alert_empty_password);

            } else if (!password1.equals(password2)) {
                // Passwords that pass length and format but differ clear both fields.
                MTSimpleDialog.dialog(this,R.string.string_alert_compare_passwords);
                mPasswordEditText1.setText("");
                mPasswordEditText2.setText("");
                mPasswordEditText1.requestFocus();

            } else if(!mAgreeCheckBox.isChecked()){
                Toast.makeText(getApplicationContext(),
                        R.string.string_toast_agree_tos, Toast.LENGTH_SHORT).show();
            }else {

                showLoadingDialog();
                // The request itself is sent in RegistHandler when this message is handled.
                mRegistHandler.sendEmptyMessage(EMPTY_MESSAGE);
            }

        }else if (v == mBackButton) {
            finish();
        }

    }

    /**
     * 检查用户名的长度和格式
     *
     * @return 0 for ok!; 1 for error；2 for don't meet the safety strategy!
     */
    public int checkUserNameLength(String userId) {

	// Accepts 7 to 18 characters inclusive; an 11-character number passes length and must then
	// pass MTStringFilter.checkUserNumberText, and an empty string gives CHECK_ERROR_LENGTH.
	final int length = userId.length();
	if (length < USERNAME_LENGTH_MIN || length > USERNAME_LENGTH_MAX) {
	    return CHECK_ERROR_LENGTH;

	} else if(!MTStringFilter.checkUserNumberText(userId)){
	    return CHECK_ERROR_FORMAT;
	}
	return CHECK_OK;
    }

    /**
     * 检查密码的长度和格式
     *
     * @return 0 for ok!; 1 for length error; 2 for format error
     */
    public int checkPassWordLength(String password) {
	final int length = password.length();

	// Accepts 6 to 12 characters inclusive; length is checked before format, so a 13-character
	// string returns CHECK_ERROR_LENGTH whatever its characters.
	if (length < PASSWORD_LENGTH_MIN || length > PASSWORD_LENGTH_MAX) {
	    return CHECK_ERROR_LENGTH;

	} else if(!MTStringFilter.checkPasswordText(password)){
	    return CHECK_ERROR_FORMAT;
	}
	return CHECK_OK;
    }

    @Override
    public void onResponse(Object response, String taskId, Map<String, Object> rawData) {
	try {
	    // The dialog is dismissed first so it closes on every path, success or error.
	    mProgressDialog.dismiss();
	    if (response == null) {
		// A null response becomes code NETWORK_ERROR, which shows the cannot-connect dialog below.
		throw new GSResponseException(GSResultCode.NETWORK_ERROR);
	    }

	    // 先行分析异常
	    final PCBasePOJO basePOJO = (PCBasePOJO) response;
	    basePOJO.filterException();

	    if (taskId.contains("USER_REGIST")) {

		// Clearing the flag lets the user register again later; this screen is not finished, so it
		// stays beneath the verification screen.
		mIsRegist = NONE;

		Intent intent = new Intent(this, MTMobileVerificationCodeActivity.class);
		intent.putExtra(KEY_JSON, mAesUserName);
		intent.putExtra(KEY_USERNAME,mUserName);
		intent.putExtra(KEY_PASSWORD,mPassword);

                startActivity(intent);
	    }
	} catch (GSResponseException e) {
	    switch (e.getCode()) {
	    case GSResultCode.NETWORK_ERROR:
		MTSimpleDialog.dialog(this, R.string.string_alert_can_not_connect_server);
		mIsRegist = NONE;
		break;

	    // An existing user clears the username field; every error branch also resets mIsRegist so
	    // the next click can send.
	    case GSResultCode.USER_EXSIT:// user exist
		MTSimpleDialog.dialog(this, R.string.string_alert_user_exist);
		mUserNameEditText.setText("");
		mUserNameEditText.requestFocus();
		mIsRegist = NONE;
		break;

	    default:
		mIsRegist = NONE;
		MTToastManager.showToast(this, e.getCode());
		break;
	    }
	}
    }

    @Override
    public boolean isListenerAvailable() {
        // Reports false once finish() has been called.
        return !isFinishing();
    }

    public class RegistHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
	    // Only a message that arrives while no request is open sends; later ones are ignored until
	    // onResponse resets mIsRegist.
	    if (mIsRegist == NONE) {
		mIsRegist = REGISTING;

		showLoadingDialog();

		// The fields are read again when the message is handled, and these values are the ones
		// stored and sent.
		final String username = mUserNameEditText.getText().toString();
		final String password = mPasswordEditText1.getText().toString();

		mUserName = username;
		mPassword = password;

		try {
		    // Both values are encrypted before sending; if encryption or the request throws, the
		    // stack trace is printed and nothing else happens here.
		    final String aesUserName = AESClientUtil.Encrypt(username);
		    final String aesPassword = AESClientUtil.Encrypt(password);

		    mAesUserName = aesUserName;

		     mUserAPI.fastRegister(MTRegisterActivity.this, aesUserName,aesPassword, "");

		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * ClickableSpan that forwards clicks to the listener given at construction.
     */
    public class IntentSpan extends ClickableSpan {
	private final View.OnClickListener listener;

	public IntentSpan(View.OnClickListener listener) {
	    this.listener = listener;
	}

	@Override
	public void onClick(View view) {
	    listener.onClick(view);
	}
    }
}
