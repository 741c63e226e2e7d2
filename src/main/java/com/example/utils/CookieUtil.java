package com.example.utils;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Holds the cookies of the last login; null until someone logs in.
 */
public class CookieUtil {

	private static List<Cookie> cookies;

	public static List<Cookie> getCookies() {
		return cookies;
	}

	public static void setCookies(List<Cookie> cookies) {
		CookieUtil.cookies = cookies;
	}
}
