/*
 * Exercises the data layer against the stub site: the key-value cache with expiry, the service's
 * caching of profile and hot-word answers online and offline, App.clearCache's three flags, the
 * cookie copy kept by LCookieManager, DataRequest's GET and download, and the progress
 * notification of LDownloadListener. Network and login come from the base class helpers.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;

import com.brivilio.utils.LCookieManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class DataTest extends AppTestBase {
	/**
	 * Records progress and the final result; super.onExecute is called so the notification logic
	 * still runs.
	 */
	private static class Listener extends LDownloadListener {
		final List<Integer> progress = new ArrayList<Integer>();
		Boolean success;

		@Override
		protected void onExecute(long length, Integer... p) {
			super.onExecute(length, p);
			// Only the first progress value of each call is kept.
			progress.add(p[0]);
		}

		@Override
		protected void onPostExecute(boolean isSuccess) {
			success = isSuccess;
		}
	}

	@Test
	public void cacheKeepsRowsUntilTheyExpire() throws Exception {
		DataCache cache = App.Cache;
		// Expiry is in seconds since the epoch, so now - 1 has already passed and now + 60 is a
		// minute ahead.
		long now = System.currentTimeMillis() / 1000;
		cache.put("a", "1");
		// A second put of the same key overwrites the first.
		cache.put("a", "2");
		assertEquals("2", cache.get("a"));
		cache.put("old", "x", now - 1);
		assertFalse(cache.has("old"));
		assertNull(cache.get("old"));
		cache.put("soon", "y", now + 60);
		assertTrue(cache.has("soon"));
		cache.put("get_hotwords_1", "[]");
		cache.put("get_hotwords_2", "[]");
		// Removes each get_hotwords_ entry and leaves other keys, as the next two asserts check.
		App.Data.clearHotwordsCache();
		assertFalse(cache.has("get_hotwords_1") || cache.has("get_hotwords_2"));
		assertTrue(cache.has("a"));
		cache.remove("a");
		assertFalse(cache.has("a"));
		cache.clear();
		assertFalse(cache.has("soon"));
		// the app's threads share the cache: a write must not close the connection under a read
		Thread writer = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				cache.put("w", String.valueOf(i));
			}
		});
		writer.start();
		// These reads run on this thread while the writer runs; the test fails if either side
		// throws.
		for (int i = 0; i < 300; i++) {
			cache.has("soon");
		}
		writer.join();
	}

	@Test
	public void serviceCachesGoodAnswersOnly() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// Before login the profile answer is not a good one: null comes back and nothing is
		// cached.
		assertNull(App.Data.getMyProfile(true));
		assertFalse(App.Cache.has("my_profile"));

		login("u1002");
		JSONObject profile = App.Data.getMyProfile(false);
		assertEquals("小红", profile.getString("nickname"));
		assertEquals("http://www.app-host.example/avatar/u1002.png", profile.getString("avatar"));
		// Hot words for a prefix come back as a JSON array.
		assertEquals("[\"春天\",\"春节\"]", App.Data.getHotwords("春", false).toString());
		// Offline, non-forced calls still answer from the cache, while a forced profile call
		// returns null and also drops the cached profile.
		network(-1);
		assertEquals("小红", App.Data.getMyProfile(false).getString("nickname"));
		assertEquals(2, App.Data.getHotwords("春", false).length());
		assertNull(App.Data.getMyProfile(true));
		assertFalse(App.Cache.has("my_profile"));

		new File(App.AppContext.getCacheDir(), "sub").mkdirs();
		assertTrue(new File(App.AppContext.getCacheDir(), "sub/f").createNewFile());
		// The first flag deletes files but keeps folders: sub/f goes, sub stays.
		App.clearCache(true, false, false);
		assertFalse(new File(App.AppContext.getCacheDir(), "sub/f").exists());
		assertTrue(new File(App.AppContext.getCacheDir(), "sub").isDirectory());
		// The second flag deletes the web view's database file, while the cached rows survive.
		App.AppContext.openOrCreateDatabase("webview.db", 0, null).close();
		App.clearCache(false, true, false);
		assertFalse(App.AppContext.getDatabasePath("webview.db").exists());
		// Hot-word keys are get_hotwords_ plus the word's hashCode.
		assertTrue(App.Cache.has("get_hotwords_" + "春".hashCode()));
		// The third flag clears the data cache.
		App.clearCache(false, false, true);
		assertFalse(App.Cache.has("get_hotwords_" + "春".hashCode()));
	}

	@Test
	public void cookiesOfTheSiteAreKeptAndReplayed() {
		LCookieManager cookies = LCookieManager.getInstance(App.AppContext);
		CookieManager store = CookieManager.getInstance();
		// Only HOST's cookies are kept: another host, and a host that merely starts with HOST's
		// name, are both ignored.
		store.setCookie("http://other.example", "gs_pass=x");
		cookies.saveCookieByWebkit("http://other.example/login");
		store.setCookie("http://m.lessons.example.other.example", "gs_pass=x");
		cookies.saveCookieByWebkit("http://m.lessons.example.other.example/login");
		assertTrue(cookies.getCookies().isEmpty());

		store.setCookie(HOST, "gs_pass=u1001");
		cookies.saveCookieByWebkit(HOST + "/login/success.php");
		// The kept string starts with the gs_pass pair, followed by more after "; ".
		assertTrue(cookies.getCookies().get(HOST).toString().startsWith("gs_pass=u1001; "));
		store.removeAllCookie();
		// Loading puts the kept cookie back into the emptied WebView store; only the name=value
		// pair comes back.
		cookies.loadCookiesByWebkit();
		assertEquals("gs_pass=u1001", store.getCookie(HOST));

		store.removeAllCookie();
		store.setCookie(HOST, "other=1");
		// Saving from a page where gs_pass is gone drops the kept cookies for the host.
		cookies.saveCookieByWebkit(HOST + "/logout.php");
		assertTrue(cookies.getCookies().isEmpty());

		store.setCookie(HOST, "gs_pass=u1001");
		cookies.saveCookieByWebkit(HOST + "/login/success.php");
		// clearCookies empties both the kept copy and the WebView store.
		cookies.clearCookies();
		assertTrue(cookies.getCookies().isEmpty());
		assertNull(store.getCookie(HOST));
	}

	@Test
	public void requestsSendTheCookieAndDownloadWholeFiles() throws Exception {
		DataRequest request = new DataRequest(App.AppContext);
		// Without the cookie the profile request still gets a body, carrying errcode 401; a
		// missing page gives null.
		assertTrue(request.get(HOST + "/zuowen/service/get_my_profile.php").contains("\"errcode\":401"));
		assertNull(request.get(HOST + "/no/such/page"));
		login("u1001");
		// The request object was made before login yet now sends the cookie, so the cookie is read
		// per request.
		assertTrue(request.get(HOST + "/zuowen/service/get_my_profile.php").contains("小明"));

		String file = App.AppContext.getCacheDir() + "/apk/companion.apk";
		Listener listener = new Listener();
		request.download("http://r.lessons.example/dat/download/SchoolFantasy_zuowenapp.apk", file, listener);
		assertTrue(listener.success);
		// Exactly two progress calls, 65 then 100, and all 6280 bytes reach the file.
		assertEquals("[65, 100]", listener.progress.toString());
		assertEquals(6280, new File(file).length());

		listener = new Listener();
		// A target path that can't be written and a source that answers with an error both end
		// with success false; the failed download leaves no file.
		request.download("http://r.lessons.example/dat/download/SchoolFantasy_zuowenapp.apk", "no-folder", listener);
		assertFalse(listener.success);
		listener = new Listener();
		request.download(HOST + "/avatar/none.png", file + ".png", listener);
		assertFalse(listener.success);
		assertFalse(new File(file + ".png").exists());

		// sendResponseHeaders with length 0 means a chunked body with no Content-Length, and the
		// download is expected to fail without a known length.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("no length".getBytes());
			exchange.close();
		});
		chunked.start();
		try {
			listener = new Listener();
			request.download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/f", file, listener);
			assertFalse(listener.success);
		} finally {
			// Stopped in finally, so a failed assert doesn't leave the port bound.
			chunked.stop(0);
		}
	}

	@Test
	public void downloadNotificationShowsProgressUntilDone() {
		NotificationManager nm = (NotificationManager) App.AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Listener listener = new Listener();
		// The listener is driven by hand here, with no download behind it.
		listener.onPreExecute(App.AppContext);
		listener.onExecute(5242880, 10);
		// Notifications are off until isShowNotification(true), so this progress posts nothing.
		assertEquals(0, shadowOf(nm).size());
		listener.isShowNotification(true);
		listener.onExecute(5242880, 10);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("下载已完成0%", shadowOf(n).getContentText());
		listener.onExecute(5242880, 50);
		n = shadowOf(nm).getNotification(1);
		// 5242880 bytes is 5 × 1024 × 1024, shown as 5.00MB in the title of notification id 1.
		assertEquals("文件大小：5.00MB", shadowOf(n).getContentTitle());
		assertEquals("下载已完成50%", shadowOf(n).getContentText());
		// At 100 the notification is removed, and a repeated 100 posts nothing new.
		listener.onExecute(5242880, 100);
		assertEquals(0, shadowOf(nm).size());
		listener.onExecute(5242880, 100);
		assertEquals(0, shadowOf(nm).size());
	}
}
