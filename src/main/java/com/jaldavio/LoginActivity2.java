/*
 * Logs a user in from the two fields. login() refuses blank input, then posts the mobile and
 * password asynchronously with a fresh cookie store. On an errcode of "0" it saves the user's
 * data, hands the store's cookies to CookieUtil for later CookieNetUtils posts, tells any waiting
 * listener and closes. Other errcodes, bad JSON and network failures each show their own toast and
 * leave the screen open.
 */
package com.jaldavio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.utils.CookieUtil;
import com.example.utils.IpConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.login.LoginListener;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with mobile and password. A good login is stored in "userInfo", its cookies go to
 * CookieUtil, a waiting community login hears of it, and the screen closes.
 */
public class LoginActivity2 extends Activity {

	/**
	 * Set by SimpleLoginImpl before it opens this screen.
	 */
	public static LoginListener sLoginListener;

	private EditText login_mobile, login_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		login_mobile = (EditText) findViewById(R.id.login_mobile);
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(login_mobile.getText().toString(), login_password.getText().toString());
			}
		});
	}

	private void login(String mobile, String password) {
		// Only exactly empty strings are refused; spaces go through to the server.
		if (mobile.equals("") || password.equals("")) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// New for each attempt, so only this login's cookies are kept; final so the callback can
		// read it.
		final BasicCookieStore cookieStore = new BasicCookieStore();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(cookieStore);
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		client.post(IpConfig.getUri("login"), params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Toast.makeText(LoginActivity2.this, "网络连接失败，请确认网络连接后重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject jsonObject = new JSONObject(new String(response));
					// A missing errcode throws and ends in the generic failure toast below.
					if (!jsonObject.getString("errcode").equals("0")) {
						Toast.makeText(LoginActivity2.this, "手机号或密码错误", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject data = jsonObject.getJSONObject("data");
					// Every getString runs before commit, so a missing key throws before anything
					// is written. Login_STATE comes from the top level, the rest from data.
					getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
							.putString("Login_UID", data.getString("user_id"))
							.putString("Login_TOKEN", data.getString("token"))
							.putString("Login_STATE", jsonObject.getString("status"))
							.putString("Login_TYPE", data.getString("user_type"))
							.putString("Login_CERT", data.getString("cert"))
							.putString("USER_NAME", data.getString("mobile"))
							.putString("avatar", data.getString("avatar"))
							.commit();
					// Set only after the preferences are saved.
					CookieUtil.setCookies(cookieStore.getCookies());
					// May be null, in which case the login completes without notifying anyone.
					if (sLoginListener != null) {
						sLoginListener.onComplete(0, data.getString("user_id"));
					}
					finish();
				} catch (JSONException e) {
					Toast.makeText(LoginActivity2.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
