/*
 * Stand-in for Umeng's feedback SDK, which no registry serves: one message of the conversation.
 */
package com.umeng.fb.model;

public class Reply {
	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";

	public String content;
	public String type;
	public long created_at;
	/** Sent for a user's reply, seen for a developer's. */
	boolean done;

	Reply(String content, String type, long createdAt, boolean done) {
		this.content = content;
		this.type = type;
		this.created_at = createdAt;
		this.done = done;
	}
}
