// Stand-in for the Easemob IM SDK (com.easemob.chat): a message. It travels through the
// replacement server's relay as one form-encoded line (see EMChatManager).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
	/**
	 * Only text messages exist in this stub, unlike Easemob, whose Type also has image, voice,
	 * video, location, file and command messages.
	 */
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private final List<MessageBody> bodies = new ArrayList<MessageBody>();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type);
		message.msgId = UUID.randomUUID().toString();
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	/**
	 * Only string and boolean attributes can be set in this stub, unlike Easemob, which also takes
	 * int and JSON values.
	 */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, boolean value) {
		attributes.put(key, Boolean.valueOf(value));
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (!(value instanceof String)) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return (String) value;
	}

	public void addBody(MessageBody body) {
		bodies.add(body);
	}

	/** The receiver of the message (a user or group id). */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	String encode() {
		StringBuilder sb = new StringBuilder();
		append(sb, "msgid", msgId);
		append(sb, "to", to);
		append(sb, "chat", chatType.name());
		append(sb, "type", type.name());
		append(sb, "time", String.valueOf(msgTime));
		for (Map.Entry<String, Object> e : attributes.entrySet()) {
			append(sb, (e.getValue() instanceof Boolean ? "b." : "s.") + e.getKey(), String.valueOf(e.getValue()));
		}
		for (MessageBody body : bodies) {
			if (body instanceof TextMessageBody) {
				append(sb, "txt", ((TextMessageBody) body).getMessage());
			}
		}
		return sb.toString();
	}

	static EMMessage decode(String line) {
		EMMessage message = new EMMessage(Type.TXT);
		for (String pair : line.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = dec(pair.substring(0, eq));
			String value = dec(pair.substring(eq + 1));
			if (key.equals("msgid")) {
				message.msgId = value;
			} else if (key.equals("from")) {
				message.from = value;
			} else if (key.equals("to")) {
				message.to = value;
			} else if (key.equals("chat")) {
				message.chatType = ChatType.valueOf(value);
			} else if (key.equals("type")) {
				message.type = Type.valueOf(value);
			} else if (key.equals("time")) {
				message.msgTime = Long.parseLong(value);
			} else if (key.startsWith("s.")) {
				message.attributes.put(key.substring(2), value);
			} else if (key.startsWith("b.")) {
				message.attributes.put(key.substring(2), Boolean.valueOf(value));
			} else if (key.equals("txt")) {
				message.bodies.add(new TextMessageBody(value));
			}
		}
		return message;
	}

	private static void append(StringBuilder sb, String key, String value) {
		if (value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(EMChatManager.enc(key)).append('=').append(EMChatManager.enc(value));
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
