/*
 * Represents an image message whose content depends on state. In the SUCESSED state content is
 * JSON with the image md5 under "name" and a braced size; in any other state it is a local file
 * path. afterLoad fills md5 and size from whichever form applies, and toJson writes them back as
 * JSON content.
 */
package com.daldania.xunle.model.chat;

import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.FilePathCache;
import com.daldania.xunle.util.Md5Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMsg extends ChatMsg {

	private String size;

	private String name;

	public String getImageSize() {
		return size;
	}

	/**
	 * size must look like "{w,h}": the braces are cut off and the rest split on commas, so
	 * "{640,480}" gives width 640 and height 480. A null or too-short size, or a space next to a
	 * number, makes this throw.
	 */
	public int getWidth() {
		String[] arrSize = size.substring(1, size.length() - 1).split(",");
		return Integer.parseInt(arrSize[0]);
	}

	public int getHeight() {
		String[] arrSize = size.substring(1, size.length() - 1).split(",");
		return Integer.parseInt(arrSize[1]);
	}

	public void setImageSize(String size) {
		this.size = size;
	}

	public String getImageMd5() {
		return name;
	}

	public void setImageMd5(String name) {
		this.name = name;
	}

	/**
	 * Replaces content with JSON, so a message still holding a file path needs afterLoad before
	 * toJson, or the path is lost.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("size", size);
			this.setContent(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.toJson();
	}

	@Override
	public void setRawMsg(String chatMsgJson) {
		super.setRawMsg(chatMsgJson);
		afterLoad();
	}

	@Override
	public void afterLoad() {
		if (this.content != null) {
			if (this.msgState == MessageState.SUCESSED) {
				try {
					JSONObject json = new JSONObject(this.getContent());
					this.setImageMd5(json.optString("name"));
					this.setImageSize(json.optString("size"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Content is the file path here: the file's md5 becomes the name, the size is
				// measured from the file, and FilePathCache maps the md5 to the path.
				String path = this.content;
				this.setImageMd5(Md5Utils.fileMd5(new File(path)));
				this.setImageSize(BitmapUtil.getBracedSize(path));
				FilePathCache.putPath(this.getImageMd5(), path);
			}
		}
	}

	@Override
	public String toString() {
		return "ImageMsg [size=" + size + ", name=" + name + ", msgId="
				+ msgId + ", userId=" + userId + ", chatUserId=" + chatUserId
				+ ", content=" + content + ", chatTime=" + chatTime
				+ ", fromOrTo=" + fromOrTo + ", msgType=" + msgType
				+ ", msgState=" + msgState + ", replyState=" + replyState
				+ ", chatUserName=" + chatUserName + ", chatUserAvatar="
				+ chatUserAvatar + ", dateEncode=" + dateEncode
				+ ", keyEncode=" + keyEncode + "]";
	}

	public String getImageName() {
		return getImageMd5();
	}
}
