/*
 * Stand-in for the Umeng community SDK, which is not served by any registry. The community calls
 * login() when it needs a user; the app's subclass shows its own login screen in onLogin().
 */
package com.umeng.comm.core.login;

import android.content.Context;

public abstract class AbsLoginImpl {

	public void login(Context context, LoginListener listener) {
		onLogin(context, listener);
	}

	protected abstract void onLogin(Context context, LoginListener listener);
}
