/*
 * Callback base for DataRequest.download that can show download progress in the status bar.
 * Subclasses implement onPostExecute and turn the notification on with isShowNotification(true).
 * onPreExecute stores the context the notification needs. With the notification on, the first
 * onExecute creates it and records the size in MB, later calls update the percentage, and reaching
 * 100 cancels it and marks the download finished so no new one appears.
 */
package com.brivilio.zuowen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.DecimalFormat;

public abstract class LDownloadListener {
	private NotificationHelper _notificationHelper = null;
	private Context _context = null;
	private boolean _isShow = false;
	private String _fileLength = "";
	private boolean _isFinish = false;

	/**
	 * 执行前
	 */
	protected void onPreExecute(Context context) {

		this._context = context;

	}

	/**
	 * length is in bytes, so 5,242,880 bytes formats as 5.00; progress[0] is a percentage from 0
	 * to 100.
	 */
	protected void onExecute(long length, Integer... progress) {
		if (this._notificationHelper == null && this._isShow && !_isFinish) {
			this._notificationHelper = new NotificationHelper();

			this._notificationHelper.createNotification();

			float fileLength = (float) length / (1024 * 1024);


			DecimalFormat df = new DecimalFormat("0.00");
			this._fileLength = df.format(fileLength);


		} else if (this._notificationHelper != null && this._isShow) {
			this._notificationHelper.progressUpdate(progress[0]);
		}

		if (progress[0] == 100) {
			this.cancelNotification();
		}
	}

	/**
	 * 是否显示通知栏
	 *
	 * @param isShow
	 */
	protected void isShowNotification(boolean isShow) {
		this._isShow = isShow;
	}

	protected void cancelNotification() {
		if (this._notificationHelper != null) {
			this._notificationHelper.completed();
		}
	}

	protected abstract void onPostExecute(boolean isSuccess);

	/**
	 * 通知栏
	 *
	 */
	class NotificationHelper {
		private final int NotificationID = 1;

		private NotificationManager _notificationManager = null;
		private Notification _notification = null;
		private PendingIntent _intent;

		public void createNotification() {
			// 定义Notification的各种属性
			this._notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Starts at 0% with an empty intent and the auto-cancel flag.
			this._notification = new Notification(android.R.drawable.stat_sys_download, "下载中...",
					System.currentTimeMillis());
			this._intent = PendingIntent.getActivity(_context, 0, new Intent(), 0);
			this._notification.setLatestEventInfo(_context, "文件大小：" + _fileLength + "MB", "下载已完成" + 0 + "%", this._intent);
			this._notification.flags = Notification.FLAG_AUTO_CANCEL;
			this._notificationManager.notify(NotificationID, _notification);
		}

		public void progressUpdate(int percentageComplete) {
			// 当下载的百分比改变的时候，改变notification的文本
			this._notification.setLatestEventInfo(_context, "文件大小：" + _fileLength + "MB", "下载已完成"
					+ percentageComplete + "%", this._intent);
			_notificationManager.notify(NotificationID, this._notification);
		}

		public void completed() {
			// 下载完成的时候cancel掉这个notification
			_notificationManager.cancelAll();
			_notificationManager = null;
			_notificationHelper = null;
			_notification = null;
			_isFinish = true;
		}

	}
}
