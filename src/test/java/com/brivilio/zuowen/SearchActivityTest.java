/*
 * Runs the search screen end to end: hot words, live suggestions, starting a search and keeping a
 * history. A search starts a MainActivity on the r.php results URL. The history list is read again
 * on resume, so the test pauses and resumes before it checks the list's order and length.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchActivityTest extends AppTestBase {
	private static void search(SearchActivity activity, String word) {
		((EditText) activity.findViewById(R.id.etSearch)).setText(word);
		activity.findViewById(R.id.btn_search).performClick();
	}

	private static String history(SearchActivity activity, int position) {
		return (String) ((ListView) activity.findViewById(R.id.lv_history)).getAdapter().getItem(position);
	}

	@Test
	public void searchShowsHotWordsSuggestionsAndHistory() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity activity = controller.get();
		ViewGroup hot = activity.findViewById(R.id.hot_words);
		// Hot words arrive asynchronously, so the test waits until all eight buttons exist.
		waitUntil(() -> hot.getChildCount() == 8);
		assertEquals("春天", ((Button) hot.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_no_history).getVisibility());

		ListView suggestions = activity.findViewById(R.id.lv_suggestion);
		((EditText) activity.findViewById(R.id.etSearch)).setText("春");
		// Typing shows suggestions in place of the options panel; clearing the box brings the
		// panel back.
		waitUntil(() -> suggestions.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.search_options).getVisibility());
		assertEquals(2, suggestions.getAdapter().getCount());
		assertEquals("春节", suggestions.getAdapter().getItem(1));
		activity.findViewById(R.id.btn_clear_search).performClick();
		waitUntil(() -> activity.findViewById(R.id.search_options).getVisibility() == View.VISIBLE);

		// A blank word starts nothing.
		search(activity, "  ");
		assertNull(shadowOf(activity).getNextStartedActivity());
		search(activity, "春天");
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The keyword is UTF-8 percent-encoded into the k parameter.
		assertEquals(HOST + "/zuowen/r.php?k=%E6%98%A5%E5%A4%A9", App.UrlList.peek());
		// After 25 more words and a repeat of the first one, the history lists the newest first,
		// holds no duplicate and has at most 20 entries.
		for (int i = 0; i < 25; i++) {
			search(activity, "词" + i);
		}
		search(activity, "春天");
		controller.pause().resume();
		assertEquals("春天", history(activity, 0));
		assertEquals("词24", history(activity, 1));
		assertEquals(20, ((ListView) activity.findViewById(R.id.lv_history)).getAdapter().getCount());

		activity.findViewById(R.id.btn_clean_history).performClick();
		// Clearing asks for confirmation first; once confirmed, the list is empty and the
		// no-history hint shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_no_history).getVisibility());
		assertEquals(0, ((ListView) activity.findViewById(R.id.lv_history)).getAdapter().getCount());
	}
}
