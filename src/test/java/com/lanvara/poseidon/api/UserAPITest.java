package com.lanvara.poseidon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.widget.TextView;

import backend.BackendStandIn;

import com.alpha.listener.OnResponseListener;
import com.ixrelor.moneytree.aes.AESClientUtil;
import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.activity.MTLoginActivity;
import com.lanvara.poseidon.api.pojo.PCBasePOJO;
import com.lanvara.poseidon.api.pojo.UserPOJO;
import com.lanvara.poseidon.exception.GSResponseException;
import com.lanvara.poseidon.exception.GSResultCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAPITest {

	private BackendStandIn mBackend;
	/**
	 * The listener appends to both lists together, so index i of each belongs to the same reply.
	 */
	private final List<String> mTasks = new ArrayList<String>();
	private final List<Object> mReplies = new ArrayList<Object>();
	private final OnResponseListener mListener = new OnResponseListener() {
		@Override
		public void onResponse(Object response, String taskId, Map<String, Object> userData) {
			mReplies.add(response);
			mTasks.add(taskId);
		}

		@Override
		public boolean isListenerAvailable() {
			return true;
		}
	};

	@After
	public void tearDown() {
		AppTestSupport.stopBackend(mBackend);
	}

	/** Runs one call and returns the reply its listener got, checking that it answers the given task. */
	private PCBasePOJO call(String task, Runnable call) {
		// Counting before the call makes the wait and the lookups target exactly the first reply
		// after it, whatever earlier calls left in the lists.
		int sent = mTasks.size();
		call.run();
		AppTestSupport.waitFor(() -> mTasks.size() > sent);
		assertEquals(task, mTasks.get(sent));
		return (PCBasePOJO) mReplies.get(sent);
	}

	/**
	 * filterException must throw for a refused reply. Reaching fail means the reply was accepted;
	 * otherwise the caught code must match.
	 */
	private static void assertRefused(int code, PCBasePOJO reply) {
		try {
			reply.filterException();
			fail("accepted");
		} catch (GSResponseException e) {
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void accountCallsReachTheBackendWithTheirParams() throws Exception {
		AppTestSupport.freshProcess();
		mBackend = AppTestSupport.startBackend();
		AppTestSupport.register(mBackend, "user_0006", "abc123");
		final MTLoginActivity login = Robolectric.buildActivity(MTLoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_et_userid)).setText("user_0006");
		((TextView) login.findViewById(R.id.login_et_password)).setText("abc123");
		login.findViewById(R.id.login_bt_login).performClick();
		// A successful login finishes the activity and stores the token that the API calls below
		// reuse.
		AppTestSupport.waitFor(() -> login.isFinishing());
		Context app = RuntimeEnvironment.getApplication();
		String token = MTUserLoginInfo.getInstance(app).getAuthToken(app);

		UserAPI api = new UserAPI();
		assertEquals(GSResultCode.SUCCESS,
				call("USER_SETTING", () -> api.setting(mListener, token, "push", "off", "")).getResultID());
		assertEquals("off", mBackend.user("user_0006").settings.get("push"));

		BackendStandIn.User user = mBackend.user("user_0006");
		user.level = 3;
		user.type = "vip";
		user.expiry = "2027-01-31";
		UserPOJO info = (UserPOJO) call("USER_INFO",
				() -> api.userInfo(mListener, MTUserLoginInfo.getInstance(app).getAuthToken(app, true), ""));
		assertEquals(GSResultCode.SUCCESS, info.getResultID());
		assertEquals(token, mBackend.lastRequest("/user/info").get("authToken").asText());
		assertEquals(3, info.getUserLv());
		assertEquals("vip", info.getUserTypeName());
		assertEquals("2027-01-31", info.getExpPurDate());

		assertRefused(GSResultCode.USER_GRADE_ERROR,
				call("USER_PURUPGRADE", () -> api.purupgrade(mListener, token, "receipt-1")));
		assertEquals("receipt-1", mBackend.lastRequest("/user/purupgrade").get("receipt").asText());

		// Takes whichever of 0000 and 1111 differs from the real code, so the code is sure to be
		// wrong and the password must stay unchanged.
		String wrongCode = mBackend.smsCode("user_0006").equals("0000") ? "1111" : "0000";
		String name = AESClientUtil.Encrypt("user_0006");
		String password = AESClientUtil.Encrypt("xyz789");
		assertRefused(GSResultCode.USER_VARIFICATION_ERROR,
				call("USER_PASSWORD_RETRIEVE", () -> api.retrieve(mListener, name, password, wrongCode, "")));
		assertEquals("abc123", user.password);
		assertEquals(GSResultCode.SUCCESS, call("USER_PASSWORD_RETRIEVE",
				() -> api.retrieve(mListener, name, password, mBackend.smsCode("user_0006"), ""))
				.getResultID());
		assertEquals("xyz789", user.password);

		// Logging out clears the backend token, so the old token is refused afterwards and push
		// keeps its earlier value, off.
		assertEquals(GSResultCode.SUCCESS, call("USER_LOGOUT", () -> api.loginout(mListener, token, "")).getResultID());
		assertNull(user.token);
		assertRefused(GSResultCode.USER_WITHOUT_AUTHORIZATION,
				call("USER_SETTING", () -> api.setting(mListener, token, "push", "on", "")));
		assertEquals("off", user.settings.get("push"));
	}
}
