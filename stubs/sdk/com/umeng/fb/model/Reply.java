// Stand-in for Umeng feedback (com.umeng.fb.model): one reply.
package com.umeng.fb.model;

public class Reply {
	public final String content;
	public final String type;
	public final long created_at;

	Reply(String content, String type, long createdAt) {
		this.content = content;
		this.type = type;
		this.created_at = createdAt;
	}
}
