package com.daldania.xunle.service;

/**
 *跟踪聊天中涉及用户的接口
 */
public interface IChatUserInfoManagementService {

	/**
	 * 增加消息key，内部自动判断是否已存在
	 */
	public void addMessageKey(String key);
	
	/**
	 * 判断数据是否存在
	 */
	public boolean existsMsgKey(String key);
	
}
