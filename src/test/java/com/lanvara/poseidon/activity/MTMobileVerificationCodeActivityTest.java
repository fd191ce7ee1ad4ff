/*
 * Exercises MTMobileVerificationCodeActivity, which setUp opens for the registered user_0002. The
 * name goes in key_json encrypted, and the plain name and password go as extras, the same extras
 * the register screen is shown to pass. The four digit fields are filled through type, and the
 * send-again countdown is driven by advancing the main looper's clock. Results are read from
 * requests and user state recorded by the backend and from the activity the screen starts.
 */
package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixrelor.moneytree.aes.AESClientUtil;
import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MTMobileVerificationCodeActivityTest {

	/**
	 * The four one-digit fields in screen order. type fills them by index.
	 */
	private static final int[] FIELDS = { R.id.mobile_verification_et_num1, R.id.mobile_verification_et_num2,
			R.id.mobile_verification_et_num3, R.id.mobile_verification_et_num4 };
	private BackendStandIn mBackend;
	private MTMobileVerificationCodeActivity mScreen;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		mBackend = AppTestSupport.startBackend();
		AppTestSupport.register(mBackend, "user_0002", "abc123");
		// key_json carries the AES-encrypted user name, while the other two extras are plain text.
		Intent intent = new Intent().putExtra("key_json", AESClientUtil.Encrypt("user_0002"))
				.putExtra("key_username", "user_0002").putExtra("key_password", "abc123");
		mScreen = Robolectric.buildActivity(MTMobileVerificationCodeActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend(mBackend);
	}

	/**
	 * Puts one character of code into each field, then confirms. code needs at least four
	 * characters or substring throws, and any characters beyond four are ignored.
	 */
	private void type(String code) {
		for (int i = 0; i < FIELDS.length; i++) {
			((TextView) mScreen.findViewById(FIELDS[i])).setText(code.substring(i, i + 1));
		}
		mScreen.findViewById(R.id.mobile_verification_bt_confirm).performClick();
	}

	@Test
	public void focusMovesWithDigitsAndTheSendAgainButtonCountsDown() throws Exception {
		TextView first = (TextView) mScreen.findViewById(FIELDS[0]);
		TextView second = (TextView) mScreen.findViewById(FIELDS[1]);
		// Entering a digit moves focus to the next field, and clearing a field moves focus back to
		// the previous one.
		first.setText("1");
		assertTrue(second.isFocused());
		second.setText("2");
		second.setText("");
		assertTrue(first.isFocused());

		Button again = (Button) mScreen.findViewById(R.id.mobile_verification_bt_send_again);
		// The button starts disabled with 60 in its label. idleFor advances the main looper clock,
		// so after 30 seconds it reads 30, and after 60 it shows the bare label and is enabled.
		assertEquals("重新发送(60)", again.getText().toString());
		assertFalse(again.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新发送(30)", again.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新发送", again.getText().toString());
		assertTrue(again.isEnabled());

		again.performClick();
		// Clicking sends /user/sendcode with the encrypted user name and disables the button
		// again.
		AppTestSupport.waitFor(() -> mBackend.lastRequest("/user/sendcode") != null);
		assertFalse(again.isEnabled());
		assertEquals("user_0002", AESClientUtil.Decrypt(mBackend.lastRequest("/user/sendcode").get("userName").asText()));
	}

	@Test
	public void theSentCodePassesAndOpensLoginWhileAWrongOrEmptyOneDoesNot() {
		// Confirming with all four fields empty sends no validation request, checked after one
		// second of looper time.
		mScreen.findViewById(R.id.mobile_verification_bt_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(mBackend.lastRequest("/user/password/validatecode"));

		String code = mBackend.smsCode("user_0002");
		// Picks a code that is sure to differ from the sent one: 1111 when the real code is 0000,
		// otherwise 0000.
		type(code.equals("0000") ? "1111" : "0000");
		// the sending progress dialog shows first; the error dialog follows the reply
		final String error = mScreen.getString(R.string.string_alert_varification_code_error);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

		type(code);
		// The right code finishes the screen and opens MTLoginActivity with the name and password.
		// The user's status becomes 2 both at the backend and in MTUserLoginInfo.
		AppTestSupport.waitFor(() -> mScreen.isFinishing());
		Intent login = shadowOf(mScreen).getNextStartedActivity();
		assertEquals(MTLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("user_0002", login.getStringExtra("key_username"));
		assertEquals("abc123", login.getStringExtra("key_password"));
		assertEquals(2, mBackend.user("user_0002").status);
		assertEquals(2, MTUserLoginInfo.getInstance(mScreen).getUserStatus(RuntimeEnvironment.getApplication()));
	}
}
