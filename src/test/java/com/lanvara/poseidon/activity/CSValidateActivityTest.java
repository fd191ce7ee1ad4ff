package com.lanvara.poseidon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import backend.BackendStandIn;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CSValidateActivityTest {

	private BackendStandIn mBackend;
	private Context mApp;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// mBackend is null when a test never starts the backend, which stopBackend allows.
		AppTestSupport.stopBackend(mBackend);
	}

	@Test
	public void theGateRefusesTheDeviceAndEveryInviteCodeAndLoginOpens() throws Exception {
		mBackend = AppTestSupport.startBackend();
		// The check request must carry this id as deviceId, as asserted below.
		Settings.System.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		CSValidateActivity gate = Robolectric.buildActivity(CSValidateActivity.class).setup().get();
		// Counting toasts ties each wait to the next reply, since earlier toasts stay recorded.
		AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("未激活设备，请输入邀请码", ShadowToast.getTextOfLatestToast());
		assertEquals("android-id-1", mBackend.lastRequest("/user/check").get("deviceId").asText());
		assertEquals("com.lanvara.poseidon", mBackend.lastRequest("/user/check").get("appName").asText());

		// The validate request takes its deviceId from the telephony device id, while the check
		// used the Android id.
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		((TextView) gate.findViewById(R.id.validate_et_code)).setText("GIFT-2026");
		gate.findViewById(R.id.validate_btn_commit).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("验证失败，错误码: invalid invite code", ShadowToast.getTextOfLatestToast());
		assertEquals("GIFT-2026", mBackend.lastRequest("/user/validate").get("giftKey").asText());
		assertEquals("860000000000001", mBackend.lastRequest("/user/validate").get("deviceId").asText());

		((TextView) gate.findViewById(R.id.validate_et_code)).setText("");
		gate.findViewById(R.id.validate_btn_commit).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
		// An empty code is still sent, as an empty giftKey, rather than being stopped on the
		// device.
		assertEquals("", mBackend.lastRequest("/user/validate").get("giftKey").asText());
		// A refused code leaves the gate open.
		assertFalse(gate.isFinishing());

		gate.findViewById(R.id.validate_btn_login).performClick();
		// getNextStartedActivity reads the intent recorded by startActivity, so no second activity
		// is built.
		assertEquals(MTLoginActivity.class.getName(),
				shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutBackendTheNetworkErrorToastFollowsTheRefusal() {
		// No backend is started here, so the check request fails.
		Robolectric.buildActivity(CSValidateActivity.class).setup();
		AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		// showedToast searches every toast, because the refusal is no longer the latest one.
		assertTrue(ShadowToast.showedToast("未激活设备，请输入邀请码"));
		assertEquals(mApp.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
