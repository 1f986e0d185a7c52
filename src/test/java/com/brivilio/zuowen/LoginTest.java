/*
 * Exercises login and logout through the user screen, the login web page and the JavaScript
 * bridge, and checks that the notes row requires a login. Each test builds the next activity by
 * hand from the intent the previous one started, because Robolectric only records started
 * activities. The cookie manager, App.Data's profile and App.UrlList are shared state that later
 * steps read. Where work finishes in the background, the test polls until the result reaches the
 * toast or the menu's first row.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;
import android.widget.ListView;

import com.brivilio.utils.LMenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class LoginTest extends AppTestBase {
	/**
	 * Row 0 of the sliding menu is the user row: after a login it holds the user's name and icon,
	 * and after a logout it holds the R.string.user title.
	 */
	private static LMenuItem userRow(MainActivity main) {
		return (LMenuItem) ((ListView) main.findViewById(R.id.menu_wrapper)).getItemAtPosition(0);
	}

	@Test
	public void loginKeepsTheCookieAndShowsTheUser() throws Exception {
		// -1 is passed as the network type for no connection, so the first login button must
		// refuse with the network toast and start nothing.
		network(-1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = clickRow(main, 0);
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		user.findViewById(R.id.user_tsina).performClick();
		assertEquals("请检查手机联网状态", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(user).getNextStartedActivity());

		network(ConnectivityManager.TYPE_WIFI);
		user.findViewById(R.id.user_qzone).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
		LWebView web = login.findViewById(R.id.login_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The authorize URL has to carry the success page as state and the site's qzone callback
		// as redirect_uri, both URL-encoded.
		assertTrue(url, url.startsWith("https://graph.qq.com/oauth2.0/authorize?state=http%3A%2F%2Fm.lessons.example%2Flogin%2Fsuccess.php&"));
		assertTrue(url, url.contains("&client_id=YOUR_QZONE_CLIENT_ID&redirect_uri=http%3A%2F%2Fwww.site.example%2Flogin%2Fqzone.php"));

		// The session cookie is planted first, as the site would set it, before the finished page
		// and the login_finish bridge message are replayed.
		CookieManager.getInstance().setCookie(HOST, "gs_pass=u1001");
		shadowOf(web).getWebViewClient().onPageFinished(web, HOST + "/login/success.php");
		bridge(login, R.id.login_webview).handleJSMessage("login_finish", "");
		// Success is reported asynchronously, so the test polls for the toast before it reads the
		// started intent.
		waitUntil(() -> "用户登录成功".equals(ShadowToast.getTextOfLatestToast()));
		intent = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

		MainActivity back = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The profile arrives in the background on the new main screen; the test waits for the
		// name and then requires the downloaded icon file to be non-empty.
		waitUntil(() -> "小明".equals(userRow(back).title));
		assertTrue(new File(userRow(back).uriIcon.getPath()).length() > 0);
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		login("u1001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> "小明".equals(userRow(main).title));
		// Tapping the user row while logged in asks for confirmation instead of opening the user
		// screen.
		clickRow(main, 0);
		assertEquals("确定注销当前用户吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the logout's effects are in place before they are
		// checked.
		idle();
		assertEquals("用户已注销", ShadowToast.getTextOfLatestToast());
		// After logout the row falls back to the resource title with no literal one, and both the
		// cached profile and the site cookie are gone.
		assertEquals(R.string.user, userRow(main).resTitle);
		assertNull(userRow(main).title);
		assertNull(App.Data.getMyProfile(false));
		assertNull(CookieManager.getInstance().getCookie(HOST));
	}

	@Test
	public void notesNeedALogin() {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a login, row 1 leads to the user screen along with a toast.
		assertEquals(UserActivity.class.getName(), clickRow(main, 1).getComponent().getClassName());
		assertEquals("请先登录系统", ShadowToast.getTextOfLatestToast());

		login("u1001");
		// Once logged in, the same row starts a MainActivity on notes.php, pushed onto App.UrlList
		// above the entry already there, hence size 2.
		assertEquals(MainActivity.class.getName(), clickRow(main, 1).getComponent().getClassName());
		assertEquals(HOST + "/zuowen/notes.php", App.UrlList.peek());
		assertEquals(2, App.UrlList.size());
	}
}
