/*
 * Loads the manifest's meta-data once into a lazily built singleton, which keeps the Context of
 * whichever caller creates it first, and serves keys from it as strings. It also maps a URL to a
 * path in the app's cache directory.
 */
package com.brivilio.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The application's settings, read from the manifest's meta-data. A missing key gives "".
 */
public class AppSettings {
	private static volatile AppSettings mInstance = null;
	private Context mContext;
	private Bundle mMetaData;

	private AppSettings(Context context) {
		mContext = context;
		try {
			// Without GET_META_DATA, metaData comes back null; a lookup failure leaves mMetaData
			// null for the fallback below.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			mMetaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (mMetaData == null) {
			mMetaData = new Bundle();
		}
	}

	public static AppSettings getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AppSettings.class) {
				if (mInstance == null) {
					mInstance = new AppSettings(context);
				}
			}
		}
		return mInstance;
	}

	public String getString(String key) {
		Object value = mMetaData.get(key);
		// Non-string values go through toString, so an integer 5 reads as "5".
		return value == null ? "" : value.toString();
	}

	/**
	 * One file in the app's cache folder for each URL, named by the MD5 of the URL.
	 */
	public String getCacheFileByUrl(String url) {
		String name = String.valueOf(url.hashCode());
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x zero-pads to 32 hex digits, and signum 1 keeps a digest whose first byte is
			// 0x80 or above positive; the hashCode name stays only if this throws.
			name = String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
		}
		return new File(mContext.getCacheDir(), name).getPath();
	}
}
