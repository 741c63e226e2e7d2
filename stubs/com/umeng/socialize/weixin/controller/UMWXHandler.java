/*
 * Stand-in for the Umeng share SDK, which is not served by any registry. The real handler signs
 * in to WeChat with the app's id; the stand-in's panel needs no sign-in, so there is nothing to add.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
