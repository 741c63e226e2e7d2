/*
 * Checks the login screen against the test server: what a good login writes to the userInfo
 * preferences and CookieUtil, and how missing or wrong input is refused without storing anything.
 * It also checks how SimpleLoginImpl opens LoginActivity2 and reports the outcome through its
 * callback.
 */
package com.jaldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.utils.CookieUtil;
import com.umeng.community.example.custom.SimpleLoginImpl;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	@Test
	public void goodLoginStoresTheUserAndItsCookies() throws Exception {
		login(CUSTOMER);
		SharedPreferences sp = prefs("userInfo");
		assertEquals("1", sp.getString("Login_UID", null));
		assertEquals("02", sp.getString("Login_TYPE", null));
		assertEquals("", sp.getString("Login_CERT", null));
		assertEquals(CUSTOMER, sp.getString("USER_NAME", null));
		assertEquals("true", sp.getString("Login_STATE", null));
		// The avatar is stored as an absolute URL: the server base followed by the relative image
		// path.
		assertEquals(server.base() + "/img/avatar1.png", sp.getString("avatar", null));
		assertFalse(sp.getString("Login_TOKEN", "").isEmpty());
		// JSESSIONID must be the first cookie held after login.
		assertEquals("JSESSIONID", CookieUtil.getCookies().get(0).getName());
	}

	@Test
	public void wrongOrMissingInputIsRefused() throws Exception {
		LoginActivity2 activity = start(LoginActivity2.class, null);
		// With only the mobile typed, the prompt appears at once, so no wait is needed.
		type(activity, R.id.login_mobile, CUSTOMER);
		activity.findViewById(R.id.login_submit).performClick();
		assertEquals("请输入手机号和密码", toast());

		type(activity, R.id.login_password, "999999");
		activity.findViewById(R.id.login_submit).performClick();
		// A wrong password must leave no Login_UID in preferences and no cookies.
		waitFor(() -> toast().equals("手机号或密码错误"));
		assertFalse(activity.isFinishing());
		assertFalse(prefs("userInfo").contains("Login_UID"));
		assertNull(CookieUtil.getCookies());
	}

	@Test
	public void communityLoginOpensTheLoginScreenAndHearsTheResult() throws Exception {
		Activity host = start(Activity.class, null);
		// A one-element array lets the lambda record the callback's result.
		final String[] result = new String[1];
		new SimpleLoginImpl().login(host, (code, userId) -> result[0] = code + ":" + userId);
		Intent intent = next(host);
		assertEquals(LoginActivity2.class.getName(), screen(intent));

		LoginActivity2 activity = start(LoginActivity2.class, intent);
		type(activity, R.id.login_mobile, EXPERT);
		type(activity, R.id.login_password, "222222");
		activity.findViewById(R.id.login_submit).performClick();
		waitFor(activity::isFinishing);
		// The callback reports code 0 and user id 2 for the EXPERT account.
		assertEquals("0:2", result[0]);
		assertTrue(prefs("userInfo").contains("Login_UID"));
	}
}
