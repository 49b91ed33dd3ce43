// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk): a pushed message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
	/**
	 * Only toString shows it: there is no getMessageId here, which MiPush's message has.
	 */
	private final String messageId;
	private final String content;
	private final int passThrough;
	private final String title;
	private final String description;

	public MiPushMessage(String messageId, String content, int passThrough, String title, String description) {
		this.messageId = messageId;
		this.content = content;
		this.passThrough = passThrough;
		this.title = title;
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public int getPassThrough() {
		return passThrough;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "messageId={" + messageId + "},passThrough={" + passThrough + "},title={" + title + "},description={"
				+ description + "},content={" + content + "}";
	}
}
