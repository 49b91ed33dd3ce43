package com.daldania.xunle.model.chat;

/**
 * 消息类型
 */
public enum MessageType {

	/**
	 * The int codes are what the DAO queries and fromValue work with, so keep each constant's number
	 * stable.
	 */
	NORMAL_MESSAGE(0), FLOWER_MESSAGE(1), IMAGE_MESSAGE(2), AUDIO_MESSAGE(3), VIDEO_MESSAGE(4), SENDBOX_MESSAGE(
			5), RECEIVE_MESSAGE(6), LOCATION_MESSAGE(7);

	private int code = -1;

	private MessageType(int code) {
		this.code = code;
	}

	/**
	 * Unknown codes, including negatives, fall back to NORMAL_MESSAGE. fromValue(t.getValue())
	 * returns t for every constant.
	 */
	public static MessageType fromValue(int code) {
		MessageType type = NORMAL_MESSAGE;
		switch (code) {
		case 1:
			type = FLOWER_MESSAGE;
			break;
		case 2:
			type = IMAGE_MESSAGE;
			break;
		case 3:
			type = AUDIO_MESSAGE;
			break;
		case 4:
			type = VIDEO_MESSAGE;
			break;
		case 5:
			type = SENDBOX_MESSAGE;
			break;
		case 6:
			type = RECEIVE_MESSAGE;
			break;
		case 7:
			type = LOCATION_MESSAGE;
			break;
		default:
			type = NORMAL_MESSAGE;
			break;
		}
		return type;
	}

	public int getValue() {
		return code;
	}
}
