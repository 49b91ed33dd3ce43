/*
 * Single-method callback that is handed a ChatMsg through onChatFlowerReceived.
 */
package com.daldania.xunle.model.flower;

import com.daldania.xunle.model.chat.ChatMsg;

public interface ChatFlowerListener {
	void onChatFlowerReceived(ChatMsg msg);
}
