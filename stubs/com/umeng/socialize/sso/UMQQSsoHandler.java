/*
 * Stand-in for the Umeng share SDK, which is not served by any registry. The real handler signs
 * in to QQ with the app's id; the stand-in's panel needs no sign-in, so there is nothing to add.
 */
package com.umeng.socialize.sso;

import android.content.Context;

public class UMQQSsoHandler {

	public UMQQSsoHandler(Context context, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
