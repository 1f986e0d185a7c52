/*
 * Inflates one row per word of the given list, sets the fixed icon and colours the first
 * occurrence of the keyword in the word. The list is held by reference, so changes to it appear
 * after notifyDataSetChanged.
 */
package com.brivilio.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivilio.zuowen.R;

import java.util.List;

/**
 * Rows of the search history and suggestion lists: the given icon and the word, with the part that
 * matches the keyword in its own colour.
 */
public class SuggestionAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mWords;
	private String mKeyword;
	private int mResIcon;

	public SuggestionAdapter(Context context, List<String> words, String keyword, int resIcon) {
		mContext = context;
		mWords = words;
		mKeyword = keyword;
		mResIcon = resIcon;
	}

	@Override
	public int getCount() {
		return mWords.size();
	}

	@Override
	public Object getItem(int position) {
		return mWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh row.
		View view = LayoutInflater.from(mContext).inflate(R.layout.search_word_item, parent, false);
		((ImageView) view.findViewById(R.id.search_icon)).setImageResource(mResIcon);
		String word = mWords.get(position);
		SpannableString text = new SpannableString(word);
		// An empty keyword means no span; otherwise only the first, case-sensitive match is
		// coloured, e.g. "ab" in "xabab" spans 1 to 3.
		int start = mKeyword.equals("") ? -1 : word.indexOf(mKeyword);
		if (start >= 0) {
			int color = mContext.getResources().getColor(R.color.search_item_selected_color);
			text.setSpan(new ForegroundColorSpan(color), start, start + mKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) view.findViewById(R.id.search_word)).setText(text);
		return view;
	}
}
