/*
 * Fetches JSON from the app host with DataCache in front. getJSONItem returns the cached value if
 * one is present and unexpired. Otherwise it requests the URL and expects an envelope with errcode
 * 0 and a data member. It stores data under the key, using metadata.expire (absolute Unix seconds,
 * never expiring when absent) as the expiry, and returns it. Any failure returns null.
 */
package com.brivilio.zuowen;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataService {
	private static volatile DataService mInstance;
	private static String mHost;
	private static Context mContext;

	private DataService(Context context, String host) {
		mContext = context;
		mHost = host;
	}

	public static DataService getInstance(Context context) {
		if (mInstance == null) {
			synchronized (DataService.class) {
				if (mInstance == null) {
					mInstance = new DataService(context, App.Settings.getString("APP_HOST"));
				}
			}
		}

		return mInstance;
	}

	/**
	 * Synchronized, so only one fetch runs at a time across callers. forceExpired drops the cached
	 * entry first, which means a forced call while offline returns null.
	 */
	private synchronized Object getJSONItem(String cacheKey, String url, boolean forceExpired, boolean isArray) {
		try {
			String dataValue;

			if (!forceExpired) {
				dataValue = App.Cache.get(cacheKey);
				if (dataValue != null) {
					return isArray ? new JSONArray(dataValue) : new JSONObject(dataValue);
				}
			} else {
				App.Cache.remove(cacheKey);
			}

			App.log("get request", cacheKey + " : " + url);
			if (App.isConnected()) {
				dataValue = new DataRequest(mContext).get(url);
				App.log("get request", dataValue);
				if (dataValue != null) {
					JSONObject content = new JSONObject(dataValue);
					// A missing errcode counts as -1, so only an explicit 0 is accepted and
					// cached.
					if (content.optInt("errcode", -1) == 0) {
						Object json = isArray ? content.getJSONArray("data") : content.getJSONObject("data");
						if (json instanceof JSONObject) {
							String avatar = ((JSONObject) json).optString("avatar");
							// A relative avatar path in an object result is made absolute with a
							// fixed host before caching.
							if (!avatar.startsWith("http://") && !avatar.startsWith("https://") && !avatar.equals("")) {
								((JSONObject) json).put("avatar", "http://www.app-host.example" + avatar);
							}
						}

						long expire = Long.MAX_VALUE;
						if (content.optJSONObject("metadata") != null) {
							expire = content.optJSONObject("metadata").optLong("expire", Long.MAX_VALUE);
						}

						App.Cache.put(cacheKey, json.toString(), expire);
						return json;
					}
				}
			}
		} catch (Exception e) {
			App.log("getJSONItem", e.toString());
		}

		return null;
	}

	public JSONObject getMyProfile(boolean forceExpired) {
		String key = "my_profile";
		String url = String.format("%s/zuowen/service/get_my_profile.php", mHost);
		return (JSONObject) getJSONItem(key, url, forceExpired, false);
	}

	public JSONArray getHotwords(String keyword, boolean forceExpired) {
		// Keys are get_hotwords_ plus the keyword's hash code, so clearHotwordsCache can remove
		// them all by the get_hotwords prefix.
		String key = "get_hotwords_" + keyword.hashCode();
		String url = "";
		try {
			url = String.format("%s/zuowen/service/get_hotwords.php?k=%s", mHost, URLEncoder.encode(keyword, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return (JSONArray) getJSONItem(key, url, forceExpired, true);
	}

	public void clearHotwordsCache() {
		String key = "get_hotwords";
		App.Cache.removeLike(key + "%");
	}
}
