/*
 * Runs the search screen: a text box with live suggestions, a set of hot-word buttons and a list
 * of past searches. All three lead to search, which stores the word and passes a results URL to
 * MainActivity via App.UrlList. The screen is built in onResume, so each return to it, and each
 * history clear, rebuilds the theme, layout, listeners and lists. mLastWord carries the typed text
 * across rebuilds and lets setSuggestions drop stale results. History is kept in the
 * search_history preferences as one string of words joined by &, newest first.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivilio.utils.FlowLayout;
import com.brivilio.utils.Helper;
import com.brivilio.utils.LActivity;
import com.brivilio.utils.LThread;
import com.brivilio.utils.SuggestionAdapter;
import com.brivilio.utils.ToRightGestureListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity extends LActivity  {
	/**
	 * Opened in onResume. Every history method depends on it, so none of them may run before
	 * onResume.
	 */
	SharedPreferences mPrefs;
	private Activity mActivity = this;
	/**
	 * Holds the text in the box. It is seeded from the word extra, updated on each keystroke, and
	 * survives the rebuild in onResume.
	 */
	private String mLastWord = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String word = this.getIntent().getStringExtra ("word");
		// An absent or empty extra keeps the empty default.
		if(word != null && !word.equals(""))
			mLastWord = word;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set before setContentView so the chosen day or night style applies to the new views.
		setTheme(App.isNight() ? R.style.SearchNight : R.style.Search);
		setContentView(R.layout.activity_search);
		
		mPrefs = getSharedPreferences("search_history", MODE_PRIVATE);
		
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_goback);
        btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
        });
        // One swipe-right listener is shared by the options area and both lists, and each swipe
        // acts as Back.
        View.OnTouchListener gestureListener = new ToRightGestureListener(){
			@Override
			protected void onToRightGesture() {
				mActivity.onBackPressed();
			}
        };
        View rl = findViewById(R.id.search_options);
        rl.setLongClickable(true);
        rl.setOnTouchListener(gestureListener);
		ListView lvh = (ListView) findViewById(R.id.lv_history);
        lvh.setLongClickable(true);
		lvh.setOnTouchListener(gestureListener);
		ListView lvs = (ListView) findViewById(R.id.lv_suggestion);
        lvs.setLongClickable(true);
		lvs.setOnTouchListener(gestureListener);
		
		final EditText etSearch = (EditText) findViewById(R.id.etSearch);
		TextWatcher watcher = new TextWatcher(){
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				mLastWord = s.toString();
				setSuggestions(s.toString());
			}
		};
		// Added before the setText below, so restoring mLastWord also fetches suggestions for it.
		etSearch.addTextChangedListener(watcher);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key reuses the search button's handler.
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    Button btnSearch = (Button) findViewById(R.id.btn_search);
            		btnSearch.performClick();
            		return true;
                }
                return false;
            }
		});
		etSearch.setText(mLastWord);
		etSearch.setSelection(etSearch.getText().toString().length());
		
		View btnClear = findViewById(R.id.btn_clear_search);
		btnClear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		
		final View btnSearch = findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String word = etSearch.getText().toString().trim();
				search(word);
			}
		});
		
		View btnClean = findViewById(R.id.btn_clean_history);
		btnClean.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					  if (whichButton == DialogInterface.BUTTON_POSITIVE) {
						  clearHistoryWords();
						  // Rebuilds the whole screen so the empty-history label replaces the
						  // cleared list.
						  onResume();
					  }
					}
				};
				Helper.showAlertDialog(mActivity, App.Title, "确定清除搜索历史吗？", AlertDialog.THEME_HOLO_LIGHT, "确定", null, "取消", null, listener);
			}
		});

		// Shared by every hot-word button. It copies the button's label into the box, moves the
		// cursor to the end and runs the search.
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				etSearch.setText(((Button)v).getText().toString());
				etSearch.setSelection(etSearch.getText().toString().length());
				btnSearch.performClick();
			}
		};
		
		new LThread(mActivity){
			List<String> mHotWords;
			protected void doInBackground() {
				mHotWords = getHotWords("");
			}
			protected void doInUI() {
				ViewGroup containerHot = (ViewGroup) findViewById(R.id.hot_words);
				for(String word : mHotWords){
					if(!word.equals("")){
						Button btn = new Button(mActivity);
						btn.setText(word);
						btn.setTextSize(14.0f);
						TypedValue v = new TypedValue();
						mActivity.getTheme().resolveAttribute(R.attr.searchTextColor, v, true);
						btn.setTextColor(v.data);
						// Picks one of four backgrounds from the word's hash and adds _night in
						// night mode. A hash of 10 gives 10 % 4 + 1 = 3, so the name is
						// search_tag_bg_3. The same word keeps the same background across
						// rebuilds.
						String bg = "search_tag_bg_" + (Math.abs(word.hashCode()) % 4 + 1)+ (App.isNight() ? "_night" : "");
						// Resolves the drawable's name to its resource id at run time.
						int res = getResources().getIdentifier(bg, "drawable", getPackageName());
						btn.setBackgroundResource(res);
						btn.setPadding(Helper.dp2px(mActivity, 10f),0,Helper.dp2px(mActivity, 10f),0);
						btn.setOnClickListener(listener);
						FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(Helper.dp2px(mActivity, 3f),Helper.dp2px(mActivity, 3f),Helper.dp2px(mActivity, 3f),Helper.dp2px(mActivity, 3f));
						params.height = Helper.dp2px(mActivity, 30f);
						containerHot.addView(btn, params);
					}
				}

			}
		}.start();

		// Holds at most 20 distinct words. An empty list shows the no-history label and hides the
		// clean button.
		final List<String> words = this.getHistoryWords();
		this.findViewById(R.id.search_no_history).setVisibility(words.size() == 0 ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.btn_clean_history).setVisibility(words.size() == 0 ? View.GONE : View.VISIBLE);
		final ListView lv = (ListView) findViewById(R.id.lv_history);
		lv.setAdapter(new SuggestionAdapter(mActivity, words, "", R.drawable.clock));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				etSearch.setText(words.get(position));
				etSearch.setSelection(etSearch.getText().toString().length());
				btnSearch.performClick();
			}
		});
		Helper.setListViewHeight(lv);
	}
	
	/**
	 * Blank words do nothing. Otherwise the word goes into history and its results URL, with k=
	 * holding the UTF-8 encoded word, is pushed to App.UrlList. The value push returns picks what
	 * happens next. 1 closes this screen and opens MainActivity with a zoom. 2 opens MainActivity
	 * on top with a slide. 0 or any other value stays on this screen.
	 */
	private void search(String keyword){
		if(!keyword.equals("")){
			addHistoryWord(keyword);
			String url = "";
			try {
				url = App.Settings.getString("APP_HOST") + "/zuowen/r.php?k=" + URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {}
			App.UrlList.setType(App.Name);
			int i = App.UrlList.push(WebView.HitTestResult.SRC_ANCHOR_TYPE, url, 2);
			if(i != 0){
				if(i==1){
					finish();
					startActivity(new Intent(mActivity, MainActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
				}else if(i==2){
					startActivity(new Intent(mActivity, MainActivity.class));
					overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				}
			}
		}
	}
	
	/**
	 * Hides the clear button while the box is empty. Suggestions come from the same hot-word
	 * source as the buttons, queried with the keyword.
	 */
	private void setSuggestions(final String keyword){
		View clear = findViewById(R.id.btn_clear_search);
		clear.setVisibility(keyword.equals("") ? View.INVISIBLE : View.VISIBLE);
		final ListView lv = (ListView) findViewById(R.id.lv_suggestion);
		final View op = findViewById(R.id.search_options);

		new LThread(mActivity){
			List<String> mWords;
			protected void doInBackground() {
				mWords = getHotWords(keyword);
			}
			protected void doInUI() {
				// Drops results that arrive out of order. If the user types "ab" then "abc", the
				// answer for "ab" finds mLastWord = "abc" and is discarded.
				if(!keyword.equals(mLastWord))
					return;
				// With no keyword or no suggestions, the options area (hot words and history)
				// shows instead of the list.
				if(keyword.equals("") || mWords.size() == 0){
					op.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}else{
					op.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					lv.setAdapter(new SuggestionAdapter(mActivity, mWords, keyword, R.drawable.search));
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						public void onItemClick(AdapterView<?> parent, View view, int position, long id){
							View btnSearch = findViewById(R.id.btn_search);
							EditText etSearch = (EditText) findViewById(R.id.etSearch);
							etSearch.setText(mWords.get(position));
							etSearch.setSelection(etSearch.getText().toString().length());
							btnSearch.performClick();
						}
					});
					Helper.setListViewHeight(lv);
				}
			}
		}.start();
	}
	
	/**
	 * Splits the stored string on &, skips empty pieces and repeats, and keeps the first copy,
	 * which is the newest. It stops at 20 words. A stored "b&a&b&" gives [b, a].
	 */
	private List<String> getHistoryWords(){
		String[] aWords = mPrefs.getString("history", "").split("&");
		List<String> words = new ArrayList<String>();
		for(String word : aWords){
			if(!word.equals("") && !words.contains(word)){
				words.add(word);
				if(words.size() >= 20)
					return words;
			}
		}
		return words;
	}
	
	/**
	 * Skips entries that raise JSONException. A null array gives an empty list.
	 */
	private List<String> getHotWords(String keyword){
		JSONArray jWords = App.Data.getHotwords(keyword, false);
		List<String> words = new ArrayList<String>();
		if(jWords != null){
			for(int i=0;i<jWords.length();i++){
				try {
					String word = (String)jWords.get(i);
					words.add(word);
				} catch (JSONException e) {}
			}
		}
		return words;
	}

	/**
	 * Prepends the word and an & so the newest word comes first. A repeated word is stored again
	 * and only dropped when getHistoryWords reads the list.
	 */
	private void addHistoryWord(String word){
		if(word == null || word.equals(""))
			return;
		String history = mPrefs.getString("history", "");
		if(history.equals(""))
			history = word;
		else
			history = word + "&" + history;
		SharedPreferences.Editor editor = mPrefs.edit();
	    editor.putString("history", history);
	    editor.commit();
	}
	
	/**
	 * Clears every key in the search_history preferences, not only history.
	 */
	private void clearHistoryWords(){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.clear();
	    editor.commit();
	}
}
