/*
 * Stand-in for Umeng's social share SDK, which no registry serves: the platforms that may be posted to and the sign-in handlers registered for them, one set
 * for the process.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
	private static final SocializeConfig mConfig = new SocializeConfig();
	private List<SHARE_MEDIA> mPlatforms = Arrays.asList();
	private final Map<SHARE_MEDIA, UMSsoHandler> mHandlers = new HashMap<SHARE_MEDIA, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return mConfig;
	}

	public synchronized void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms = Arrays.asList(platforms);
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		mHandlers.put(handler.getPlatform(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : mHandlers.values()) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}

	public synchronized boolean isConfigured(SHARE_MEDIA platform) {
		return mPlatforms.contains(platform) && mHandlers.containsKey(platform);
	}
}
