/*
 * Stand-in for Umeng's social share SDK, which no registry serves: one service for each descriptor.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> mServices = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		if (!mServices.containsKey(descriptor)) {
			mServices.put(descriptor, new UMSocialService(descriptor));
		}
		return mServices.get(descriptor);
	}
}
