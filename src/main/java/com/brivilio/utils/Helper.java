/*
 * Static helpers for the screens: toasts, alert and progress dialogs, text shortening, dp-to-pixel
 * conversion and sizing a ListView to its whole content. None of them keep state between calls.
 */
package com.brivilio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class Helper {
	public static Toast createToast(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * Only the buttons that are not null are added, and the view when given. The dialog is shown
	 * and returned.
	 */
	public static AlertDialog showAlertDialog(Activity activity, String title, String message, int theme,
			String positive, String neutral, String negative, View view, DialogInterface.OnClickListener listener) {
		// theme is handed to the builder as the dialog's style resource.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
		builder.setTitle(title).setMessage(message);
		if (positive != null) {
			builder.setPositiveButton(positive, listener);
		}
		if (neutral != null) {
			builder.setNeutralButton(neutral, listener);
		}
		if (negative != null) {
			builder.setNegativeButton(negative, listener);
		}
		if (view != null) {
			builder.setView(view);
		}
		return builder.show();
	}

	/**
	 * Unlike showAlertDialog, this returns the dialog unshown; the caller must call show().
	 */
	public static ProgressDialog createProgressDialog(Activity activity, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public static String ellipsis(String text, int max) {
		// The suffix is added on top of max, so the result can be max + 3 characters long;
		// ellipsis("abcdef", 4) gives "abcd...".
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so that it shows whole inside a
	 * scrolling parent.
	 */
	public static void setListViewHeight(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row view per position, with no recycling; measure(0, 0) passes UNSPECIFIED
			// specs, so each row reports its natural height.
			View item = adapter.getView(i, null, list);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// n rows have n - 1 dividers, and Math.max keeps an empty adapter at 0. Example: three 40
		// px rows with 1 px dividers give 122.
		params.height = height + list.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		list.setLayoutParams(params);
	}
}
