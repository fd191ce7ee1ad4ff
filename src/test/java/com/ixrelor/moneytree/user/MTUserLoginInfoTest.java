/*
 * Checks how MTUserLoginInfo reconciles a stored login with the one in memory. A complete stored
 * name and token win over setUserName, and logout clears the token and the level but keeps the
 * name. With nothing stored, login saves the name held in memory.
 */
package com.ixrelor.moneytree.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvara.poseidon.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MTUserLoginInfoTest {

	private Context mApp;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		// Rebuilds the singletons so that getInstance reads this test's empty preferences.
		AppTestSupport.freshProcess();
		mApp = RuntimeEnvironment.getApplication();
		mPrefs = mApp.getSharedPreferences(mApp.getPackageName(), 0);
	}

	@Test
	public void aCompleteStoredLoginIsKeptAndLogoutKeepsOnlyTheName() {
		// commit writes synchronously, so both keys are in storage before getInstance runs.
		mPrefs.edit().putString("key_username", "user_0004").putString("key_authtoken", "a+b/c=").commit();
		MTUserLoginInfo info = MTUserLoginInfo.getInstance(mApp);
		info.setUserName("other");
		info.setUserLv(3, mApp);
		info.login(mApp);
		assertEquals("user_0004", info.getUserName(null));
		assertTrue(info.isLogined(mApp));
		assertEquals("a+b/c=", info.getAuthToken(mApp));
		// The second form is URL-encoded: + becomes %2B, / becomes %2F and = becomes %3D.
		assertEquals("a%2Bb%2Fc%3D", info.getAuthToken(mApp, true));

		info.logout();
		assertFalse(info.isLogined(mApp));
		assertEquals("user_0004", info.getUserName(mApp));
		assertNull(mPrefs.getString("key_authtoken", null));
		assertEquals(0, info.getUserLv(mApp));
	}

	@Test
	public void withoutAStoredLoginTheOneInMemoryIsStored() {
		MTUserLoginInfo info = MTUserLoginInfo.getInstance(mApp);
		assertFalse(info.isLogined(mApp));
		// With no stored token, the encoded form is null rather than an encoded empty string.
		assertNull(info.getAuthToken(mApp, true));
		info.setUserName("user_0005");
		info.login(mApp);
		assertTrue(info.isLogined(mApp));
		assertEquals("user_0005", mPrefs.getString("key_username", null));
	}
}
