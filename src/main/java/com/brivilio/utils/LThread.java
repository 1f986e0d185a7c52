/*
 * Once start() is called, runs doInBackground on this thread and, after it returns, posts doInUI
 * to the given activity's UI thread.
 */
package com.brivilio.utils;

import android.app.Activity;

/**
 * 多线程处理
 *
 */
public abstract class LThread extends Thread {
	private Activity mActivity;

	public LThread (Activity activity) {
		mActivity = activity;
	}

	// 后台运行代码
	protected abstract void doInBackground();
	// 运行完毕，在UI线程执行的事务
	protected abstract void doInUI();

	@Override
	public void run() {
		doInBackground();
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doInUI();
			}
		});
	}
	
	
}
