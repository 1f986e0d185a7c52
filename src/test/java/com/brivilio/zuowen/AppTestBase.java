/*
 * Its helpers drive the app as a user would: choosing the network, planting the login cookie,
 * opening an article screen through a tapped link, tapping side-menu rows and reaching a page's
 * JavaScript bridge. Work posted to the main looper runs only when a test idles the looper, which
 * idle and waitUntil do. The after-test reset clears statics by reflection and field name, so
 * renaming any of those fields breaks every test that extends this class.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.brivilio.site.StubSite;
import com.brivilio.utils.AppSettings;
import com.brivilio.utils.AppUrlList;
import com.brivilio.utils.LCookieManager;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub site, and puts back after each test the statics that outlive a test's App.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String HOST = "http://m.lessons.example";

	@BeforeClass
	public static void startSite() throws Exception {
		StubSite.start();
	}

	@After
	public void resetStatics() throws Exception {
		// The app's own background threads still at work would reach the next test's cache.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// App threads that are not inside a Looper loop are treated as workers and joined for
			// up to 5 s each; looper threads never end, so joining them would only wait out the
			// timeout.
			if (t.getClass().getName().startsWith("com.brivilio") && !Arrays.toString(t.getStackTrace()).contains("Looper.loop")) {
				t.join(5000);
			}
		}
		// A null mInstance makes the next getInstance build a fresh singleton, so AppSettings, for
		// one, rereads the manifest with the new test's context.
		for (Class<?> c : new Class<?>[] { AppSettings.class, AppUrlList.class, DataCache.class, DataService.class,
				ShareService.class, LCookieManager.class }) {
			setStatic(c, "mInstance", null);
		}
		setStatic(LWebView.class, "mCookiesLoaded", false);
		setStatic(MainActivity.class, "mSplashHandler", null);
		setStatic(MainActivity.class, "mUpdateChecked", false);
		setStatic(MainActivity.class, "mRunStarted", false);
		setStatic(MainActivity.class, "mTipShowed", -1);
		((Map<?, ?>) getStatic(MainActivity.class, "mIsNights")).clear();
		setStatic(App.class, "mNightLastChangeTime", 0L);
		setStatic(App.class, "mNightLastValue", false);
		setStatic(App.class, "mCheckingUpdate", false);
		App.mLux = Long.MAX_VALUE;
		UmengUpdateAgent.setNewestRelease(null);
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for offline. */
	protected static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) App.AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type sets the active network to null, which the app sees as offline.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		// The Wi-Fi slot holds the active info only on Wi-Fi; otherwise it gets a disconnected
		// Wi-Fi entry, so code asking for Wi-Fi sees it down even on mobile.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? info
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** The site sets gs_pass on its pages and the app keeps it, as after a login. */
	protected static void login(String user) {
		// The cookie goes into WebView's store first, is copied by LCookieManager as on the login
		// success page, and only then is the profile fetched, so that request runs as the user.
		network(ConnectivityManager.TYPE_WIFI);
		CookieManager.getInstance().setCookie(HOST, "gs_pass=" + user);
		LCookieManager.getInstance(App.AppContext).saveCookieByWebkit(HOST + "/login/success.php");
		App.Data.getMyProfile(true);
	}

	/** Starts the home screen on Wi-Fi and taps a link to url, which opens the screen on top. */
	protected static MainActivity openPage(String url) {
		network(ConnectivityManager.TYPE_WIFI);
		// setup() runs create, start and resume, so the home screen and its web view are live.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LWebView web = main.findViewById(R.id.mWeb);
		// Without the SRC_ANCHOR_TYPE hit result, the URL stack would see hit 0 and replace the
		// home page in place, and no new screen would start.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		// The intent the home screen started becomes a second MainActivity, the one returned.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps a row of the side menu and gives the screen it started, if any. */
	protected static Intent clickRow(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.menu_wrapper)).performItemClick(null, position, position);
		// Idling runs what the click posted; null comes back when the row started nothing.
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	protected static LWebView.JSCallNativeBridge bridge(Activity activity, int webId) {
		// The bridge is the object the web view registered under the name local.
		return (LWebView.JSCallNativeBridge) shadowOf((LWebView) activity.findViewById(webId)).getJavascriptInterface("local");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background threads finish. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 400 times, 10 ms apart (about 4 s), idling between checks; the final idle
		// and assert fail the test if the condition never holds.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}
}
