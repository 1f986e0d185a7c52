/*
 * Process-wide state and helpers. On startup it fills static fields (settings, service singletons,
 * device id, user agent, display density, paths) and enables WebView cookies. It then refreshes
 * the profile on one background thread, reads the light sensor on another, and seeds the URL
 * history with the home page. The rest of the app reads these statics, so initialize must finish
 * before any of them are used. isNight combines the sensor reading with the clock to choose night
 * resources in getConfig, and checkUpdate runs a guarded Umeng update check with an optional
 * dialog.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivilio.utils.AppSettings;
import com.brivilio.utils.AppUrlList;
import com.brivilio.utils.Helper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class App extends Application {
	public static boolean Debug = false;
	public static String Name;
	public static String Title;
	public static String UUID;
	public static String UserAgent;
	public static String PackageName;
	public static String FilePath;
	public static String Version;
	public static float DisplayDensity;
	/**
	 * Latest light reading in lux, written by the sensor thread and read by isNight. It starts at
	 * Long.MAX_VALUE, so night mode stays off until the first reading arrives.
	 */
	public static volatile long mLux = Long.MAX_VALUE;
	public static DataService Data;
	public static ShareService Share;
	public static DataCache Cache;
	public static AppSettings Settings;
	public static AppUrlList UrlList;
	public static Context AppContext;

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
		log("App", "onCreate");
	}

	/**
	 * Checks for a new version through Umeng with its auto popup turned off. With forceUpdate
	 * true, the offline, up-to-date and timeout results are shown as toasts, and the dialog
	 * appears even for a version the user ignored. Otherwise those results are silent and ignored
	 * versions are skipped.
	 */
	public static void checkUpdate(final Activity activity, final boolean forceUpdate) {
		if (!isConnected()) {
			if (forceUpdate) {
				Helper.createToast(activity, "请检查手机联网状态", Toast.LENGTH_LONG).show();
			}
			return;
		}

		// Only one check runs at a time. The flag is cleared at the end of the listener for every
		// status, so a call made while a check is pending returns at once.
		if (mCheckingUpdate) {
			return;
		}

		mCheckingUpdate = true;
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.No:
					if (forceUpdate) {
						Helper.createToast(activity, "已经是最新版本", Toast.LENGTH_LONG).show();
					}
					break;
				case UpdateStatus.Timeout:
					if (forceUpdate) {
						Helper.createToast(activity, "网络请求超时，请稍后再试", Toast.LENGTH_LONG).show();
					}
					break;
				case UpdateStatus.Yes:
				// NoneWifi is handled the same as Yes; with no response details nothing is shown.
				case UpdateStatus.NoneWifi:
					if (updateInfo == null) {
						break;
					}
					if (forceUpdate || !UmengUpdateAgent.isIgnore(activity, updateInfo)) {
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Positive starts the download. Neutral marks this version
								// ignored, which later non-forced checks honour through isIgnore.
								// Other buttons take no action here.
								switch (whichButton) {
								case DialogInterface.BUTTON_POSITIVE:
									UmengUpdateAgent.startDownload(activity, updateInfo);
									break;
								case DialogInterface.BUTTON_NEUTRAL:
									UmengUpdateAgent.ignoreUpdate(activity, updateInfo);
									break;
								}
							}
						};
						String message = String.format("最新版本：%s\n\n更新内容：\n%s", updateInfo.version, updateInfo.updateLog);
						Helper.showAlertDialog(activity, "发现新版本", message, AlertDialog.THEME_HOLO_LIGHT, "更新", "忽略该版", "取消", null, listener);
					}
					break;
				}
				mCheckingUpdate = false;
			}
		});

		UmengUpdateAgent.update(activity);
	}

	/**
	 * Night is only used for the zuowen type. A result is kept for at least 60 seconds after it
	 * last changed. The threshold has hysteresis: entering night needs under 5 lux, staying night
	 * needs under 15, and the hour must be 0 to 8 or 20 to 23. Example at 21:00 with 10 lux: from
	 * day the result stays day, and from night it stays night.
	 */
	public static boolean isNight() {
		if (!App.UrlList.getType().equals("zuowen")) {
			return false;
		}

        if (new Date().getTime() - mNightLastChangeTime < 60000) {
            return mNightLastValue;
        }

		final int[] LIGHT_NIGHT = { 5, 15 };
        int hour = Integer.parseInt(new SimpleDateFormat("H").format(new Date()));
		boolean isNight = (mLux < (mNightLastValue ? LIGHT_NIGHT[1] : LIGHT_NIGHT[0])) && (hour <=8 || hour >= 20);
        if (isNight != mNightLastValue) {
            mNightLastValue = isNight;
            mNightLastChangeTime = new Date().getTime();
        }
		return mNightLastValue;
	}

	/**
	 * Starts at 0, so the first isNight call always evaluates instead of returning the held value.
	 */
	private static long mNightLastChangeTime = 0;
	private static boolean mNightLastValue = false;
	private static boolean mCheckingUpdate = false;

	/**
	 * Builds a type's config from resources named after it; an empty name means App.Name. For app
	 * zuowen the URL is APP_HOST plus string zuowen_url and the title is string zuowen. The colour
	 * is resource id zuowen_night at night, else zuowen (an id, not a colour value), and the
	 * drawable is progress_zuowen. A missing name gives identifier 0, and the lookup then throws
	 * Resources.NotFoundException.
	 */
	public static TypeConfig getConfig(String app) {
		if (app.equals("")) {
			app = App.Name;
		}

		Resources res = AppContext.getResources();
		String url = Settings.getString("APP_HOST") + AppContext.getString(res.getIdentifier(app + "_url", "string", AppContext.getPackageName()));
		String title = AppContext.getString(res.getIdentifier(app, "string", AppContext.getPackageName()));
		int color = res.getIdentifier(app + (isNight() ? "_night" : ""), "color", AppContext.getPackageName());
		int resPro = res.getIdentifier("progress_" + app, "drawable", AppContext.getPackageName());
		Drawable drawPro = res.getDrawable(resPro);
		return new TypeConfig(app, url, title, color, drawPro);
	}

	/**
	 * Order matters. Settings must be set before DataService.getInstance, which reads APP_HOST
	 * from it. UrlList must exist and have its type set before getConfig, because isNight reads
	 * that type.
	 */
	private void initialize() {
		AppContext = getApplicationContext();
		Settings = AppSettings.getInstance(AppContext);
		Debug = Settings.getString("APP_DEBUG").equals("y");
		Name = AppContext.getString(R.string.app_name);
		Title = AppContext.getString(R.string.app_title);
		Data = DataService.getInstance(AppContext);
		Share = ShareService.getInstance(AppContext);
		Cache = DataCache.getInstance(AppContext);
		UrlList = AppUrlList.getInstance();

		// Enable WebView cookies
		CookieSyncManager.createInstance(AppContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		UUID = getUUID();
		DisplayDensity = getResources().getDisplayMetrics().density;
		PackageName = getPackageName();
		FilePath = getFilesDir().getPath();

		// If the package lookup fails, Version and UserAgent stay null. For a package ending in
		// .zuowen the agent reads like zuowen Webkit/1.0(Android <release>; <brand>/<model>).
		try {
			Version = getPackageManager().getPackageInfo(PackageName, 0).versionName;
			UserAgent = String.format("%s Webkit/1.0(%s %s; %s/%s)",
					PackageName.substring(PackageName.lastIndexOf('.') + 1),
					"Android", Build.VERSION.RELEASE,
					Build.BRAND, Build.MODEL);
		} catch (Exception e) {
		}

		MobclickAgent.setDebugMode(Debug);

		// With a connection the profile is fetched fresh (forceExpired true); offline it comes
		// from the cache.
		new Thread() {
			@Override
			public void run() {
				Data.getMyProfile(isConnected());
			}
		}.start();

        new Thread() {
            @Override
            public void run() {
				// This thread gets its own Looper so that sensor events arrive on it through the
				// Handler rather than on the main thread. Looper.loop does not return, which keeps
				// the thread and listener alive.
				Looper.prepare();
				Handler handler = new Handler();
                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
                sm.registerListener(new LSensorListener(), lightSensor, SensorManager.SENSOR_DELAY_FASTEST, handler);

				Looper.loop();
            }
        }.start();

		UrlList.setType(Name);
		UrlList.push(WebView.HitTestResult.SRC_ANCHOR_TYPE, getConfig("").url);
	}

	/**
	 * Prefers the telephony device id, falls back to the Wi-Fi MAC address, and returns an empty
	 * string when neither is available.
	 */
	private String getUUID() {
		TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = tm.getDeviceId();
		if (uuid == null || uuid.equals("")) {
			WifiManager wifi = (WifiManager) AppContext.getSystemService(Context.WIFI_SERVICE);
			uuid = wifi.getConnectionInfo().getMacAddress();
			if (uuid == null) {
				uuid = "";
			}
		}
		return uuid;
	}

	/**
	 * Writes at error level only when Debug is on, and cuts messages over 20000 characters to
	 * their first 20000 plus three dots.
	 */
	public static void log(String tag, String msg) {
		if (Debug) {
			int max = 20000;
			Log.e(tag, msg.length() > max ? msg.substring(0, max) + "..." : msg);
		}
	}

	public static boolean isConnected() {
		ConnectivityManager connectionManager = (ConnectivityManager) AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The three flags are independent: cache-dir files, WebView database files and the DataCache
	 * table.
	 */
	public static void clearCache(boolean file, boolean webview, boolean data) {
		if (file) {
			clearFolder(AppContext.getCacheDir());
		}

		if (webview) {
			AppContext.deleteDatabase("webview.db");
			AppContext.deleteDatabase("webview.db-shm");
			AppContext.deleteDatabase("webview.db-wal");
			AppContext.deleteDatabase("webviewCache.db");
			AppContext.deleteDatabase("webviewCache.db-shm");
			AppContext.deleteDatabase("webviewCache.db-wal");
		}

		if (data) {
			Cache.clear();
		}
	}

	/**
	 * Deletes files recursively but keeps the directories themselves. Any exception, including a
	 * null listFiles result, ends the walk silently.
	 */
	private static void clearFolder(File dir) {
		try {
			if (null != dir) {
				for (File f : dir.listFiles()) {
					if (f.isDirectory()) {
						clearFolder(f);
					} else {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			// do nothing..
		}
	}

	public static boolean canGoBack() {
		// True when the URL history holds more than one entry.
		return UrlList.size() > 1;
	}

	// 光传感事件
	public class LSensorListener implements SensorEventListener {
		@Override
		public void onSensorChanged(SensorEvent event) {
            // values[0] of a light sensor is illuminance in lux; the cast drops the fraction.
            mLux = (long) event.values[0];
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	}
}
