/*
 * Checks that MTToastManager.showToast turns each result code into its user-facing string and
 * leaves no notification posted afterwards. Each code is paired with the string resource expected
 * for it. Codes with no message of their own, SUCCESS and USER_EXSIT, must fall back to the
 * string_toast_unknown text.
 */
package com.lanvara.poseidon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.lanvara.poseidon.AppTestSupport;
import com.lanvara.poseidon.R;
import com.lanvara.poseidon.exception.GSResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MTToastManagerTest {

	@Test
	public void eachResultCodeShowsItsTextInANotificationThatDoesNotStay() throws Exception {
		AppTestSupport.freshProcess();
		Context app = RuntimeEnvironment.getApplication();
		// Each row is {result code, expected string resource}. The code goes into the failure
		// message, so a broken mapping names itself.
		int[][] codes = { { GSResultCode.USER_VARIFICATION_SEND_FAILED, R.string.string_toast_user_varifi_send_failed },
				{ GSResultCode.USER_PASSWORD_ERROR, R.string.string_toast_user_password_error },
				{ GSResultCode.USER_VARIFICATION_ERROR, R.string.string_toast_user_varifi_error },
				{ GSResultCode.USER_ADD_STOCK_FAILED, R.string.string_toast_add_custom_failed },
				{ GSResultCode.USER_DELETE_STOCK_FAILED, R.string.string_toast_delete_custom_failed },
				{ GSResultCode.USER_UPDATE_SETTING_FAILED, R.string.string_toast_user_update_failed },
				{ GSResultCode.USER_NO_EXSIT, R.string.string_toast_user_no_exsit },
				{ GSResultCode.USER_FREEZE, R.string.string_toast_user_freeze },
				{ GSResultCode.USER_WITHOUT_AUTHORIZATION, R.string.string_alert_unauthronized },
				{ GSResultCode.STOCK_EXCEPTION, R.string.string_toast_stock_exception },
				{ GSResultCode.STOCK_ID_ERROR, R.string.string_toast_stockid_error },
				{ GSResultCode.STOCK_DIAGNOSIS_INDEX, R.string.string_tv_error_diagnosis },
				{ GSResultCode.NEWS_COMMENTS_NO_RESULT, R.string.string_toast_load_error },
				{ GSResultCode.SERVER_PARAMS_EMPTY, R.string.string_toast_params_empty },
				{ GSResultCode.SERVER_EXCEPTION, R.string.string_toast_server_error },
				{ GSResultCode.NETWORK_ERROR, R.string.string_can_not_connect_network },
				{ GSResultCode.SUCCESS, R.string.string_toast_unknown },
				{ GSResultCode.USER_EXSIT, R.string.string_toast_unknown } };
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int[] code : codes) {
			MTToastManager.showToast(app, code[0]);
			// The shown text is read back through AppTestSupport. The notification manager must
			// then list no notifications, so nothing shown stays posted.
			assertEquals("code " + code[0], app.getString(code[1]), AppTestSupport.lastNotificationText());
			assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		}
	}
}
