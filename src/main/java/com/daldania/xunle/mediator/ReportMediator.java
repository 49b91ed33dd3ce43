package com.daldania.xunle.mediator;

import com.daldania.xunle.cache.BlacklistCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.chat.ChatRemoteApi;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.user.UserSession;

/**
 * 举报的客户端处理类(举报后将对方拉黑)
 * */
public class ReportMediator {
	private ChatRemoteApi chatManager;
	private UserSession userManager;
	private ListCacheStore cache;

	public ReportMediator(ChatRemoteApi chatManager, UserSession userManager,
			ListCacheStore cache) {
		this.chatManager = chatManager;
		this.userManager = userManager;
		this.cache = cache;
	}

	/**
	 * 发送举报
	 * @param to
	 *            接收人 nick
	 * @param msg
	 *            消息体
	 * @return 是否发送成功
	 * @throws MCException
	 */
	public boolean sendMessage(String to, String msg, int duration,
			String time, String appid) throws MCException {
		// The message is sent first. If fetchRemoteInfo throws, the MCException propagates and the
		// cached list stays unchanged. True is returned whenever no exception is thrown.
		chatManager.fetchRemoteInfo(userManager.getCurrentUser().getUid(), to, msg,
				duration, time, appid);
		clearUnread(userManager.getCurrentUser().getUid(), to);
		return true;
	}

	/**
	 * 将接收人记入当前用户的列表并写入缓存
	 * @param uid
	 * @param nick
	 */
	private void clearUnread(String uid, String nick) {
		// The add must come before the store, so that the copy written to the cache includes this
		// recipient.
		BlacklistCache.addBlacks(uid, new String[] { nick });
		BlacklistCache.storeBlacks(cache, uid);
	}
}
