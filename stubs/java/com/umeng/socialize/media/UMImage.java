/*
 * Stand-in for Umeng's social share SDK, which no registry serves: an image given by its URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	@Override
	public String toString() {
		return "image=" + mUrl;
	}
}
