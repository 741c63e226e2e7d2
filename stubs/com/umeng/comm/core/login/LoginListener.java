/*
 * Stand-in for the Umeng community SDK, which is not served by any registry: hears how a login
 * that the community asked for ended.
 */
package com.umeng.comm.core.login;

public interface LoginListener {

	/**
	 * @param code 0 when the login succeeded
	 * @param userId the user who logged in
	 */
	void onComplete(int code, String userId);
}
