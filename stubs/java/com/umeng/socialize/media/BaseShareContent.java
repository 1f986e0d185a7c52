/*
 * Stand-in for Umeng's social share SDK, which no registry serves: the content of a post to one platform, shared by each platform's content type.
 */
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {
	private String mTitle;
	private String mContent;
	private UMImage mImage;
	private String mTargetUrl;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setShareContent(String content) {
		mContent = content;
	}

	public void setShareMedia(UMImage image) {
		mImage = image;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	@Override
	public String toString() {
		return "title=" + mTitle + " content=" + mContent + " url=" + mTargetUrl + " " + mImage;
	}
}
