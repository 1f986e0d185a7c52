/*
 * Stand-in for Umeng's feedback SDK, which no registry serves: the conversation kept on the device
 * in preferences. A sync reports the user's replies not yet sent and the developer's not yet seen;
 * developer replies come only from a test's own call to addDevReply.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final SharedPreferences mPrefs;
	private final List<Reply> mReplies = new ArrayList<Reply>();

	public Conversation(Context context) {
		mPrefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(mPrefs.getString("conversation", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				mReplies.add(new Reply(o.getString("content"), o.getString("type"), o.getLong("created_at"), o.getBoolean("done")));
			}
		} catch (Exception e) {
		}
	}

	public List<Reply> getReplyList() {
		return mReplies;
	}

	public void addUserReply(String content) {
		add(content, Reply.TYPE_USER_REPLY);
	}

	public void addDevReply(String content) {
		add(content, Reply.TYPE_DEV_REPLY);
	}

	private void add(String content, String type) {
		mReplies.add(new Reply(content, type, System.currentTimeMillis(), false));
		save();
	}

	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		List<Reply> received = new ArrayList<Reply>();
		for (Reply reply : mReplies) {
			if (!reply.done) {
				reply.done = true;
				(reply.type.equals(Reply.TYPE_DEV_REPLY) ? received : sent).add(reply);
			}
		}
		save();
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(received);
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : mReplies) {
				array.put(new JSONObject().put("content", reply.content).put("type", reply.type)
						.put("created_at", reply.created_at).put("done", reply.done));
			}
		} catch (Exception e) {
		}
		mPrefs.edit().putString("conversation", array.toString()).commit();
	}
}
