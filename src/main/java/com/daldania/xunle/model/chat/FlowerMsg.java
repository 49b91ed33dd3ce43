/*
 * Represents a flower gift as a ChatMsg whose content is a JSON object with color, count and
 * costid. toJson packs the fields into content before the base serializer runs. setRawMsg lets the
 * base class read the raw message first, then afterLoad unpacks content back into the fields.
 */
package com.daldania.xunle.model.chat;

import com.daldania.xunle.util.NumberUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鲜花消息
 */
public class FlowerMsg extends ChatMsg implements Serializable {

	public static final int FLOWER_TYPE_CODE = 6;

	private static final long serialVersionUID2 = 6126881603706702999L;

	// 花的颜色
	private int color;

	// 花的数量
	private int count;

	// 花的id
	private String costId;

	// 花费
	private int cost;

	public FlowerMsg() {
		setMsgType(MessageType.FLOWER_MESSAGE);
	}

	/**
	 * Reads only the three flower keys, not the base fields. optString turns a missing costid into
	 * "" rather than null. Malformed JSON is printed and leaves color 0, count 0 and costId null.
	 */
	public FlowerMsg(String chatMsgJson) {
		setMsgType(MessageType.FLOWER_MESSAGE);
		try {
			JSONObject json = new JSONObject(chatMsgJson);
			this.setColorCode(NumberUtils.parseIntSafe(json.optString("color")));
			this.setFlowerCount(NumberUtils.parseIntSafe(json.optString("count")));
			this.setCostId(json.optString("costid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getColorCode() {
		return color;
	}

	public void setColorCode(int color) {
		this.color = color;
	}

	public int getFlowerCount() {
		return count;
	}

	public void setFlowerCount(int count) {
		this.count = count;
	}

	public String getCostId() {
		return costId;
	}

	public void setCostId(String costId) {
		this.costId = costId;
	}

	/**
	 * Overwrites content as a side effect. Color 2, count 9 and costId "r1" give
	 * {"color":2,"count":9,"costid":"r1"}, possibly in another key order; a null costId leaves
	 * that key out.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("color", this.getColorCode());
			json.put("count", this.getFlowerCount());
			json.put("costid", this.getCostId());

			this.setContent(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toJson();
	}

	@Override
	public void setRawMsg(String chatMsgJson) {
		// Base fields, including content, must be read before afterLoad unpacks them.
		super.setRawMsg(chatMsgJson);
		afterLoad();
	}

	@Override
	public void afterLoad() {

		if (content != null) {
			try {
				// Reads the keys toJson writes; optString returns the int 9 as "9", which is
				// parsed back to 9.
				JSONObject json = new JSONObject(this.getContent());
				this.setColorCode(NumberUtils.parseIntSafe(json.optString("color")));
				this.setFlowerCount(NumberUtils.parseIntSafe(json.optString("count")));
				this.setCostId(json.optString("costid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		return "FlowerMsg [color=" + color + ", count=" + count + ", costId="
				+ costId + ", msgId=" + msgId + ", userId=" + userId
				+ ", chatUserId=" + chatUserId + ", content=" + content
				+ ", chatTime=" + chatTime + ", fromOrTo=" + fromOrTo
				+ ", msgType=" + msgType + ", msgState=" + msgState
				+ ", replyState=" + replyState + ", chatUserName="
				+ chatUserName + ", chatUserAvatar=" + chatUserAvatar
				+ ", dateEncode=" + dateEncode + ", keyEncode=" + keyEncode
				+ "]";
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	/** Points for replying to this flower message: one per flower. */
	public int getPoints() {
		return count;
	}

	/**
	 * Returns the same color as getColorCode.
	 */
	public int getFlowerType() {
		return color;
	}
}
