/*
 * Stand-in for Umeng's update SDK, which no registry serves. It answers from the newest release it
 * holds (none until a test's own call to setNewestRelease): No when that isn't newer than the
 * installed version, else Yes on Wi-Fi and NoneWifi on another network, on the main thread. An
 * ignored version is kept in preferences; startDownload only logs, the download is the device's.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String PREFS = "umeng_update";
	private static UmengUpdateListener mListener;
	private static UpdateResponse mNewest;

	public static void setNewestRelease(UpdateResponse release) {
		mNewest = release;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = mListener;
		final UpdateResponse release = mNewest;
		int status = UpdateStatus.No;
		try {
			String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (release != null && compare(release.version, installed) > 0) {
				NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				status = info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? UpdateStatus.Yes : UpdateStatus.NoneWifi;
			}
		} catch (Exception e) {
			Log.w("UmengUpdateAgent", e);
		}
		final int result = status;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(result, result == UpdateStatus.No ? null : release);
				}
			}
		});
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return response.version.equals(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ignore", null));
	}

	public static void ignoreUpdate(Context context, UpdateResponse response) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("ignore", response.version).commit();
	}

	public static void startDownload(Context context, UpdateResponse response) {
		Log.i("UmengUpdateAgent", "download " + response.version);
	}
}
