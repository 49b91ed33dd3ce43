// Stand-in for Umeng feedback under its obfuscated name (com.umeng.fb.d.a_2): a conversation,
// kept in a process-wide store by id and on the replacement server (fb relay). b() the id, a(String)
// adds a user reply, a() the replies in time order, a(listener) syncs: unsent user replies are
// posted, developer replies not seen yet are fetched; the listener hears both on the main looper.
package com.umeng.fb.d;

import android.os.Handler;
import android.os.Looper;

import sdkrelay.Relay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 {
	private static final Map<String, a_2> STORE = new ConcurrentHashMap<String, a_2>();
	private final String id;
	private final List<b_2> replies = new ArrayList<b_2>();

	private a_2(String id) {
		this.id = id;
	}

	/** The conversation with this id; one known only to the server (from an earlier run) is taken up again. */
	public static a_2 find(String id) {
		if (id == null || id.length() == 0) {
			return null;
		}
		a_2 conversation = STORE.get(id);
		if (conversation == null) {
			conversation = new a_2(id);
			STORE.put(id, conversation);
		}
		return conversation;
	}

	public static a_2 create() {
		a_2 conversation = new a_2(UUID.randomUUID().toString());
		STORE.put(conversation.id, conversation);
		return conversation;
	}

	public String b() {
		return id;
	}

	public List<b_2> a() {
		return replies;
	}

	public void a(String content) {
		b_2 reply = new b_2(content, com.umeng.fb.a_2.userId(), "user_reply", System.currentTimeMillis());
		reply.r = "not_sent";
		replies.add(reply);
	}

	public void a(final com.umeng.fb.b_2 listener) {
		final List<b_2> toSend = new ArrayList<b_2>();
		for (b_2 reply : replies) {
			if ("not_sent".equals(reply.r)) {
				reply.r = "sending";
				toSend.add(reply);
			}
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("umeng-fb-sync") {
			@Override
			public void run() {
				final List<b_2> sent = new ArrayList<b_2>();
				for (b_2 reply : toSend) {
					try {
						reply.serverId = Relay.post("fb/reply", "conv=" + Relay.enc(id) + "&uid="
								+ Relay.enc(reply.uid) + "&content=" + Relay.enc(reply.k) + "&time=" + reply.q).trim();
						sent.add(reply);
					} catch (IOException e) {
						break;
					}
				}
				String all = null;
				try {
					all = Relay.post("fb/sync", "conv=" + Relay.enc(id));
				} catch (IOException e) {
					// the developer replies come with a later sync
				}
				final String serverReplies = all;
				main.post(new Runnable() {
					@Override
					public void run() {
						for (b_2 reply : toSend) {
							reply.r = sent.contains(reply) ? "sent" : "not_sent";
						}
						List<b_2> fresh = new ArrayList<b_2>();
						if (serverReplies != null) {
							for (String line : serverReplies.split("\n")) {
								Map<String, String> m = Relay.parse(line.trim());
								if (m.containsKey("id") && !known(m.get("id"))) {
									b_2 reply = new b_2(m.get("content"), m.get("uid"), m.get("type"), Long.parseLong(m.get("time")));
									reply.serverId = m.get("id");
									replies.add(reply);
									if ("dev_reply".equals(reply.n)) {
										fresh.add(reply);
									}
								}
							}
						}
						if (listener != null) {
							listener.onSendUserReply(sent);
							listener.onReceiveDevReply(fresh);
						}
					}
				});
			}
		}.start();
	}

	private boolean known(String serverId) {
		for (b_2 reply : replies) {
			if (serverId != null && serverId.equals(reply.serverId)) {
				return true;
			}
		}
		return false;
	}
}
