/*
 * Stand-in for the Umeng share SDK, which is not served by any registry: an image shared by its
 * address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return url;
	}
}
