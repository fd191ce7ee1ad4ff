/*
 * Drives MTRegisterActivity's form. fill sets the name, both passwords and the agreement box, then
 * clicks register. Results are read from the showing alert dialog, the toast, the users the
 * backend holds and the activity started next. Validation runs in a fixed order, so each case in
 * the rule test breaks exactly one rule while passing all the rules before it.
 */
package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixrelor.moneytree.aes.AESClientUtil;
import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MTRegisterActivityTest {

	private BackendStandIn mBackend;
	/**
	 * setUp builds this without a backend. The test that needs one builds it again after starting
	 * the backend.
	 */
	private MTRegisterActivity mRegister;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		mRegister = Robolectric.buildActivity(MTRegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend(mBackend);
	}

	private void fill(String name, String password1, String password2, boolean agree) {
		((TextView) mRegister.findViewById(R.id.register_et_userid)).setText(name);
		((TextView) mRegister.findViewById(R.id.register_et_password)).setText(password1);
		((TextView) mRegister.findViewById(R.id.register_et_password2)).setText(password2);
		((CheckBox) mRegister.findViewById(R.id.register_cb_agree_register)).setChecked(agree);
		mRegister.findViewById(R.id.register_bt_register).performClick();
	}

	/**
	 * A dismissed dialog counts as none, as does a ProgressDialog, so after expectDialog dismisses
	 * a dialog the next check starts clean.
	 */
	private String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Asserts the message and then dismisses the dialog, so a later assertNull or wait is not
	 * satisfied by this one.
	 */
	private void expectDialog(int message) {
		assertEquals(mRegister.getString(message), dialog());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void eachRuleShowsItsDialogInOrder() {
		// "user" and "user-0001" fail the name rule. "abc12" has five characters and fails on
		// length. "abc 12" in the second field fails on format. "abc124" differs from the first
		// password and fails the comparison.
		fill("user", "abc123", "abc123", true);
		expectDialog(R.string.string_alert_wrong_phone_number);
		fill("user-0001", "abc123", "abc123", true);
		expectDialog(R.string.string_alert_wrong_phone_number);
		fill("user_0001", "abc12", "abc123", true);
		expectDialog(R.string.string_alert_password_length);
		fill("user_0001", "abc123", "abc 12", true);
		expectDialog(R.string.string_alert_password_format);
		fill("user_0001", "abc123", "abc124", true);
		expectDialog(R.string.string_alert_compare_passwords);
		// With every field valid but the box unchecked, no dialog shows and a toast asks for
		// agreement instead.
		fill("user_0001", "abc123", "abc123", false);
		assertNull(dialog());
		assertEquals(mRegister.getString(R.string.string_toast_agree_tos), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGoodFormRegistersAndOpensTheCodeScreenAndAKnownNameIsRefused() throws Exception {
		mBackend = AppTestSupport.startBackend();
		mRegister = Robolectric.buildActivity(MTRegisterActivity.class).setup().get();
		fill("user_0001", "abc123", "abc123", true);
		// The backend must hold the new user with its password before the code screen is checked.
		AppTestSupport.waitFor(() -> mBackend.user("user_0001") != null);
		assertEquals("abc123", mBackend.user("user_0001").password);
		AppTestSupport.waitFor(() -> shadowOf(mRegister).peekNextStartedActivity() != null);
		// The code screen receives the name encrypted in key_json, plus the plain name and
		// password.
		Intent code = shadowOf(mRegister).getNextStartedActivity();
		assertEquals(MTMobileVerificationCodeActivity.class.getName(), code.getComponent().getClassName());
		assertEquals("user_0001", AESClientUtil.Decrypt(code.getStringExtra("key_json")));
		assertEquals("user_0001", code.getStringExtra("key_username"));
		assertEquals("abc123", code.getStringExtra("key_password"));

		// Registering the same name again shows the user-exists dialog and empties the name field.
		fill("user_0001", "abc123", "abc123", true);
		AppTestSupport.waitFor(() -> dialog() != null);
		expectDialog(R.string.string_alert_user_exist);
		assertEquals("", ((TextView) mRegister.findViewById(R.id.register_et_userid)).getText().toString());
	}

	@Test
	public void withoutBackendTheCannotConnectDialogShows() {
		// With no backend the request fails and the cannot-connect dialog shows.
		fill("user_0001", "abc123", "abc123", true);
		AppTestSupport.waitFor(() -> dialog() != null);
		expectDialog(R.string.string_alert_can_not_connect_server);
	}
}
