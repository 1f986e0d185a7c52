package com.brivilio.utils;

import android.webkit.WebView;

import com.brivilio.zuowen.App;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The stack of page URLs behind the stack of MainActivity screens, and the current type.
 */
public class AppUrlList {
	private static volatile AppUrlList mInstance = null;
	private final List<String> mUrls = new ArrayList<String>();
	private String mType = "";

	public static AppUrlList getInstance() {
		if (mInstance == null) {
			synchronized (AppUrlList.class) {
				if (mInstance == null) {
					mInstance = new AppUrlList();
				}
			}
		}
		return mInstance;
	}

	/**
	 * A new type empties the stack; the same type keeps it.
	 */
	public synchronized void setType(String type) {
		if (!type.equals(mType)) {
			mUrls.clear();
			mType = type;
		}
	}

	public synchronized String getType() {
		return mType;
	}

	/**
	 * 1 for an article, 2 for search results, 0 for any other page.
	 */
	public static int getUrlType(String url) {
		String host = App.Settings.getString("APP_HOST");
		if (Pattern.matches("^(?i)" + host + "/zuowen/(\\d+).shtml.*?", url)) {
			return 1;
		} else if (Pattern.matches("^(?i)" + host + "/zuowen/r.php.*?", url)) {
			return 2;
		}
		return 0;
	}

	public int push(int hit, String url) {
		return push(hit, url, getUrlType(url));
	}

	/**
	 * 0: already on top, nothing to do. 1: top replaced, the screen is replaced. 2: a tapped link
	 * is added, a new screen on top. 3: not a tap, top replaced, loads in place.
	 */
	public synchronized int push(int hit, String url, int urlType) {
		if (!mUrls.isEmpty() && url.equals(peek())) {
			return 0;
		}
		if (mUrls.isEmpty() || (urlType != 0 && urlType == getUrlType(peek()))) {
			replaceTop(url);
			return 1;
		}
		if (hit != WebView.HitTestResult.UNKNOWN_TYPE) {
			mUrls.add(url);
			return 2;
		}
		replaceTop(url);
		return 3;
	}

	private void replaceTop(String url) {
		if (!mUrls.isEmpty()) {
			mUrls.remove(mUrls.size() - 1);
		}
		mUrls.add(url);
	}

	public synchronized String peek() {
		return mUrls.isEmpty() ? null : mUrls.get(mUrls.size() - 1);
	}

	public synchronized String pop() {
		return mUrls.isEmpty() ? null : mUrls.remove(mUrls.size() - 1);
	}

	/**
	 * Drops the entries above the newest one that matches; without a match nothing changes.
	 */
	public synchronized void popTo(String regex) {
		for (int i = mUrls.size() - 1; i >= 0; i--) {
			if (Pattern.matches(regex, mUrls.get(i))) {
				mUrls.subList(i + 1, mUrls.size()).clear();
				return;
			}
		}
	}

	public synchronized int size() {
		return mUrls.size();
	}
}
