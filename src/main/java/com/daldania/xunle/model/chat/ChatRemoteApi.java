package com.daldania.xunle.model.chat;

import com.daldania.xunle.core.MCException;

/**
 * 远程服务端接口
 */
public interface ChatRemoteApi {

	/**
	 * Six positional parameters, five of them Strings. A swapped pair still compiles.
	 */
	public String fetchRemoteInfo(String to, String userId, String token,
			int nPort, String encode, String url)
			throws MCException;

	public void postRemoteEvent(String to, String userId, String sessionId,
			String key, String token, String url) throws MCException;

}
