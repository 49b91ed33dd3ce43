/*
 * Declares two server calls, one returning a String and one returning nothing; both report failure
 * as MCException.
 */
package com.daldania.xunle.model.chat;

import com.daldania.xunle.core.MCException;

/**
 * 远程服务端接口
 */
public interface ChatRemoteApi {

	public String fetchRemoteInfo(String uid, String toUid, String fromWay,
			int type, String relatedId, String content)
			throws MCException;

	public void postRemoteEvent(String content, String uid, String model,
			String type, String clientVersion, String channel) throws MCException;

}
