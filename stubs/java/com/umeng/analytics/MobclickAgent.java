/*
 * Stand-in for Umeng's analytics SDK, which no registry serves: it only logs the sessions and
 * events it is given.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "debug " + debug);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String id, Map<String, String> map) {
		Log.i(TAG, "event " + id + " " + map);
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "kill process");
	}
}
