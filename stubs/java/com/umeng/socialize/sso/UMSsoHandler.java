/*
 * Stand-in for Umeng's social share SDK, which no registry serves: a platform's sign-in handler; addToSocialSDK registers it for its platform.
 */
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class UMSsoHandler {
	protected SHARE_MEDIA mPlatform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public SHARE_MEDIA getPlatform() {
		return mPlatform;
	}

	public int getRequestCode() {
		return 5650 + mPlatform.ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.i("UMSsoHandler", "authorized " + mPlatform + " " + resultCode);
	}
}
