// Stand-in for the Easemob IM SDK (com.easemob.chat): login, conversations, send and receive,
// relayed through the replacement server (base URL from the system property xunle.host, relay
// under <host>_sdk/im/). A poller thread fetches incoming messages and announces each with the
// new-message broadcast (extras "from" and "msgid"); a newer login of the same user elsewhere
// ends the session with onDisconnected(-1014).
package com.easemob.chat;

import sdkrelay.Relay;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	/** Error codes given to callbacks: no server reachable, session unknown to the server, wrong user or password, logged in elsewhere. */
	static final int ERROR_NO_SERVER = -1001;
	static final int ERROR_SESSION_ENDED = -1002;
	static final int ERROR_BAD_LOGIN = -1005;
	static final int ERROR_CONFLICT = -1014;
	private static final long POLL_INTERVAL_MS = 500;

	private static final EMChatManager INSTANCE = new EMChatManager();
	private final EMChatOptions options = new EMChatOptions();
	private final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
	private final Map<String, EMMessage> messages = new ConcurrentHashMap<String, EMMessage>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private volatile String currentUser;
	private volatile String token;
	/** The session this client is replacing by logging in again: its end is no conflict. */
	private volatile String replacedToken;
	private Thread poller;
	private final Object loginLock = new Object();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	String getCurrentUser() {
		return currentUser;
	}

	boolean isLoggedIn() {
		return token != null;
	}

	public void login(final String user, final String pwd, final EMCallBack callback) {
		new Thread("EMChat-login") {
			@Override
			public void run() {
				// one login at a time, so the session each replaces is the one the last login made
				synchronized (loginLock) {
					try {
						replacedToken = token;
						String[] reply = call("login", "user=" + enc(user) + "&pwd=" + enc(pwd));
						if (!"200".equals(reply[0])) {
							replacedToken = null;
							callback.onError(ERROR_BAD_LOGIN, reply[1]);
							return;
						}
						synchronized (EMChatManager.this) {
							stopPolling();
							currentUser = user;
							token = reply[1].trim();
						}
						callback.onSuccess();
						startPolling();
					} catch (IOException e) {
						callback.onError(ERROR_NO_SERVER, String.valueOf(e.getMessage()));
					}
				}
			}
		}.start();
	}

	public void logout(final EMCallBack callback) {
		final String oldToken;
		synchronized (this) {
			oldToken = token;
			token = null;
			stopPolling();
		}
		new Thread("EMChat-logout") {
			@Override
			public void run() {
				if (oldToken != null) {
					try {
						call("logout", "token=" + enc(oldToken));
					} catch (IOException e) {
						// the session ends locally either way
					}
				}
				callback.onSuccess();
			}
		}.start();
	}

	public String getNewMessageBroadcastAction() {
		Context context = EMChat.getInstance().getAppContext();
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	/** Conversations live in memory for the process; there is nothing to load. */
	public void loadAllConversations() {
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	public EMMessage getMessage(String msgId) {
		return msgId == null ? null : messages.get(msgId);
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		messages.put(message.getMsgId(), message);
		final String sendToken = token;
		new Thread("EMChat-send") {
			@Override
			public void run() {
				if (sendToken == null) {
					callback.onError(ERROR_NO_SERVER, "not logged in");
					return;
				}
				try {
					String[] reply = call("send", "token=" + enc(sendToken) + "&" + message.encode());
					if ("200".equals(reply[0])) {
						callback.onSuccess();
					} else {
						callback.onError("409".equals(reply[0]) ? ERROR_CONFLICT : "401".equals(reply[0]) ? ERROR_SESSION_ENDED
								: ERROR_NO_SERVER, reply[1]);
					}
				} catch (IOException e) {
					callback.onError(ERROR_NO_SERVER, String.valueOf(e.getMessage()));
				}
			}
		}.start();
	}

	synchronized void startPolling() {
		if (token == null || poller != null || !EMChat.getInstance().isAppInited()) {
			return;
		}
		poller = new Poller(token);
		poller.start();
	}

	private synchronized void stopPolling() {
		if (poller != null) {
			poller.interrupt();
			poller = null;
		}
	}

	private class Poller extends Thread {
		private final String pollToken;

		Poller(String pollToken) {
			super("EMChat-poller");
			setDaemon(true);
			this.pollToken = pollToken;
		}

		@Override
		public void run() {
			Boolean connected = null;
			while (!isInterrupted() && pollToken.equals(token)) {
				try {
					String[] reply = call("poll", "token=" + enc(pollToken));
					if ("409".equals(reply[0]) || "401".equals(reply[0])) {
						synchronized (EMChatManager.this) {
							if (!pollToken.equals(token) || pollToken.equals(replacedToken)) {
								return;
							}
							token = null;
							poller = null;
						}
						for (EMConnectionListener l : connectionListeners) {
							l.onDisconnected("409".equals(reply[0]) ? ERROR_CONFLICT : ERROR_SESSION_ENDED);
						}
						return;
					}
					if (connected != Boolean.TRUE) {
						connected = Boolean.TRUE;
						for (EMConnectionListener l : connectionListeners) {
							l.onConnected();
						}
					}
					if ("200".equals(reply[0])) {
						for (String line : reply[1].split("\n")) {
							if (line.trim().length() > 0) {
								receive(EMMessage.decode(line.trim()));
							}
						}
					}
				} catch (IOException e) {
					if (connected != Boolean.FALSE) {
						connected = Boolean.FALSE;
						for (EMConnectionListener l : connectionListeners) {
							l.onDisconnected(ERROR_NO_SERVER);
						}
					}
				}
				try {
					Thread.sleep(POLL_INTERVAL_MS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void receive(final EMMessage message) {
		messages.put(message.getMsgId(), message);
		getConversation(message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom())
				.addMessage(message);
		final Context context = EMChat.getInstance().getAppContext();
		if (context == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getNewMessageBroadcastAction());
				intent.setPackage(context.getPackageName());
				intent.putExtra("from", message.getFrom());
				intent.putExtra("msgid", message.getMsgId());
				// not ordered: the app aborts none, and under Robolectric two ordered broadcasts in a row
				// to one receiver share its pending result ("Broadcast already finished")
				context.sendBroadcast(intent);
			}
		});
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** POSTs a form to the relay; returns {status, body}. */
	private static String[] call(String op, String form) throws IOException {
		return Relay.call("im/" + op, form);
	}
}
