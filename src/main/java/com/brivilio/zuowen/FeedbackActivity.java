/*
 * Lists the replies of the default feedback conversation, lets the user add one and syncs the
 * conversation. The adapter reads the conversation's reply list on every call instead of copying
 * it, so each sync callback only has to call notifyDataSetChanged. sync runs once when the screen
 * is created and again after each reply the user sends.
 */
package com.brivilio.zuowen;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivilio.utils.Helper;
import com.brivilio.utils.LActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedbackActivity extends LActivity {
	/**
	 * Outer activity kept for the anonymous classes, where this means the listener or adapter.
	 */
	private Activity mActivity = this;
	private Conversation mConversation;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);

		mConversation = new FeedbackAgent(this).getDefaultConversation();
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mConversation.getReplyList().size();
			}

			@Override
			public Object getItem(int position) {
				return mConversation.getReplyList().get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Reply reply = mConversation.getReplyList().get(position);
				boolean dev = Reply.TYPE_DEV_REPLY.equals(reply.type);
				// Developer and user replies use different layouts; convertView is ignored, so a
				// row of one kind is never reused for the other. The date pattern's kk gives hours
				// 01 to 24.
				View view = LayoutInflater.from(mActivity).inflate(dev ? R.layout.custom_fb_dev_reply : R.layout.custom_fb_user_reply, parent, false);
				((TextView) view.findViewById(R.id.fb_reply_content)).setText(reply.content);
				((TextView) view.findViewById(R.id.fb_reply_date)).setText(DateFormat.format("yyyy-MM-dd kk:mm", reply.created_at));
				return view;
			}
		};
		((ListView) findViewById(R.id.fb_reply_list)).setAdapter(mAdapter);

		final EditText content = (EditText) findViewById(R.id.fb_send_content);
		findViewById(R.id.fb_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that is empty after trimming gets a toast and nothing is sent.
				String text = content.getText().toString().trim();
				if (text.equals("")) {
					Helper.createToast(mActivity, "请输入反馈内容", Toast.LENGTH_LONG).show();
					return;
				}
				// The reply is added to the conversation first, so the sync that follows has it to
				// send; the field is cleared in between.
				mConversation.addUserReply(text);
				content.setText("");
				sync();
			}
		});
		sync();
	}

	private void sync() {
		// Both callbacks only redraw the list from the conversation's own reply list.
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
