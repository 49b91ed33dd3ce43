package com.daldania.xunle.view.chatedit;

import com.daldania.xunle.model.chat.MessageType;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations can be placed in Bundle or Intent extras. Their fields
 * must then be serializable too.
 */
public interface ITextEditCallBack extends Serializable{

	/**
	 * 发送消息回调
	 * @param content
	 */
	void sendMsg(String content);

	/**
	 * 编辑高度变化
	 */
	void onEditViewHeightChanged();
	
	/**
	 * 发送消息 - 多媒体信息
	 * @param messageType
	 * @param objectPath
	 * @param objectDesc
	 */
	void sendMediaMessage(final MessageType messageType, final String objectPath, final String objectDesc);
	
	/**
	 * 发送玫瑰
	 * @param flowerCount
	 */
	void sendFlowers(int flowerCount);
}
