/*
 * Drives an article screen opened through openPage via its favourite and share buttons and its
 * JavaScript bridge, checking toasts, started screens, icons and the messages the screen sends
 * back to the page. Messages to the page are read from the web view's last loaded URL, and calls
 * into the share and analytics libraries from the last log entry under their tag. Each assertion
 * therefore depends on the action just before it.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ArticleTest extends AppTestBase {
	private static final String ARTICLE = HOST + "/zuowen/123.shtml";

	/**
	 * Icons are compared by the resource id their drawable was created from.
	 */
	private static int favorIcon(MainActivity article) {
		ImageView img = article.findViewById(R.id.img_favor);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Messages to the page show up as the last URL loaded, one carrying a HandleNativeMessage
	 * call.
	 */
	private static String lastMessage(MainActivity article) {
		return shadowOf((LWebView) article.findViewById(R.id.mWeb)).getLastLoadedUrl();
	}

	/**
	 * Newest entry for the tag; throws if the tag has no entries yet.
	 */
	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void favouriteNeedsLoginThenAsksThePage() {
		MainActivity article = openPage(ARTICLE);
		// Logged out, the favourite tap shows a toast and starts UserActivity instead of messaging
		// the page.
		article.findViewById(R.id.btn_favor).performClick();
		assertEquals("请先登录系统", ShadowToast.getTextOfLatestToast());
		assertEquals(UserActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

		login("u1001");
		// A new screen is opened after login so it starts logged in; the test expects this article
		// to show as favoured.
		article = openPage(ARTICLE);
		assertEquals(R.drawable.favored, favorIcon(article));
		article.findViewById(R.id.btn_favor).performClick();
		// While favoured, a tap sends unfavor with the id 123 as JSON, escaped inside a JavaScript
		// string argument.
		assertTrue(lastMessage(article).contains("HandleNativeMessage(\"unfavor\", \"{\\\"id\\\":\\\"123\\\"}\")"));
		// The page answers through the bridge, and each answer sets its toast and the matching
		// icon.
		bridge(article, R.id.mWeb).handleJSMessage("unfavor", "");
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.unfavored, favorIcon(article));
		bridge(article, R.id.mWeb).handleJSMessage("favor", "");
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favored, favorIcon(article));

		// Row 0 and its dialog's positive button end the login, as the next favourite tap asks to
		// log in again.
		article.onItemClick(null, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		article.findViewById(R.id.btn_favor).performClick();
		assertEquals("请先登录系统", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareWaitsForTheContentThenPostsToEachPlatform() {
		MainActivity article = openPage(ARTICLE);
		// Until the page has sent its content, share only shows a wait toast.
		article.findViewById(R.id.btn_share).performClick();
		assertEquals("请等待页面加载完成", ShadowToast.getTextOfLatestToast());

		// save_content gives the screen the title and body that each share below uses.
		bridge(article, R.id.mWeb).handleJSMessage("save_content", "{\"title\":\"春天\",\"body\":\"春天来了，小草绿了，花儿开了，燕子从南方飞回来了。我们去公园放风筝。\"}");
		// Parallel arrays: the dialog target, the platform the post is logged under and the share
		// image name.
		int[] targets = { R.id.share_circle, R.id.share_sina, R.id.share_qzone, R.id.share_qq };
		String[] platforms = { "WEIXIN_CIRCLE", "SINA", "QZONE", "QQ" };
		String[] images = { "wx", "wb", "qq", "qq" };
		for (int i = 0; i < targets.length; i++) {
			article.findViewById(R.id.btn_share).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(targets[i]).performClick();
			String post = lastLog("UMSocialService");
			assertTrue(post, post.startsWith("post " + platforms[i] + " "));
			assertTrue(post, post.contains("url=" + ARTICLE + "?track_id="));
			assertTrue(post, post.contains("image=" + HOST + "/share/zuowen/" + images[i] + ".png?id=123"));
			// The first target puts the start of the body in the title; the others use the page
			// title with the body as content.
			assertTrue(post, post.contains(i == 0 ? "title=春天来了，小草绿了" : "title=春天 content=春天来了"));
			assertEquals("event share {type=" + platforms[i] + "}", lastLog("MobclickAgent"));
		}
		// The content is the body's first 16 characters followed by "...".
		assertTrue(lastLog("UMSocialService").contains("content=春天来了，小草绿了，花儿开了，燕..."));
	}

	@Test
	public void pageBridgeAnswersThePage() {
		MainActivity article = openPage(ARTICLE);
		LWebView.JSCallNativeBridge bridge = bridge(article, R.id.mWeb);
		// copy trims the text before it reaches the clipboard.
		bridge.handleJSMessage("copy", "  一段文字 ");
		assertEquals("一段文字", ((ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已成功复制到剪切板", ShadowToast.getTextOfLatestToast());
		bridge.handleJSMessage("toast", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		// confirm shows the message and echoes data back through confirm_click, with value OK or
		// CANCEL for the button pressed.
		bridge.handleJSMessage("confirm", "{\"message\":\"删除吗？\",\"data\":{\"id\":7}}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lastMessage(article).contains("confirm_click\", \"{\\\"value\\\":\\\"OK\\\",\\\"data\\\":{\\\"id\\\":7}}"));
		bridge.handleJSMessage("confirm", "{\"message\":\"删除吗？\",\"data\":{\"id\":7}}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(lastMessage(article).contains("CANCEL"));
		// With an empty argument the dialog still opens, and the answer carries only the value.
		bridge.handleJSMessage("confirm", "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lastMessage(article).contains("confirm_click\", \"{\\\"value\\\":\\\"OK\\\"}"));

		// search starts a screen with the word in its word extra.
		bridge.handleJSMessage("search", "春天");
		assertEquals("春天", shadowOf(article).getNextStartedActivity().getStringExtra("word"));
		bridge.handleJSMessage("login", "");
		assertEquals(UserActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

		login("u1001");
		// The cached profile is removed first, so the check shows refresh_profile fetched it
		// again.
		App.Cache.remove("my_profile");
		bridge.handleJSMessage("refresh_profile", "");
		assertTrue(App.Cache.has("my_profile"));

		ShadowLog.clear();
		// The test checks the SDK's log entries for the app id in use and a sent request.
		new JavaScriptObject(article).openWxApp("pages/index", "gh_zuowen");
		assertTrue(lastLog("MicroMsg.PaySdk.WXFactory").contains("appId = YOUR_WX_APP_ID"));
		assertTrue(lastLog("MicroMsg.SDK.WXApiImplV10").startsWith("sendReq"));
	}
}
