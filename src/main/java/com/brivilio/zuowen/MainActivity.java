/*
 * Shows one page of the app in a WebView, with a left sliding menu, a title bar and toolbar
 * buttons, and opens a new instance of itself for each page pushed onto App.UrlList, so that back
 * navigation follows an activity stack. onCreate sets up several things: the menu, the colors from
 * the current type's TypeConfig and night mode, the WebView clients that send in-site links
 * through App.UrlList.push, and a poll that restores the scroll position. Static maps keep each
 * URL's scroll offset and night flag across instances. A second strand downloads and opens a
 * companion game package. It coordinates through the "mFile_history" preferences: mFile holds the
 * saved package path or "null", mInstallOnce blocks a second download, mPreLoadOnce limits the
 * silent preload to once per run, and postDownload limits the report request.
 */
package com.brivilio.zuowen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.brivilio.utils.AppUrlList;
import com.brivilio.utils.Helper;
import com.brivilio.utils.LCookieManager;
import com.brivilio.utils.LMenuAdapter;
import com.brivilio.utils.LMenuItem;
import com.brivilio.utils.LThread;
import com.brivilio.utils.ToRightGestureListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements AdapterView.OnItemClickListener {
	/**
	 * Vertical scroll offset per WebView URL, written in onStop and read by the restore poll in
	 * onCreate; it is static, so a new instance for the same URL returns to where the old one was.
	 */
	private final static Map<String, Integer> mPositions = new HashMap<String, Integer>();
	/**
	 * -1 means not yet drawn in this process, 1 means the tip image stays visible, 0 means hidden;
	 * hideTip stores 0 so instances created later skip the tip as well.
	 */
	private static int mTipShowed = -1;
	private RelativeLayout mPageError = null;
	/**
	 * Set by goBack so that a second back press or swipe before this activity is gone does not pop
	 * App.UrlList again.
	 */
	private boolean mBacked = false;
	private Activity mActivity = this;
	/**
	 * Runs the scroll-restore poll on the UI thread; onDestroy removes everything still queued on
	 * it.
	 */
	private final Handler mBrowserHandler = new Handler();
	private LMenuAdapter mMenuAdapter;
	/**
	 * Lets only the first instance in a process run the silent update check.
	 */
	private static boolean mUpdateChecked = false;
	/**
	 * True once the first onCreate of the process has reset the per-run preference flags.
	 */
	private static boolean mRunStarted = false;
	/**
	 * Non-null once the splash has been scheduled, which stops later instances in the same process
	 * from showing it again.
	 */
	private static Handler mSplashHandler = null;
	/**
	 * Night-mode flag each URL was rendered with; onResume compares it with App.isNight to decide
	 * whether to rebuild the page.
	 */
	private static Map<String, Boolean> mIsNights = new HashMap<String, Boolean>();
	private LWebView mBrowser;
	private ProgressBar mProBar;
	ListView mwrapper;
	List<LMenuItem> mMenuItems = new ArrayList<LMenuItem>();
	SharedPreferences mPrefs;

	/**
	 * True when the user asked for the game download, which shows a notification and opens the
	 * installer when it is done; false for the silent Wi-Fi preload.
	 */
	private boolean mIsInstall = false;
	/**
	 * Created inside the download thread, so it stays null until this instance starts a download;
	 * every use outside that thread checks for null first.
	 */
	LDownloadListener mListener = null;
	/**
	 * Path being downloaded into (the final path plus ".tmp"); mRealFileName is the path it is
	 * renamed to. Both stay empty strings until a download starts in this instance.
	 */
	private String mFileName = "";
	private String mRealFileName = "";

	/**
	 * Called from the menu's opened listener, so the tip disappears the first time the user sees
	 * the menu.
	 */
	private void hideTip() {
		findViewById(R.id.img_tip).setVisibility(View.GONE);
		mTipShowed = 0;
	}

	/**
	 * The order of these adds fixes the positions that onItemClick switches on (0 user, 1 notes, 2
	 * zuowen, 3 school fantasy, 4 chengyu, 5 zidian, 6 update, 7 feedback, 8 about); adding or
	 * reordering rows means changing that switch too. Row 0 is the one refresh_profile and user
	 * replace.
	 */
	private void setMenu() {
		mMenuItems.add(new LMenuItem(1, R.string.user, R.drawable.avatar));
		mMenuItems.add(new LMenuItem(2, R.string.notes, R.drawable.notes));
		mMenuItems.add(new LMenuItem(2, R.string.zuowen, R.drawable.zuowen));
		mMenuItems.add(new LMenuItem(2, R.string.school_fantasy, R.drawable.tiantianlian));
		mMenuItems.add(new LMenuItem(2, R.string.chengyu, R.drawable.chengyu));
		mMenuItems.add(new LMenuItem(2, R.string.zidian, R.drawable.zidian));
		mMenuItems.add(new LMenuItem(2, R.string.update, R.drawable.update));
		mMenuItems.add(new LMenuItem(2, R.string.feedback, R.drawable.feedback));
		mMenuItems.add(new LMenuItem(2, R.string.about, R.drawable.about));

		mMenuAdapter = new LMenuAdapter(this, mMenuItems);
		mwrapper = (ListView) findViewById(R.id.menu_wrapper);
		mwrapper.setAdapter(mMenuAdapter);
		mwrapper.setOnItemClickListener(this);

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.65f);
		sm.setMode(SlidingMenu.LEFT);
		// Swiping the menu open works only from the screen margin, so horizontal swipes inside the
		// page still reach the WebView.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// On pushed pages the menu cannot be swiped open at all; the back button takes the menu
		// button's place there.
		if (App.canGoBack()) {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		// onItemClick removes this listener, so after any menu choice, opening the menu no longer
		// touches the tip.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				hideTip();
			}
		});
	}

	/**
	 * Loads the profile on an LThread background step, then on the UI thread swaps menu row 0 for
	 * the nickname and a local avatar file. A null profile or an empty avatar URL leaves the row
	 * unchanged. If the cache file for the avatar URL exists, it is used at once. Otherwise a
	 * nested LThread downloads it to that cache path and updates the row only when the listener
	 * has reported success.
	 */
	private void refresh_profile() {
		LThread thread = new LThread(mActivity) {
			JSONObject profile;

			@Override
			protected void doInBackground() {
				profile = App.Data.getMyProfile(false);
			}

			@Override
			protected void doInUI() {
				boolean logined = profile != null;
				if (logined) {
					final String url = profile.optString("avatar");
					if (!url.equals("")) {
						final String sFile = App.Settings.getCacheFileByUrl(url);
						File fFile = new File(sFile);
						if (fFile.exists()) {
							App.log("get file cache", url + " " + sFile);
							mMenuItems.set(0, new LMenuItem(1, profile.optString("nickname"), Uri.parse(sFile)));
							mMenuAdapter.notifyDataSetChanged();
						} else {
							LThread lth = new LThread(mActivity) {
								boolean mSuccessed = false;

								@Override
								protected void doInBackground() {
									LDownloadListener listener = new LDownloadListener() {
										@Override
										protected void onPostExecute(boolean successed) {
											App.log("download file", successed + " " + url + " " + sFile);
											mSuccessed = successed;
										}
									};
									// doInUI reads mSuccessed afterwards, so the row changes only
									// if onPostExecute has set it to true by then.
									new DataRequest(mActivity).download(url, sFile, listener);
								}

								@Override
								protected void doInUI() {
									if (mSuccessed) {
										mMenuItems.set(0, new LMenuItem(1, profile.optString("nickname"), Uri.parse(sFile)));
										mMenuAdapter.notifyDataSetChanged();
									}
								}
							};
							lth.start();
						}
					}
				}
			}
		};
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands the result on to App.Share so the share library learns the outcome of the platform
		// app it started.
		App.Share.callback(requestCode, resultCode, data);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// The menu layout is placed behind the content; setMenu looks up menu_wrapper in it, so
		// this call has to come before setMenu.
		setBehindContentView(R.layout.main_menu);

		mBrowser = (LWebView) findViewById(R.id.mWeb);
		final View splash = mActivity.findViewById(R.id.splash);
		// The splash appears only when the SHOW_SPLASH setting is "y" and only for the first
		// instance in the process. The WebView loads while invisible for 2000 ms, then the splash
		// fades out.
		if (App.Settings.getString("SHOW_SPLASH").equals("y") && mSplashHandler == null) {
			mSplashHandler = new Handler();
			mBrowser.setVisibility(View.INVISIBLE);
			splash.setVisibility(View.VISIBLE);
			mSplashHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBrowser.setVisibility(View.VISIBLE);
					splash.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
					splash.setVisibility(View.GONE);
				}
			}, 2000);
		}

		setMenu();

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		final RelativeLayout m_bar = (RelativeLayout) findViewById(R.id.m_bar);
		final RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		final RelativeLayout btn_menu = (RelativeLayout) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getSlidingMenu().showMenu();
			}
		});
		// Pushed pages show the back button and root pages show the menu button; exactly one of
		// the two is visible.
		btn_back.setVisibility(App.canGoBack() ? View.VISIBLE : View.GONE);
		btn_menu.setVisibility(App.canGoBack() ? View.GONE : View.VISIBLE);

		setFavor();
		setShare();

		// The TypeConfig for the current type supplies the bar color, the progress drawable, and
		// the fallback title used in onReceivedError.
		final TypeConfig config = App.getConfig(App.UrlList.getType());
		m_bar.setBackgroundResource(config.resColor);
		btn_back.setBackgroundResource(config.resColor);
		btn_menu.setBackgroundResource(config.resColor);
		TextView txtTitle = (TextView) findViewById(R.id.title);
		final String url = App.UrlList.peek();
		boolean isNight = App.isNight();
		// Remembers the night mode this URL was rendered with, so onResume can notice a change.
		mIsNights.put(url, isNight);
		txtTitle.setTextColor(getResources().getColor(isNight ? R.color.title_night : R.color.title));
		mBrowser.setBackgroundColor(mActivity.getResources().getColor(isNight ? R.color.bg_night : R.color.bg));
		// The page learns night mode from the gs_night cookie ("1" or "0"), set here before the
		// loadUrl below.
		LCookieManager.getInstance(mActivity).setCookieByWebkit("gs_night", isNight ? "1" : "0");

		// Drawn once per process: Math.random() * 100 lies in [0, 100), so values below 25, a
		// quarter of draws, keep the tip; for example 17.3 gives 1 and 64.0 gives 0.
		if (mTipShowed < 0) {
			if (Math.random() * 100 < 25) {
				mTipShowed = 1;
			} else {
				mTipShowed = 0;
			}
		}

		if (mTipShowed == 0) {
			findViewById(R.id.img_tip).setVisibility(View.GONE);
		}

		// A rightward swipe on the page acts as back; goBack ignores it on root pages.
		ToRightGestureListener listener = new ToRightGestureListener() {
			@Override
			protected void onToRightGesture() {
				goBack();
			}
		};

		mProBar = (ProgressBar) findViewById(R.id.pro_bar);
		mProBar.setProgressDrawable(config.drawProgressBar);

		// When offline, cached copies are used even when stale, so pages visited earlier still
		// open.
		mBrowser.getSettings().setCacheMode(App.isConnected() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mBrowser.setOnTouchListener(listener);
		mBrowser.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles containing "not" or "找不到" are taken as error pages, and the earlier title
				// stays.
				if (title.contains("not") || title.contains("找不到")) {
					return;
				}
				TextView txtTitle = (TextView) findViewById(R.id.title);
				txtTitle.setText(Helper.ellipsis(title, 22));
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProBar.setProgress(newProgress);
			}
		});
		mBrowser.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				TextView txtTitle = (TextView) findViewById(R.id.title);
				txtTitle.setText(config.title);
				mPageError = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.page_error, null);
				mBrowser.addView(mPageError, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mPageError.setVisibility(View.VISIBLE);
				findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						refresh();
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// getHitTestResult can be null, in which case UNKNOWN_TYPE is used; push decides
				// what to do partly from this hit type.
				int hitType = view.getHitTestResult() == null ? WebView.HitTestResult.UNKNOWN_TYPE : view.getHitTestResult().getType();

				App.log("shouldOverrideUrlLoading", hitType + " " + url);

				// Returning false for non-http schemes leaves them to the WebView's own handling.
				if (!url.startsWith("http")) {
					return false;
				}

				// links outside the site are swallowed
				if (!Pattern.matches("^(?i)http://[\\w\\-_]+\\.lessons\\.example([/?#].*)?", url)) {
					return true;
				}
				// push result codes as used here: 0 means consumed with nothing to load; 1
				// replaces this activity with a fresh one using the zoom transition; 2 stacks a
				// new activity with the slide transition; any other value lets the WebView load
				// the URL in place.
				int i = App.UrlList.push(hitType, url);
				if (i == 0) {
					return true;
				} else if (i == 1) {
					finish();
					startActivity(new Intent(mActivity, MainActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
				} else if (i == 2) {
					startActivity(new Intent(mActivity, MainActivity.class));
					overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				} else {
					return false;
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				mProBar.setVisibility(View.GONE);

				// On article pages (type 1) the page is asked for its content; the share button
				// then reads mBrowser.Content and refuses to share until the title and body are
				// both non-empty.
				int typeUrl = AppUrlList.getUrlType(App.UrlList.peek());
				if (typeUrl == 1) {
					mBrowser.sendMessage("get_content", null);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new load restarts the bar at 0; onPageFinished hides it again.
				mProBar.setProgress(0);
				mProBar.setVisibility(View.VISIBLE);
			}
		});

		// restore the saved scroll position once the page has content
		mBrowserHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Polls every 100 ms until the page has some content height, then scrolls once to
				// the saved offset for the current URL and stops reposting.
				if (mBrowser.getContentHeight() > 0) {
					String url = mBrowser.getUrl();
					if (mPositions.containsKey(url)) {
						int y = mPositions.get(url);
						mBrowser.scrollTo(0, y);
					}
					mBrowserHandler.removeCallbacks(this);
				} else {
					mBrowserHandler.postDelayed(this, 100);
				}
			}
		}, 100);

		Map<String, String> headers = new HashMap<String, String>();
		// This header goes only with this first request.
		headers.put("App-Version", App.Version);
		mBrowser.getSettings().setJavaScriptEnabled(true);
		// The script bridge is exposed as "myObj" and JavaScript is turned on before loadUrl, so
		// the first page can already use it.
		mBrowser.addJavascriptInterface(new JavaScriptObject(mActivity), "myObj");
		mBrowser.loadUrl(App.UrlList.peek(), headers);

		fbSync();
		// Silent check, once per process; the menu's update entry calls it with true.
		if (!mUpdateChecked) {
			mUpdateChecked = true;
			App.checkUpdate(this,false);
		}

		// 取得SharedPreferences的对象
		mPrefs = getSharedPreferences("mFile_history", Activity.MODE_PRIVATE);
		// a run that was killed left its per-run flags set, as only the exit clears them
		if (!mRunStarted) {
			// On the first onCreate of a process, mPreLoadOnce is cleared so the preload can run
			// this run. mInstallOnce is cleared only when no package path is saved, so a finished
			// download is not fetched again, while one cut off earlier can start over.
			mRunStarted = true;
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("mPreLoadOnce", false);
			if (mPrefs.getString("mFile", "null").equals("null")) {
				editor.putBoolean("mInstallOnce", false);
			}
			editor.commit();
		}
		
		//提前缓存天天练apk到本地
		preLoadSchoolFantasy();
	}

	/**
	 * Silent preload of the game package, skipped when the game is installed or the device is
	 * offline. It runs at most once per run and only when the saved file is at least 7 days old
	 * (1000 * 60 * 60 * 24 * 7 = 604,800,000 ms). In that case it deletes the old file, resets the
	 * saved path and the download guard, and downloads again, but only on Wi-Fi.
	 */
	private void preLoadSchoolFantasy() {
		// 判断是否安装天天练
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.brivilio.SchoolFantasy");

		// 安装了天天练，或者没联网，则不下载天天练程序
		if (launchIntent != null || !App.isConnected())
			return;

		String mFile = mPrefs.getString("mFile", "null");
		File fFile = new File(mFile);
		//本次运行中第一次执行
		boolean mPreLoadOnce = mPrefs.getBoolean("mPreLoadOnce", false);
		if (!mPreLoadOnce) {
			SharedPreferences.Editor editor = mPrefs.edit();
			// Also clears postDownload, so the report request can be sent once more in this run.
			editor.putBoolean("postDownload", false);
			editor.putBoolean("mPreLoadOnce", true);
			editor.commit();
			
			// For the "null" path or a missing file, File.lastModified returns 0, so the
			// difference from now far exceeds 7 days and a fresh download is started.
			long time = fFile.lastModified();
			long current_time = new Date().getTime();

			// 如果现在时间 与 上次下载文件 的时间差 大于7天
			if (current_time - time >= 1000L * 60 * 60 * 24 * 7) {
				// 删除大于7天的app
				if (fFile.exists()) {
					fFile.delete();
				}
				
				editor = mPrefs.edit();
				editor.putString("mFile", "null");
				editor.putBoolean("mInstallOnce", false);
				editor.commit();

				// 判断是否wifi状态
				ConnectivityManager mConnectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetworkInfo = mConnectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// mIsInstall false keeps this download silent: no installer opens when it
				// finishes.
				if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
					mIsInstall = false;
					startDownloadSchoolFantasy();
				} 
			}	
		}
	}

	/**
	 * Article pages only. The numeric article id is taken from the URL with APP_HOST +
	 * "/zuowen/<digits>.shtml"; for example APP_HOST + "/zuowen/123.shtml" gives cid "123". The
	 * icon shows whether the profile's favorites object has that id as a key, and a tap asks the
	 * page to favor or unfavor it.
	 */
	private void setFavor() {
		int typeUrl = AppUrlList.getUrlType(App.UrlList.peek());
		if (typeUrl == 1) {
			final RelativeLayout btn_favor = (RelativeLayout) findViewById(R.id.btn_favor);
			btn_favor.setVisibility(View.VISIBLE);
			final JSONObject profile = App.Data.getMyProfile(false);
			Pattern pattern = Pattern.compile("^(?i)" + App.Settings.getString("APP_HOST") + "/zuowen/(\\d+).shtml.*?");
			Matcher m = pattern.matcher(App.UrlList.peek());
			m.find();
			final String cid = m.group(1);
			if (profile != null) {
				((ImageView) mActivity.findViewById(R.id.img_favor)).setImageResource((profile.optJSONObject("favorites") != null && profile.optJSONObject("favorites").has(cid)) ? R.drawable.favored : R.drawable.unfavored);
			}
			btn_favor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The profile is read again at tap time, so a login made after the page opened
					// counts.
					JSONObject profile = App.Data.getMyProfile(false);
					if (profile == null) {
						Helper.createToast(mActivity, "请先登录系统", Toast.LENGTH_LONG).show();
						mActivity.startActivity(new Intent(mActivity, UserActivity.class));
						mActivity.overridePendingTransition(0, 0);
					} else if (!App.isConnected()) {
						Helper.createToast(mActivity, "请检查手机联网状态", Toast.LENGTH_LONG).show();
					} else {
						JSONObject data = new JSONObject();
						try {
							data.put("id", cid);
						} catch (JSONException e) {
						}
						App.log("favor", data.toString());
						// If the id is already a favorite the page is sent "unfavor", otherwise
						// "favor", with {"id": cid} as data.
						if (profile.optJSONObject("favorites") != null && profile.optJSONObject("favorites").has(cid)) {
							mBrowser.sendMessage("unfavor", data);
						} else {
							mBrowser.sendMessage("favor", data);
						}
					}
				}
			});
		}
	}

	/**
	 * Article pages only: offers a dialog of four share targets. A tap is refused when offline or
	 * before the page has reported its title and body.
	 */
	private void setShare() {
		int typeUrl = AppUrlList.getUrlType(App.UrlList.peek());
		if (typeUrl == 1) {
			RelativeLayout btn_share = (RelativeLayout) findViewById(R.id.btn_share);
			btn_share.setVisibility(View.VISIBLE);
			btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!App.isConnected()) {
						Helper.createToast(mActivity, "请检查手机联网状态", Toast.LENGTH_LONG).show();
						return;
					} else if (mBrowser.Content.optString("title").equals("") || mBrowser.Content.optString("body").equals("")) {
						Helper.createToast(mActivity, "请等待页面加载完成", Toast.LENGTH_LONG).show();
						return;
					}
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					};
					View viewShare = LayoutInflater.from(mActivity).inflate(R.layout.pan_share, null);
					// The dialog carries the pan_share view and only a cancel button; each target
					// button in it dismisses the dialog first and then shares.
					final AlertDialog dialog = Helper.showAlertDialog(mActivity, "分享", "", AlertDialog.THEME_HOLO_LIGHT, null, null, "取消", viewShare, listener);
					View.OnClickListener shareListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
								@Override
								public void onStart() {
								}
								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("type", platform.toString());
									MobclickAgent.onEvent(mActivity, "share", map);
								}
							};
							int id = v.getId();
							SHARE_MEDIA type = null;
							String host = App.Settings.getString("APP_HOST");
							Pattern pattern = Pattern.compile("^(?i)" + host + "/zuowen/(\\d+).shtml.*?");
							Matcher m = pattern.matcher(App.UrlList.peek());
							m.find();
							final String cid = m.group(1);
							String linkApp = "http://a.app.qq.com/o/simple.jsp?pkgname=" + App.PackageName;
							String linkData = "http://m.lessons.example/zuowen/" + cid + ".shtml?track_id=162003_z-c9d0d49069fea4dc0eeedf925ecf760d";
							String title = "", body = "", imgUrl = "";
							body = mBrowser.Content.optString("body");
							// The body is cut per platform (WeChat Moments 28 characters, Sina
							// Weibo 60, Qzone and QQ 16), trailing ASCII or full-width punctuation
							// is stripped, and "..." is appended. For example, a 40-character body
							// whose 28th character is "，" keeps 27 characters plus "...". Weibo
							// also gets the article link and the app download text appended.
							switch (id) {
							case R.id.share_circle:
								type = SHARE_MEDIA.WEIXIN_CIRCLE;
								body = body.substring(0, Math.min(body.length(), 28)).replaceAll("(\\.|,|\\?|:|;|!|。|，|、|？|：|；|！)*$", "") + "...";
								imgUrl = host + "/share/zuowen/wx.png?id=" + cid;
								break;
							case R.id.share_sina:
								type = SHARE_MEDIA.SINA;
								body = body.substring(0, Math.min(body.length(), 60)).replaceAll("(\\.|,|\\?|:|;|!|。|，|、|？|：|；|！)*$", "") + "...";
								body += linkData + " （想看更多？下载乐乐作文" + linkApp + "）";
								imgUrl = host + "/share/zuowen/wb.png?id=" + cid;
								break;
							case R.id.share_qzone:
								type = SHARE_MEDIA.QZONE;
								body = body.substring(0, Math.min(body.length(), 16)).replaceAll("(\\.|,|\\?|:|;|!|。|，|、|？|：|；|！)*$", "") + "...";
								imgUrl = host + "/share/zuowen/qq.png?id=" + cid;
								break;
							case R.id.share_qq:
								type = SHARE_MEDIA.QQ;
								body = body.substring(0, Math.min(body.length(), 16)).replaceAll("(\\.|,|\\?|:|;|!|。|，|、|？|：|；|！)*$", "") + "...";
								imgUrl = host + "/share/zuowen/qq.png?id=" + cid;
								break;
							}
							// Every target shares the same title and link; only the cut body and
							// the image path differ.
							title = mBrowser.Content.optString("title");
							App.Share.share(mActivity, title, body, linkData, imgUrl, type, listener);
						}
					};
					viewShare.findViewById(R.id.share_circle).setOnClickListener(shareListener);
					viewShare.findViewById(R.id.share_sina).setOnClickListener(shareListener);
					viewShare.findViewById(R.id.share_qzone).setOnClickListener(shareListener);
					viewShare.findViewById(R.id.share_qq).setOnClickListener(shareListener);
					dialog.show();
				}
			});
		}
	}

	/**
	 * Syncs the default feedback conversation; when at least one developer reply arrives, it posts
	 * a notification that opens FeedbackActivity and clears itself on tap. The fixed id 1 means a
	 * newer reply notice replaces an older one.
	 */
	private void fbSync() {
		FeedbackAgent fba = new FeedbackAgent(this);
		Conversation conversation = fba.getDefaultConversation();
		conversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				if (replyList != null && replyList.size() >= 1) {
					// 创建通知
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification n = new Notification(R.drawable.app_icon, "通知", System.currentTimeMillis());
					n.flags = Notification.FLAG_AUTO_CANCEL;
					Intent intent = new Intent(mActivity, FeedbackActivity.class);
					PendingIntent pi = PendingIntent.getActivity(mActivity, 0, intent, 0);
					n.setLatestEventInfo(mActivity, "收到新回复", "点击查看详情", pi);
					nm.notify(1, n);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refresh_profile();
		// onResume already runs on the UI thread, so this runnable runs at once.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrowser.sendMessage("check_refresh", null);
			}
		});
		boolean isNight = App.isNight();
		String url = App.UrlList.peek();
		if (mIsNights.get(url) != null && isNight != mIsNights.get(url)) {
			mIsNights.put(url, isNight);
			refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the scroll offset under the current URL for the next instance showing it.
		mPositions.put(mBrowser.getUrl(), mBrowser.getScrollY());
	}

	@Override
	protected void onDestroy() {
		// the scroll restore keeps reposting itself until the page has content
		mBrowserHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Recreates this activity without animation; App.UrlList is unchanged, so the same top URL is
	 * loaded again.
	 */
	private void refresh() {
		finish();
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(0, 0);
	}

	// 切换主应用后刷新页面
	private void goApp(String type) {
		// Closes the menu, switches the current type and pushes that type's home URL. Any non-zero
		// push result recreates this activity without animation; 0 leaves the page as it is.
		toggle();
		App.UrlList.setType(type);
		int i = App.UrlList.push(WebView.HitTestResult.SRC_ANCHOR_TYPE, App.getConfig(type).url);
		if (i != 0) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Only for a logged-in user: pushes the notes URL under APP_HOST and reacts to push codes 1
	 * and 2 as link clicks do, while other codes do nothing. Otherwise it shows a login prompt and
	 * opens UserActivity.
	 */
	private void notes() {
		toggle();
		JSONObject profile = App.Data.getMyProfile(false);
		boolean logined = profile != null;
		if (logined) {
			String url = App.Settings.getString("APP_HOST") + getString(R.string.notes_url);
			int i = App.UrlList.push(WebView.HitTestResult.SRC_ANCHOR_TYPE, url);
			if (i == 1) {
				finish();
				startActivity(new Intent(mActivity, MainActivity.class));
				overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
			} else if (i == 2) {
				startActivity(new Intent(mActivity, MainActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		} else {
			Helper.createToast(mActivity, "请先登录系统", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, UserActivity.class));
			overridePendingTransition(0, 0);
		}
	}

	private void update() {
		toggle();
		App.checkUpdate(this, true);
	}

	private void feedback() {
		toggle();
		startActivity(new Intent(this, FeedbackActivity.class));
		overridePendingTransition(0, 0);
	}

	private void about() {
		toggle();
		startActivity(new Intent(this, AboutActivity.class));
		overridePendingTransition(0, 0);
	}

	// 打开天天练Activity
	private void openSchoolFantasy() {
		// 判断是否安装天天练
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.brivilio.SchoolFantasy");
		// 如果安装了天天练，则打开天天练
		if (launchIntent != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName("com.brivilio.SchoolFantasy",
					"org.cocos2dx.cpp.AppActivity");
			intent.setComponent(cn);
			startActivity(intent);
		} else {
			downSchoolFantasy();
		}
	}

	// 下载天天练apk
	private void downSchoolFantasy() {
		// Opens the installer when a saved package exists and is non-empty, sending the report
		// request once while postDownload is false. Otherwise it warns when offline, downloads at
		// once on Wi-Fi, or asks first on other networks; mIsInstall true makes the finished
		// download open the installer.
		String sFile = mPrefs.getString("mFile", "null");
		File fFile = new File(sFile);

		//mFile保存的文件必须存在且大于0b
		if (!sFile.equals("null") && fFile.exists() && fFile.length() != 0L) {
			boolean postDownload = mPrefs.getBoolean("postDownload", false);
			if(!postDownload) {
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("postDownload", true);
				editor.commit();
				new Thread() {
					@Override
					public void run() {
						new DataRequest(mActivity).get("http://m.lessons.example/market/d.php?a=cr&t=zuowen_app&" +
								"c=zuowenapp&s=701&f=0");
					}
				}.start();
			}
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(fFile),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			// 如果没联网，报错提醒
			if (!App.isConnected()) {
				Helper.createToast(mActivity, "请检查手机联网状态", Toast.LENGTH_LONG).show();
			} else {
				// 判断是否wifi状态
				ConnectivityManager mConnectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetworkInfo = mConnectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// wifi状态，则可以下载，否则需要询问用户
				if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
					mIsInstall = true;
					startDownloadSchoolFantasy();
					Helper.createToast(mActivity, "正在下载天天练", Toast.LENGTH_LONG).show();
				} else {
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								mIsInstall = true;
								startDownloadSchoolFantasy();
								Helper.createToast(mActivity, "正在下载天天练", Toast.LENGTH_LONG).show();
							}
						}
					};
					Helper.showAlertDialog(this, "乐乐作文", "确定下载天天练吗？", AlertDialog.THEME_HOLO_LIGHT, "确定", null,
							"取消", null, listener);
				}
			}
		}
	}

	/**
	 * Starts the package download unless mInstallOnce shows that one has already started or
	 * finished. The data goes to a ".tmp" file so an unfinished file is never at the path stored
	 * in mFile, and doInUI handles the three outcomes.
	 */
	private void startDownloadSchoolFantasy() {
		// Passes the current mIsInstall to the listener of an earlier download; when mInstallOnce
		// is already set this is the only effect, so a user request during a silent preload
		// reaches the running download.
		if (mListener != null) {
			mListener.isShowNotification(mIsInstall);
		}
		boolean installOnce = mPrefs.getBoolean("mInstallOnce", false);
		//只允许下一个apk文件
		if (!installOnce) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("mInstallOnce", true);
			editor.commit();
			
			mRealFileName = App.Settings.getCacheFileByUrl(
					"SchoolFantasy.apk");
			mFileName = mRealFileName + ".tmp";
			LThread thread = new LThread(mActivity) {
				boolean mSuccessed = false;

				@Override
				protected void doInBackground() {
					mListener = new LDownloadListener() {
						@Override
						protected void onPostExecute(boolean successed) {
							App.log("download file",
									successed + " http://r.lessons.example/dat/download/SchoolFantasy_zuowenapp.apk "
											+ mFileName);
							mSuccessed = successed;
						}
					};
					mListener.isShowNotification(mIsInstall);
					new DataRequest(mActivity).download(
							"http://r.lessons.example/dat/download/SchoolFantasy_zuowenapp.apk",
							mFileName, mListener);
				}

				@Override
				protected void doInUI() {
					File fFile = new File(mRealFileName);
					// User-requested success: rename, notify, save the path and open the installer
					// if the final file is non-empty. Silent success: rename and save the path
					// only. Failure: delete the temporary file, reset the saved path and
					// mInstallOnce so a later attempt can run, and cancel the notification.
					if (mSuccessed && mIsInstall) {
						File tempFile = new File(mFileName);
						tempFile.renameTo(fFile);
						Helper.createToast(mActivity, "天天练下载完成", Toast.LENGTH_LONG)
								.show();

						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("mFile",
								mRealFileName);
						editor.commit();
						
						tempFile.setLastModified(new Date().getTime());
						
						if (new File(mRealFileName).exists()
								&& new File(mRealFileName).length() != 0L) {
							boolean postDownload = mPrefs.getBoolean("postDownload", false);
							if(!postDownload) {
								SharedPreferences.Editor e = mPrefs.edit();
								e.putBoolean("postDownload", true);
								e.commit();
								new Thread() {
									@Override
									public void run() {
										new DataRequest(mActivity).get("http://m.lessons.example/market/d.php?a=cr&" +
												"t=zuowen_app&c=zuowenapp&s=701&f=0");
									}
								}.start();
							}
							//用户允许下载后直接打开安装界面
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.fromFile(new File(mRealFileName)),
									"application/vnd.android.package-archive");
							startActivity(intent);
						}
					} else if (mSuccessed && !mIsInstall) {
						File tempFile = new File(mFileName);
						tempFile.renameTo(fFile);
						tempFile.setLastModified(new Date().getTime());

						//保存天天练的本地路径
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("mFile", mRealFileName);
						editor.commit();
					} else if (!mSuccessed) {
						File tempFile = new File(mFileName);

						if (mIsInstall) {
							Helper.createToast(mActivity, "下载失败", Toast.LENGTH_LONG)
									.show();
						}
						if (tempFile.exists()) {
							tempFile.delete();
						}
						
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("mFile", "null");
						editor.putBoolean("mInstallOnce", false);
						editor.commit();
						mListener.cancelNotification();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * When logged in, a confirmation dialog logs the user out: it clears cookies, reloads the
	 * profile with true and resets menu row 0. When logged out, it closes the menu and opens
	 * UserActivity.
	 */
	private void user() {
		JSONObject profile = App.Data.getMyProfile(false);
		boolean logined = profile != null;
		if (logined) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if (whichButton == DialogInterface.BUTTON_POSITIVE) {
						LCookieManager.getInstance(mActivity).clearCookies();
						App.Data.getMyProfile(true);
						mMenuItems.set(0, new LMenuItem(1, R.string.user, R.drawable.avatar));
						mMenuAdapter.notifyDataSetChanged();
						Helper.createToast(mActivity, "用户已注销", Toast.LENGTH_LONG).show();
					}
				}
			};
			Helper.showAlertDialog(this, App.Title, "确定注销当前用户吗？", AlertDialog.THEME_HOLO_LIGHT, "确定", null, "取消", null, listener);
		} else {
			toggle();
			startActivity(new Intent(this, UserActivity.class));
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Removed on any item click, so the tip is no longer hidden by opening the menu.
		getSlidingMenu().setOnOpenedListener(null);
		// Positions follow the add order in setMenu; the default case covers positions beyond 8.
		switch (position) {
		case 0:
			user();
			break;
		case 1:
			notes();
			break;
		case 2:
			goApp("zuowen");
			break;
		case 3:
			openSchoolFantasy();
			break;
		case 4:
			goApp("chengyu");
			break;
		case 5:
			goApp("zidian");
			break;
		case 6:
			update();
			break;
		case 7:
			feedback();
			break;
		case 8:
			about();
			break;
		default:
			break;
		}
	}

	/**
	 * synchronized and mBacked together make the URL pop happen once per activity; onBackPressed
	 * then returns to the instance below, which shows the previous URL.
	 */
	private synchronized void goBack() {
		if (App.canGoBack() && !mBacked) {
			mBacked = true;
			App.UrlList.pop();
			mActivity.onBackPressed();
		}
	}

	/**
	 * Time of the last first back press on a root page, used for the exit confirmation.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The menu key opens or closes the menu only on root pages, and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!App.canGoBack() && !event.isLongPress()) {
				toggle();
			}
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled in this order: close an open menu, else leave a pushed page, else
			// the two-press exit.
			SlidingMenu sm = getSlidingMenu();
			if (sm.isMenuShowing()) {
				sm.showContent();
			} else if (App.canGoBack()) {
				goBack();
			} else {
				// A first press stores the time and shows a toast; a second press within 2000 ms
				// exits, and a later one starts a new window. For example, presses at 0 ms and
				// 1500 ms exit, while 0 ms and 2500 ms do not. A long press exits straight away.
				if (!event.isLongPress() && System.currentTimeMillis() - mExitTime >= 2000) {
					mExitTime = System.currentTimeMillis();
					Helper.createToast(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				} else {
					// The exit clears state that is also reset in onCreate's first run: without a
					// saved package path, it deletes the temporary and final files, clears
					// mInstallOnce and cancels the notification. mPreLoadOnce is always cleared so
					// the next run may preload.
					App.Data.clearHotwordsCache();
					
					//退出程序前，若没有保存下载好的天天练，删除残留文件
					String sFile = mPrefs.getString("mFile", "null");
					SharedPreferences.Editor editor = mPrefs.edit();
					if(sFile.equals("null")) {
						if(new File(mFileName).exists()) {
							new File(mFileName).delete();
						}
						if(new File(mRealFileName).exists()) {
							new File(mRealFileName).delete();
						}
						editor.putString("mFile", "null");
						editor.putBoolean("mInstallOnce", false);
						
						if(mListener != null) {
							mListener.cancelNotification();
						}
					}
					
					editor.putBoolean("mPreLoadOnce", false);
					editor.commit();
					
					MobclickAgent.onKillProcess(this);
					System.exit(0);
				}
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
