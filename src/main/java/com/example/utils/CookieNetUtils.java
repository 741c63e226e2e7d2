package com.example.utils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The same post as NetUtils, sending the login's cookies from CookieUtil.
 */
public class CookieNetUtils {

	public static String postRequest(String url, List<NameValuePair> params) {
		return NetUtils.postRequest(url, params, CookieUtil.getCookies());
	}
}
