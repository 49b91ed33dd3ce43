// Stand-in for Umeng feedback (com.umeng.fb.model): a conversation; the same store as the
// obfuscated com.umeng.fb.d.a_2, seen through the named API.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;
import com.umeng.fb.d.a_2;
import com.umeng.fb.d.b_2;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final a_2 conversation;

	public Conversation(a_2 conversation) {
		this.conversation = conversation;
	}

	public String getId() {
		return conversation.b();
	}

	public void sync(final SyncListener listener) {
		conversation.a(new com.umeng.fb.b_2() {
			@Override
			public void onSendUserReply(List<b_2> replies) {
				listener.onSendUserReply(convert(replies));
			}

			@Override
			public void onReceiveDevReply(List<b_2> replies) {
				listener.onReceiveDevReply(convert(replies));
			}
		});
	}

	private static List<Reply> convert(List<b_2> replies) {
		List<Reply> out = new ArrayList<Reply>();
		for (b_2 r : replies) {
			out.add(new Reply(r.k, r.n, r.q));
		}
		return out;
	}
}
