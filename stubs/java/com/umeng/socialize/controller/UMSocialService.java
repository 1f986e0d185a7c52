/*
 * Stand-in for Umeng's social share SDK, which no registry serves. A post is logged with its platform and content, and the listener hears onStart, then
 * onComplete with 200 when the platform is configured (listed and with a handler) or 40000 when not.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	private final SocializeEntity mEntity;
	private String mShareContent;
	private UMediaObject mShareMedia;

	UMSocialService(String descriptor) {
		mEntity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		mShareMedia = media;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		Log.i("UMSocialService", "post " + platform + " " + mShareContent + " " + mShareMedia);
		listener.onStart();
		listener.onComplete(platform, getConfig().isConfigured(platform) ? 200 : 40000, mEntity);
	}
}
