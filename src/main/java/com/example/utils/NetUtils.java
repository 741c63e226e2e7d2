/*
 * Each post builds its own client, optionally seeded with the given cookies, sends the pairs as a
 * UTF-8 form and shuts the client down afterwards. Only a 200 reply yields its body; any other
 * status or any exception yields an empty string, so an empty string stands for every failure.
 */
package com.example.utils;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Blocking form posts; call them off the main thread.
 */
public class NetUtils {

	/**
	 * Posts the pairs as a form and returns the reply body, or "" when the request fails.
	 */
	public static String postRequest(String url, List<NameValuePair> params) {
		return postRequest(url, params, null);
	}

	static String postRequest(String url, List<NameValuePair> params, List<Cookie> cookies) {
		DefaultHttpClient client = new DefaultHttpClient();
		// Null cookies leave the client's default store, as for the public overload.
		if (cookies != null) {
			BasicCookieStore store = new BasicCookieStore();
			store.addCookies(cookies.toArray(new Cookie[cookies.size()]));
			client.setCookieStore(store);
		}
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e("NetUtils", "post failed: " + url, e);
		} finally {
			// Runs after the return expression in the 200 branch has read the body, so shutting
			// down here does not cut the reply short.
			client.getConnectionManager().shutdown();
		}
		return "";
	}
}
