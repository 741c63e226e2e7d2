/*
 * Stand-in for the Umeng share SDK, which is not served by any registry: what is shared to one
 * platform.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	private String title = "";
	private String content = "";
	private String targetUrl = "";
	private UMImage image;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "标题: " + title + "\n内容: " + content + "\n链接: " + targetUrl + "\n图片: " + image;
	}
}
