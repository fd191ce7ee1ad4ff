/*
 * Takes the verification code a newly registered user types across four text fields, sends it with
 * UserAPI, and on success opens the login screen with the username and password received from
 * MTRegisterActivity. Text watchers, key listeners and a shared touch listener move focus between
 * the fields and clear them, so typing moves forward and deleting steps back. TimeHandler runs a
 * one-second countdown on its own message queue that keeps the resend button disabled; onResume
 * starts it and onPause removes its queued messages. Server replies arrive in onResponse, which
 * hides the loading dialog that onClick showed before sending.
 */
package com.lanvara.poseidon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvara.poseidon.R;
import com.lanvara.poseidon.api.UserAPI;
import com.lanvara.poseidon.api.pojo.PCBasePOJO;
import com.lanvara.poseidon.exception.GSResponseException;
import com.lanvara.poseidon.exception.GSResultCode;
import com.lanvara.poseidon.util.MTStringFilter;
import com.lanvara.poseidon.util.MTToastManager;
import com.ixrelor.moneytree.aes.AESClientUtil;

import java.util.Map;

public class MTMobileVerificationCodeActivity extends MTActivity implements
		View.OnClickListener,View.OnTouchListener {
	private final String TAG = "MobileVerificationCodeActivity";
	private final boolean D = true;

	private Button mConfirmButton;
	private Button mSendAgainButton;
	private EditText mCodeEditText1;
	private EditText mCodeEditText2;
	private EditText mCodeEditText3;
	private EditText mCodeEditText4;
	// 验证码验证
	private UserAPI mUserAPI;

	/**
	 * Plain username from the register screen; confirm encrypts it again on each click, and on
	 * success it is forwarded to the login screen along with mPassword.
	 */
	private String mUserName;

	/**
	 * Encrypted username passed in under KEY_JSON; resend sends it as it is, and if it is missing
	 * or empty, resend goes back to registration instead.
	 */
	private String mAesUserName;

	private TimeHandler mTimeHandler;
	private OnEditTouchListener mEditTouchListener;

	private String mPassword;

	/**
	 * Always true here, even while the activity is finishing.
	 */
	@Override
	public boolean isListenerAvailable() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_verification);

		getIntentData();
		setupViews();
	}

	private void getIntentData() {
		Intent data = getIntent();
		mAesUserName = data.getStringExtra(MTRegisterActivity.KEY_JSON);
		mUserName = data.getStringExtra(MTRegisterActivity.KEY_USERNAME);
		mPassword = data.getStringExtra(MTRegisterActivity.KEY_PASSWORD);
	}

	@Override
	public void initLoadingDialog() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// ACTION_INIT resets the count to 60 rather than continuing, so each return to the screen
		// disables resend for a fresh cycle.
		mTimeHandler.sendEmptyMessage(TimeHandler.ACTION_INIT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// the countdown stops here and onResume starts it again
		mTimeHandler.removeAllAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setupViews() {

		// The handler and the touch listener are built before any view wiring because the
		// listeners set up below use them.
		mUserAPI = new UserAPI();
		mTimeHandler = new TimeHandler();
		mEditTouchListener = new OnEditTouchListener();

		mConfirmButton = (Button) findViewById(R.id.mobile_verification_bt_confirm);
		mConfirmButton.setOnClickListener(this);

		mSendAgainButton = (Button) findViewById(R.id.mobile_verification_bt_send_again);
		mSendAgainButton.setOnClickListener(this);

		mCodeEditText1 = (EditText) findViewById(R.id.mobile_verification_et_num1);
		mCodeEditText1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// before 0 and count 1 means one character was added, so focus moves to the next
				// field; the first field has no earlier field, so it has no backward branch.
				if (before == 0 && count == 1) {
					mCodeEditText2.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mCodeEditText1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// On DEL key-down the field is cleared; returning false lets the key event
					// continue to its default handling.
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						mCodeEditText1.setText("");
					}
				}
				return false;
			}
		});
		mCodeEditText1.setOnTouchListener(mEditTouchListener);

		mCodeEditText2 = (EditText) findViewById(R.id.mobile_verification_et_num2);
		mCodeEditText2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (before == 0 && count == 1) {
					mCodeEditText3.requestFocus();

				} else if (before == 1 && count == 0) {
					mCodeEditText1.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mCodeEditText2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Clearing and stepping focus back means repeated DEL presses walk from the
					// last field toward the first.
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						mCodeEditText2.setText("");
						mCodeEditText1.requestFocus();
					}
				}
				return false;
			}
		});
		mCodeEditText2.setOnTouchListener(mEditTouchListener);

		mCodeEditText3 = (EditText) findViewById(R.id.mobile_verification_et_num3);
		mCodeEditText3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (before == 0 && count == 1) {
					mCodeEditText4.requestFocus();
				} else if (before == 1 && count == 0) {
					mCodeEditText2.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mCodeEditText3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						mCodeEditText3.setText("");
						mCodeEditText2.requestFocus();
					}
				}
				return false;
			}
		});
		mCodeEditText3.setOnTouchListener(mEditTouchListener);

		mCodeEditText4 = (EditText) findViewById(R.id.mobile_verification_et_num4);
		mCodeEditText4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The last field only moves backward; a character typed here leaves focus where it
				// is.
				if (before == 1 && count == 0) {
					mCodeEditText3.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mCodeEditText4.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						mCodeEditText4.setText("");
						mCodeEditText3.requestFocus();
					}
				}
				return false;
			}
		});
		mCodeEditText4.setOnTouchListener(mEditTouchListener);
	}

	@Override
	public void onResponse(Object response, String taskId,
			Map<String, Object> rawData) {
		try {
			hideLoadingDialog();

			if (response == null) {
				// A null response is turned into code NETWORK_ERROR, so it takes the same error
				// path as a failed request instead of failing on the cast.
				throw new GSResponseException(GSResultCode.NETWORK_ERROR);
			}
			// 先行分析异常
			PCBasePOJO basePOJO = (PCBasePOJO) response;
			// Any GSResponseException raised from here on, including one from filterException,
			// lands in the catch block, where its code picks a dialog or a toast.
			basePOJO.filterException();

			// Only a USER_VALIDATE_CODE reply acts: the login screen starts with the username and
			// password as extras and FLAG_ACTIVITY_CLEAR_TOP, and this screen finishes.
			if (taskId.contains("USER_VALIDATE_CODE")) {
				Toast.makeText(getApplicationContext(),
						R.string.string_toast_varification_ok, Toast.LENGTH_SHORT).show();

				Intent intent = new Intent(this, MTLoginActivity.class);
				intent.putExtra(MTRegisterActivity.KEY_USERNAME, mUserName);
				intent.putExtra(MTRegisterActivity.KEY_PASSWORD, mPassword);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mUserInfo.setUserStatus(2, this);
				startActivity(intent);
				finish();
			}
		} catch (GSResponseException e) {
			int errorCode = e.getCode();

			switch (errorCode) {
			// Only a wrong code gets a modal dialog; NETWORK_ERROR and every other code go to
			// MTToastManager with the numeric code.
			case GSResultCode.USER_VARIFICATION_ERROR:// error varification code
				MTSimpleDialog.dialog(this,
						R.string.string_alert_varification_code_error);
				break;
			case GSResultCode.NETWORK_ERROR:
				MTToastManager
						.showToast(this, errorCode);
				break;
			default:
				MTToastManager.showToast(this, errorCode);
				break;
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mConfirmButton) {
			// Only CHECK_OK submits. An empty or rejected field makes the click do nothing, with no
			// message.
			if (checkCodeFormat() == CHECK_OK) {
				showLoadingDialog();

				final String code1 = mCodeEditText1.getText().toString();
				final String code2 = mCodeEditText2.getText().toString();
				final String code3 = mCodeEditText3.getText().toString();
				final String code4 = mCodeEditText4.getText().toString();

				// The field texts are joined in field order; for example 1, 2, 3 and 4 become
				// "1234".
				String codeText = code1 + code2 + code3 + code4;
				try { 
					// The username is encrypted here from the plain value rather than taken from
					// mAesUserName; if encryption or the call throws, the loading dialog is hidden
					// and no message is shown.
					String aesUserName = AESClientUtil.Encrypt(mUserName);
					mUserAPI.validatacode(this, aesUserName, codeText, "");
				} catch (Exception e) {
					hideLoadingDialog();
				}
			}
		} else if (v == mSendAgainButton) {
			// Resend needs the encrypted username from the intent; the countdown restarts at 60
			// right after the request is sent.
			if (mAesUserName != null && !mAesUserName.equals("")) {
				showLoadingDialog();
				mUserAPI.sendCode(this, mAesUserName, "");
				mTimeHandler.sendEmptyMessage(TimeHandler.ACTION_INIT);
			} else {
				finish();
				startActivity(new Intent(this, MTRegisterActivity.class));
			}
		}
	}

	/**
	 * Returns CHECK_OK when all four fields are filled and pass checkPasswordText. Returns
	 * CHECK_ERROR_LENGTH if any field is empty and CHECK_ERROR_FORMAT if any field fails the
	 * filter.
	 */
	private int checkCodeFormat() {

		final String code1 = mCodeEditText1.getText().toString();
		final String code2 = mCodeEditText2.getText().toString();
		final String code3 = mCodeEditText3.getText().toString();
		final String code4 = mCodeEditText4.getText().toString();

		// Emptiness is checked before the filter, so a set of fields with one empty field returns
		// CHECK_ERROR_LENGTH even if another field would fail the filter.
		if (code1.equals("") || code2.equals("") || code3.equals("")
				|| code4.equals("")) {
			return CHECK_ERROR_LENGTH;
		}

		if (!MTStringFilter.checkPasswordText(code1)
				|| !MTStringFilter.checkPasswordText(code2)
				|| !MTStringFilter.checkPasswordText(code3)
				|| !MTStringFilter.checkPasswordText(code4)) {
			return CHECK_ERROR_FORMAT;
		}
		return CHECK_OK;
	}

	/**
	 * Countdown driven by messages the handler sends to itself: ACTION_INIT sets mCount to 60,
	 * each ACTION_COUNT_DOWN shows the count, decrements it and reposts after ONE_SECOND, and when
	 * the count reaches 0 ACTION_COUNT_DOWN_END re-enables the button. Trace: 60 shows at once, 59
	 * after one second, and so on down to 1 after 59 seconds, when the decrement hits 0 and END is
	 * sent with no delay.
	 */
	public class TimeHandler extends Handler {

		public final static int ACTION_INIT = 0;
		public final static int ACTION_COUNT_DOWN = 1;
		public final static int ACTION_COUNT_DOWN_END = 2;

		private final int ONE_SECOND = 1000;
		private final int MINUTE = 60;

		/**
		 * Seconds left; it is only changed inside handleMessage.
		 */
		private int mCount;

		@Override
		public void handleMessage(Message msg) {

			int action = msg.what;

			switch (action) {
			case ACTION_INIT:
				mCount = MINUTE;
				this.sendEmptyMessage(ACTION_COUNT_DOWN);
				break;
			case ACTION_COUNT_DOWN:
				setSendAgainButton(mCount);
				mCount--;
				if (mCount == 0) {
					this.sendEmptyMessage(ACTION_COUNT_DOWN_END);
				} else {
					this.sendEmptyMessageDelayed(ACTION_COUNT_DOWN, ONE_SECOND);
				}
				break;
			case ACTION_COUNT_DOWN_END:
				setSendAgainButton(mCount);
				// Removing the queue after END drops any countdown message still pending.
				removeAllAction();
				break;
			default:
				break;
			}
		}

		/**
		 * Drops every queued message of the three kinds; onPause and ACTION_COUNT_DOWN_END both
		 * use it to stop the countdown.
		 */
		private void removeAllAction() {
			this.removeMessages(ACTION_INIT);
			this.removeMessages(ACTION_COUNT_DOWN);
			this.removeMessages(ACTION_COUNT_DOWN_END);
		}

		/**
		 * A positive count shows the label with the count in parentheses, for example "(42)"
		 * appended, disables the button and sets a fixed ARGB text color; zero restores the plain
		 * label, enables the button and sets white; a negative count changes nothing.
		 */
		private void setSendAgainButton(int timeCount) {
			if (mSendAgainButton != null) {
				if (timeCount > 0) {
					String str = getText(
							R.string.string_bt_send_again).toString()
							+ "(" + timeCount + ")";

					mSendAgainButton.setText(str);
					mSendAgainButton.setEnabled(false);
					mSendAgainButton.setTextColor(Color
							.argb(255, 189, 189, 189));
				} else if (timeCount == 0) {
					String text = getString(R.string.string_bt_send_again);
					mSendAgainButton.setText(text);
					mSendAgainButton.setEnabled(true);
					mSendAgainButton.setTextColor(Color.WHITE);
				}
			}
		}
	}

	/**
	 * Clears an EditText when the user taps it without the finger moving more than OFFSET_X or
	 * OFFSET_Y pixels from where the touch began; a drag keeps the text. Returning false lets the
	 * EditText still run its own touch handling for focus and cursor.
	 */
	private class OnEditTouchListener implements View.OnTouchListener{

		private final static int OFFSET_X = 10;
		private final static int OFFSET_Y = 10;
		
		private float mTouchDownX;
		private float mTouchDownY;
		
		private boolean mIsSkew;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int action = event.getAction();
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mTouchDownX = event.getX();
				mTouchDownY = event.getY();
				
				mIsSkew = false;
				break;
			case MotionEvent.ACTION_UP:
				if(!mIsSkew){
					EditText editText = (EditText)v;
					editText.setText("");
				}
				break;
			default:
				// Every action other than DOWN and UP, such as a move, is compared with the down
				// position. Example: down at (5, 5) and a move to (18, 7) give offsetX 13, which
				// is over 10, so UP leaves the text.
				float curX = event.getX();
				float curY = event.getY();
				
				isSkew(curX,curY);
				break;
			}
			
			return false;
		}

		private void isSkew(float curX, float curY) {
		
			// The casts truncate, so a move of 10.9 pixels counts as 10 and does not mark a drag.
			int offsetX = (int) Math.abs(curX-mTouchDownX);
			int offsetY = (int) Math.abs(curY-mTouchDownY);
			
			if(offsetX > OFFSET_X || offsetY >OFFSET_Y){
				mIsSkew = true;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v instanceof EditText){
			
		}
		return false;
	}
	
	@Override
	public void finish() {
		super.finish();
		
		overridePendingTransition(R.anim.come_from_left, R.anim.move_to_right);
	}
}
