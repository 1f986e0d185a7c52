/*
 * Checks AppUrlList's URL types, the result codes of push, the type rule, popTo and reading
 * manifest settings, all against the HOST of the stub site. The tests share the App's list, which
 * each test expects to find holding only the home page.
 */
package com.brivilio.utils;

import static org.junit.Assert.assertEquals;

import com.brivilio.zuowen.App;
import com.brivilio.zuowen.AppTestBase;

import org.junit.Test;

public class AppUrlListTest extends AppTestBase {
	private static final String HOME = HOST + "/zuowen/";
	private static final String ARTICLE = HOST + "/zuowen/123.shtml";
	private static final String RESULTS = HOST + "/zuowen/r.php?k=a";

	@Test
	public void urlTypes() {
		// The pattern allows anything after .shtml, so a query string still counts as an article.
		assertEquals(1, AppUrlList.getUrlType(ARTICLE + "?from=list"));
		assertEquals(2, AppUrlList.getUrlType(RESULTS));
		assertEquals(0, AppUrlList.getUrlType(HOME));
		// The same path on another host is type 0.
		assertEquals(0, AppUrlList.getUrlType("http://other.example/zuowen/123.shtml"));
	}

	@Test
	public void pushAnswersWhatTheScreenDoes() {
		AppUrlList list = App.UrlList;
		assertEquals(HOME, list.peek());
		assertEquals(0, list.push(7, HOME));
		assertEquals(2, list.push(7, ARTICLE));
		// Article on article: the same non-zero type is on top, so the top is replaced (1) instead
		// of stacked.
		assertEquals(1, list.push(7, HOST + "/zuowen/124.shtml"));
		// Hit 0 is WebView.HitTestResult.UNKNOWN_TYPE, not a tap, so a type-0 page replaces the
		// top in place (3).
		assertEquals(3, list.push(0, HOST + "/zuowen/list.php"));
		// Type 2 is passed explicitly; the top is type 0 and hit 7 is a tap, so the page is
		// stacked (2).
		assertEquals(2, list.push(7, RESULTS, 2));
		// Results on results replace the top (1), leaving home, list.php and the new results:
		// three entries.
		assertEquals(1, list.push(0, HOST + "/zuowen/r.php?k=b"));
		assertEquals(3, list.size());
		assertEquals(HOST + "/zuowen/r.php?k=b", list.pop());
		assertEquals(HOST + "/zuowen/list.php", list.peek());

		// The current type is already zuowen, so the stack stays; chengyu clears it, and a push
		// onto an empty stack returns 1.
		list.setType("zuowen");
		assertEquals(2, list.size());
		list.setType("chengyu");
		assertEquals(0, list.size());
		assertEquals(1, list.push(7, HOST + "/chengyu/"));
		assertEquals("chengyu", list.getType());
	}

	@Test
	public void popToDropsEntriesAboveTheNewestMatch() {
		AppUrlList list = App.UrlList;
		list.push(7, RESULTS);
		list.push(7, ARTICLE);
		list.push(7, HOST + "/zuowen/list.php");
		// With no match, all four entries stay.
		list.popTo("^(?i)http://nowhere.example.*?");
		assertEquals(4, list.size());
		// The list page and the article above the results page are dropped, leaving home and
		// results.
		list.popTo("^(?i)" + HOST + "/zuowen/r.php.*?");
		assertEquals(2, list.size());
		assertEquals(RESULTS, list.peek());
	}

	@Test
	public void settingsComeFromTheManifest() {
		assertEquals(HOST, App.Settings.getString("APP_HOST"));
		assertEquals("", App.Settings.getString("NO_SUCH_KEY"));
	}
}
