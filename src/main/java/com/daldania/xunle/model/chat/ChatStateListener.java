/*
 * Callback pair: one reports a message's send outcome by id, the other a record update with
 * offline details.
 */
package com.daldania.xunle.model.chat;

import java.util.Date;

/**
 * 聊天状态首页回调
 */
public interface ChatStateListener {

	public void onMsgStateChanged(long msgId, boolean success);

	public void onRecordUpdated(String routeMsg, Date offlineDate, boolean offline, String from);
}
