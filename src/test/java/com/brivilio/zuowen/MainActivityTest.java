/*
 * Covers the main browsing screen: the start page and its headers, URL interception and the back
 * stack, refresh after an error, switching content type from the menu, and night mode. Moving to a
 * new page or type starts a fresh MainActivity, and sometimes finishes the old one. The started()
 * helper therefore rebuilds the next screen from the recorded intent. App.UrlList is the shared
 * stack of page URLs, read with peek and size. App.mLux and the default time zone drive night
 * mode.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

public class MainActivityTest extends AppTestBase {
	/**
	 * The bar color is read from a ColorDrawable background, so a bar painted any other way makes
	 * the cast fail.
	 */
	private static int barColor(MainActivity main) {
		return ((ColorDrawable) main.findViewById(R.id.m_bar).getBackground()).getColor();
	}

	/**
	 * Asserts that the last started intent targets MainActivity, then runs it through setup so its
	 * layout and type color can be checked.
	 */
	private static MainActivity started(MainActivity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	@Test
	public void startShowsTheHomeOfTheZuowenType() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = controller.get();
		LWebView web = main.findViewById(R.id.mWeb);
		// Checked after create alone: the first load and its App-Version header are already issued
		// before start.
		assertEquals(HOST + "/zuowen/", shadowOf(web).getLastLoadedUrl());
		assertEquals("2.0.1", shadowOf(web).getLastAdditionalHttpHeaders().get("App-Version"));
		controller.start().resume().visible();
		assertEquals(main.getResources().getColor(R.color.zuowen), barColor(main));
		assertEquals(View.GONE, main.findViewById(R.id.btn_back).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.splash).getVisibility());
		// The splash stays up until 2000 ms of looper time have passed, and then the web view
		// takes its place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// the page never gets content here: the scroll restore stops with the screen
		controller.pause().stop().destroy();
		// Reflection reaches the private handler to show that, after destroy, no message or
		// callback is left pending on it.
		Field handler = MainActivity.class.getDeclaredField("mBrowserHandler");
		handler.setAccessible(true);
		assertFalse(((Handler) handler.get(main)).hasMessagesOrCallbacks());
	}

	@Test
	public void browseOpensReplacesAndGoesBack() {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LWebView web = main.findViewById(R.id.mWeb);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// True means the app handles the URL itself. Hosts that only contain or resemble the site
		// host count as foreign. Only the site's own host loads in place (false) and is pushed
		// onto App.UrlList.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.lessons.example.other.example/page"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m-lessons-example.other.example/page"));
		assertFalse(client.shouldOverrideUrlLoading(web, HOST + "/zuowen/list.php"));
		assertEquals(HOST + "/zuowen/list.php", App.UrlList.peek());
		assertEquals(1, App.UrlList.size());

		// On the first page, back only warns with a toast and the activity keeps running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// An article opened from the list adds a second entry; its back button finishes it and
		// pops the stack back to the list URL.
		MainActivity article = openPage(HOST + "/zuowen/123.shtml");
		assertEquals(2, App.UrlList.size());
		assertEquals(View.VISIBLE, article.findViewById(R.id.btn_back).getVisibility());
		article.findViewById(R.id.btn_back).performClick();
		assertTrue(article.isFinishing());
		assertEquals(HOST + "/zuowen/list.php", App.UrlList.peek());
	}

	@Test
	public void pageErrorOffersARefresh() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LWebView web = main.findViewById(R.id.mWeb);
		// -2 is passed as the error code; the refresh button then restarts the screen by finishing
		// it and starting a new MainActivity.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", HOST + "/zuowen/");
		main.findViewById(R.id.btn_refresh).performClick();
		assertTrue(main.isFinishing());
		started(main);
	}

	@Test
	public void menuSwitchesTheType() throws Exception {
		// Forcing the static mTipShowed to 1 makes the menu tip visible at start; opening the menu
		// hides it.
		setStatic(MainActivity.class, "mTipShowed", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_tip).getVisibility());
		main.findViewById(R.id.btn_menu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals(View.GONE, main.findViewById(R.id.img_tip).getVisibility());

		ListView menu = main.findViewById(R.id.menu_wrapper);
		// Position 4 switches to the chengyu type: a new screen starts at that type's home with
		// its own bar color and no back button.
		menu.performItemClick(null, 4, 4);
		assertTrue(main.isFinishing());
		MainActivity chengyu = started(main);
		assertEquals(HOST + "/chengyu/", App.UrlList.peek());
		assertEquals(chengyu.getResources().getColor(R.color.chengyu), barColor(chengyu));
		assertEquals(View.GONE, chengyu.findViewById(R.id.btn_back).getVisibility());
	}

	@Test
	public void nightModeFollowsLightAndHour() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Hour offset that makes local time 22:00, with values over 12 mapped negative so the GMT
		// id stays within ±12. Example: at 05 UTC, (22-5+24)%24 = 17, which becomes GMT-7, and
		// 05-7 = 22.
		int offset = (22 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
		try {
			// Lux 2 at 22:00 is night, so the bar takes the night color and the site cookie
			// carries gs_night=1.
			App.mLux = 2;
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			assertEquals(main.getResources().getColor(R.color.zuowen_night), barColor(main));
			assertTrue(CookieManager.getInstance().getCookie(HOST).contains("gs_night=1"));

			App.mLux = 20;
			// Zeroing the last change time lets the mode change at once; at lux 20, resuming then
			// restarts the screen in day colors.
			setStatic(App.class, "mNightLastChangeTime", 0L);
			controller.pause().resume();
			assertTrue(main.isFinishing());
			assertEquals(main.getResources().getColor(R.color.zuowen), barColor(started(main)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
