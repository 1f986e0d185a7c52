/*
 * Checks the menu rows beyond browsing: row 6 update check, 7 feedback, 8 about and 3 the
 * companion app. All of them are reached through the inherited clickRow on the main screen's menu.
 * The update and feedback agents are primed directly through setNewestRelease and addDevReply. The
 * companion tests depend on the network type at each click and on the mFile_history preferences
 * that record a fetched package.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MenuExtrasTest extends AppTestBase {
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void updateCheckAnswersAndIgnoresOnlySilently() throws Exception {
		network(-1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a network the check only toasts; with Wi-Fi and no newer release it reports that
		// the app is up to date.
		clickRow(main, 6);
		assertEquals("请检查手机联网状态", toast());
		network(ConnectivityManager.TYPE_WIFI);
		clickRow(main, 6);
		assertEquals("已经是最新版本", toast());

		UmengUpdateAgent.setNewestRelease(new UpdateResponse("2.1.0", "修复问题"));
		clickRow(main, 6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("最新版本：2.1.0\n\n更新内容：\n修复问题", shadowOf(dialog).getMessage().toString());
		// The positive button starts the download, which shows up as a log line under the
		// UmengUpdateAgent tag.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("download 2.1.0", ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);

		clickRow(main, 6);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button ignores this version. The automatic check at the next start
		// (mUpdateChecked reset to false) must then show no new dialog. A manual click from the
		// menu still shows one.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		setStatic(MainActivity.class, "mUpdateChecked", false);
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		clickRow(main, 6);
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackSendsRepliesAndNotifiesOfAnswers() {
		// A developer reply waiting before start must raise notification 1, and tapping it opens
		// the feedback screen.
		new FeedbackAgent(App.AppContext).getDefaultConversation().addDevReply("谢谢反馈");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("收到新回复", shadowOf(n).getContentTitle());
		assertEquals(FeedbackActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		Intent intent = clickRow(main, 7);
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		ListView list = feedback.findViewById(R.id.fb_reply_list);
		// An empty send only toasts and keeps the one existing reply. A real message is trimmed,
		// clears the box and appends a second row.
		feedback.findViewById(R.id.fb_send_btn).performClick();
		assertEquals("请输入反馈内容", toast());
		assertEquals(1, list.getAdapter().getCount());
		EditText content = feedback.findViewById(R.id.fb_send_content);
		content.setText(" 字典查不到字 ");
		feedback.findViewById(R.id.fb_send_btn).performClick();
		assertEquals("", content.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.fb_reply_content);
		assertEquals("字典查不到字", row.getText().toString());
	}

	@Test
	public void aboutShowsTitleAndVersion() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, clickRow(main, 8)).setup().get();
		assertEquals("乐乐作文 2.0.1", ((TextView) about.findViewById(R.id.about_app)).getText().toString());
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_about_title)).getText().toString());
	}

	@Test
	public void companionAppIsDownloadedInstalledOrOpened() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) App.AppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		network(ConnectivityManager.TYPE_MOBILE);
		// With no Wi-Fi entry, no fetch ahead happens at start, so the row has to download the
		// companion app on demand.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // a device without Wi-Fi
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		network(-1);
		// Offline, the row starts nothing and returns a null intent.
		assertNull(clickRow(main, 3));
		assertEquals("请检查手机联网状态", toast());

		network(ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		clickRow(main, 3);
		assertEquals("确定下载天天练吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs in the background; the test waits for the install intent that follows
		// it, which views a 6280-byte APK.
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(6280, new File(install.getData().getPath()).length());
		assertEquals("天天练下载完成", toast());

		// Once the file is downloaded, clicking again reuses the saved file.
		assertEquals(install.getData(), clickRow(main, 3).getData());

		// Once the companion package is installed with a launcher activity, the row opens that
		// activity instead.
		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.brivilio.SchoolFantasy";
		shadowOf(main.getPackageManager()).installPackage(companion);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName(companion.packageName, "org.cocos2dx.cpp.AppActivity"));
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName(companion.packageName, "org.cocos2dx.cpp.AppActivity"),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		assertEquals("org.cocos2dx.cpp.AppActivity", clickRow(main, 3).getComponent().getClassName());
	}

	@Test
	public void companionAppIsFetchedAheadOnWifi() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		SharedPreferences prefs = App.AppContext.getSharedPreferences("mFile_history", Context.MODE_PRIVATE);
		// as a run killed during its download left them
		prefs.edit().putBoolean("mPreLoadOnce", true).putBoolean("mInstallOnce", true).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// "null" is only the fallback when mFile is unset; a path with no file reads as length 0,
		// so the wait lasts until all 6280 bytes are written.
		waitUntil(() -> new File(prefs.getString("mFile", "null")).length() == 6280);
	}
}
