package com.lanvara.poseidon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import backend.BackendStandIn;

import com.alpha.listener.OnResponseListener;
import com.ixrelor.moneytree.aes.AESClientUtil;
import com.ixrelor.moneytree.user.MTUserLoginInfo;
import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.activity.MTLoginActivity;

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
	private final List<String> mTasks = new ArrayList<String>();
	private final OnResponseListener mListener = new OnResponseListener() {
		@Override
		public void onResponse(Object response, String taskId, Map<String, Object> userData) {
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

	private void await(String task) {
		AppTestSupport.waitFor(() -> mTasks.contains(task));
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
		AppTestSupport.waitFor(() -> login.isFinishing());
		Context app = RuntimeEnvironment.getApplication();
		String token = MTUserLoginInfo.getInstance(app).getAuthToken(app);

		UserAPI api = new UserAPI();
		api.setting(mListener, token, "push", "off", "");
		await("USER_SETTING");
		assertEquals("off", mBackend.user("user_0006").settings.get("push"));

		api.userInfo(mListener, MTUserLoginInfo.getInstance(app).getAuthToken(app, true), "");
		await("USER_INFO");
		assertEquals(token, mBackend.lastRequest("/user/info").get("authToken").asText());

		api.purupgrade(mListener, token, "receipt-1");
		await("USER_PURUPGRADE");
		assertEquals("receipt-1", mBackend.lastRequest("/user/purupgrade").get("receipt").asText());

		api.retrieve(mListener, AESClientUtil.Encrypt("user_0006"), AESClientUtil.Encrypt("xyz789"),
				mBackend.smsCode("user_0006"), "");
		await("USER_PASSWORD_RETRIEVE");
		assertEquals("xyz789", mBackend.user("user_0006").password);

		api.loginout(mListener, token, "");
		await("USER_LOGOUT");
		assertNull(mBackend.user("user_0006").token);
	}
}
