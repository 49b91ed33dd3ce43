package com.daldania.xunle.view.chatedit;

/**
 * Both calls carry the target userId and original_uid.
 */
public interface ICommentsEditCallBack {

	/**
	 * 评论回调
	 * @param content
	 */
	void sendCommments(String content, String userId,String original_uid);
	
	/**
	 * 发送玫瑰
	 * @param flowerCount
	 */
	void sendFlowers(int flowerCount, String userId, String original_uid);
	
}
