/*
 * Stand-in for the Umeng share SDK, which is not served by any registry. openShare shows a panel
 * of the platforms set in the config; picking one shows the content set for that platform in
 * place of sending it anywhere.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	public static class Config {
		private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

		public void setPlatforms(SHARE_MEDIA... platforms) {
			this.platforms = platforms;
		}
	}

	private final Config config = new Config();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	public Config getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	public void openShare(final Activity activity, boolean forceLogin) {
		final SHARE_MEDIA[] platforms = config.platforms;
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = platforms[i].toString();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseShareContent content = contents.get(platforms[which]);
				new AlertDialog.Builder(activity).setTitle(platforms[which].toString())
						.setMessage(content == null ? "" : content.toString()).show();
			}
		}).show();
	}
}
