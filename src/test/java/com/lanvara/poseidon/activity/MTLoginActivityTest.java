/*
 * Drives MTLoginActivity under Robolectric through its form. login fills both fields and clicks
 * the button, and each test then reads the outcome from the latest alert dialog, toast,
 * notification text, shared preferences or MTUserLoginInfo. Every test starts from
 * AppTestSupport.freshProcess. Tests that need a server either start one with
 * AppTestSupport.startBackend, which tearDown stops, or run their own HttpServer. Tests that start
 * no server check the failure path.
 */
package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import backend.BackendStandIn;

import com.ixrelor.moneytree.aes.AESClientUtil;
import com.ixrelor.moneytree.aes.TokenUtil;
import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MTLoginActivityTest {

	/**
	 * Only the tests that call startBackend set this. Otherwise it stays null and is still passed
	 * to stopBackend in tearDown.
	 */
	private BackendStandIn mBackend;
	private Context mApp;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend(mBackend);
	}

	/**
	 * Sets the text directly and clicks, so the screen's validation and request run as they would
	 * from a tap. The fields keep whatever the screen leaves in them, such as the emptied password
	 * after a wrong one.
	 */
	private static void login(MTLoginActivity screen, String name, String password) {
		((TextView) screen.findViewById(R.id.login_et_userid)).setText(name);
		((TextView) screen.findViewById(R.id.login_et_password)).setText(password);
		screen.findViewById(R.id.login_bt_login).performClick();
	}

	/**
	 * Returns the message of the newest alert dialog, or null when there is none or it is a
	 * ProgressDialog, so the progress dialog shown during a request is never taken for a result.
	 * It does not check isShowing, so a dismissed dialog keeps being returned until
	 * ShadowAlertDialog is reset.
	 */
	private String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void rulesShowTheirDialogs() {
		MTLoginActivity screen = Robolectric.buildActivity(MTLoginActivity.class).setup().get();
		// "user" fails the name rule. The next two names get past it, so the password rules are
		// reached: "abc" fails on length and "abc 123" fails on format because of the space.
		login(screen, "user", "abc123");
		assertEquals(mApp.getString(R.string.string_alert_wrong_phone_number), dialog());
		login(screen, "user_0003", "abc");
		assertEquals(mApp.getString(R.string.string_alert_password_length), dialog());
		login(screen, "user_0003", "abc 123");
		assertEquals(mApp.getString(R.string.string_alert_password_format), dialog());
	}

	@Test
	public void aGoodLoginStoresTheSessionAndAWrongPasswordGetsItsMessage() throws Exception {
		mBackend = AppTestSupport.startBackend();
		AppTestSupport.register(mBackend, "user_0003", "abc123");
		final MTLoginActivity screen = Robolectric.buildActivity(MTLoginActivity.class).setup().get();
		login(screen, "user_0003", "wrong1");
		// A wrong password shows up as notification text rather than a dialog, and the password
		// field is emptied so the next try starts blank.
		AppTestSupport.waitFor(() -> mApp.getString(R.string.string_toast_user_password_error).equals(lastNotification()));
		assertEquals("", ((TextView) screen.findViewById(R.id.login_et_password)).getText().toString());

		login(screen, "user_0003", "abc123");
		// The screen finishing marks the successful login, so the stored values are only checked
		// after it.
		AppTestSupport.waitFor(() -> screen.isFinishing());
		assertEquals(mApp.getString(R.string.string_toast_login_success), ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = mApp.getSharedPreferences(mApp.getPackageName(), 0);
		assertEquals("user_0003", prefs.getString("key_username", null));
		// key_authtoken holds an AES-encrypted client token. Decrypting it and passing it through
		// TokenUtil must give the token the backend holds for this user.
		String clientToken = AESClientUtil.Decrypt(prefs.getString("key_authtoken", null));
		assertEquals(mBackend.user("user_0003").token, TokenUtil.getAuthTokenAndFromClient(clientToken));
		MTUserLoginInfo info = MTUserLoginInfo.getInstance(mApp);
		// These are the status, level and type MTUserLoginInfo reports for the freshly registered
		// user after logging in.
		assertEquals(1, info.getUserStatus(mApp));
		assertEquals(1, info.getUserLv(mApp));
		assertEquals("normal", info.getUserType(mApp));
		assertTrue(info.isLogined(mApp));

		// With a session stored, a new login screen finishes at once and toasts the
		// already-logged-in message instead of offering the form.
		MTLoginActivity again = Robolectric.buildActivity(MTLoginActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals("已经登录，无须重复登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutBackendLoginFailsAndANewAttemptIsAccepted() {
		final MTLoginActivity screen = Robolectric.buildActivity(MTLoginActivity.class).setup().get();
		login(screen, "user_0003", "abc123");
		// No backend is started, so the request fails: a cannot-connect dialog and a login-failed
		// notification appear.
		AppTestSupport.waitFor(() -> dialog() != null);
		assertEquals(mApp.getString(R.string.string_alert_can_not_connect_server), dialog());
		assertEquals(mApp.getString(R.string.string_toast_login_failed), lastNotification());
		// Dismissing and resetting are both needed because dialog() ignores isShowing. Without the
		// reset, the old dialog would satisfy the next wait at once and the second attempt would
		// prove nothing.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();
		login(screen, "user_0003", "abc123");
		AppTestSupport.waitFor(() -> dialog() != null);
		// The second attempt ends in a dialog again and the screen stays open, so a failed login
		// leaves the form usable.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aTokenThatCannotBeReadFailsTheLoginAndANewAttemptIsAccepted() throws Exception {
		// Counts answered login requests. It is incremented after the body is written, so a value
		// of 2 means the second reply has been sent.
		final AtomicInteger logins = new AtomicInteger();
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the base URI.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/user/login", exchange -> {
			// Every reply carries resultID 8200 and an authToken that cannot be read.
			byte[] body = "{\"requestID\":\"login\",\"resultID\":8200,\"authToken\":\"not a token\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
			logins.incrementAndGet();
		});
		server.start();
		// Points poseidon.baseUri at this server so the screen's login requests reach it, as the
		// request count shows.
		System.setProperty("poseidon.baseUri", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			MTLoginActivity screen = Robolectric.buildActivity(MTLoginActivity.class).setup().get();
			login(screen, "user_0003", "abc123");
			// The unreadable token turns an otherwise accepted reply into a failed login.
			AppTestSupport.waitFor(() -> mApp.getString(R.string.string_toast_login_failed).equals(lastNotification()));
			login(screen, "user_0003", "abc123");
			AppTestSupport.waitFor(() -> logins.get() == 2);
			assertFalse(screen.isFinishing());
			// After two failed reads the screen is still open and no token has been stored.
			assertNull(mApp.getSharedPreferences(mApp.getPackageName(), 0).getString("key_authtoken", null));
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Turns any exception from lastNotificationText into an AssertionError, so the test fails with
	 * it as the cause and the waitFor lambdas can call this without a throws clause.
	 */
	private static String lastNotification() {
		try {
			return AppTestSupport.lastNotificationText();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
