package com.daldania.xunle.mediator;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.emoji.EmojiLookup;
import com.daldania.xunle.model.dynamic.DynamicPublisher;
import com.daldania.xunle.model.dynamic.DynamicStore;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.location.LocationInfo;

import java.util.List;

public class DynamicMediator {

    /**
     * Action strings are public and not final. Senders and receivers must use the same values.
     */
    public static String SELF_DYNAMIC_SENDING_ACTION = "com.daldania.xunle.SELF_DYNAMIC_SENGING";
    public static String SELF_DYNAMIC_ADDED_ACTION = "com.daldania.xunle.SELF_DYNAMIC_ADDED";
    public static String SELF_DYNAMIC_FAILED_ACTION = "com.daldania.xunle.SELF_DYNAMIC_FAILED";
    public static String RING_DYNAMIC_ARRIVED_ACTION = "com.daldania.xunle.RING_DYNAMIC_ARRIVERD";

	private DynamicPublisher dynamicService;
	private DynamicStore dynamicDao;
	
	public DynamicMediator(DynamicPublisher dynamicService,
						   DynamicStore dynamicDao) {
		this.dynamicService = dynamicService;
		this.dynamicDao = dynamicDao;
	}
	
	public boolean sendDynamic(String content,String imagePath) throws MCException {
		return dynamicService.deleteDynamic(content, imagePath);
	}

	/**
	 * Emoji codes are replaced only in the VoiceTime argument. Content is passed unchanged here,
	 * unlike in sendDynamicToTarget.
	 */
	public boolean sendDynamicWithImages(int dynamic_type, String content,String VoiceTime,List<String> list, LocationInfo locationInfo) throws MCException {
		return dynamicService.sendDynamicWithImages(dynamic_type, content, EmojiLookup.replaceEmojiCodes(VoiceTime), list, locationInfo);
	}

	public boolean sendDynamicToTarget(int dynamic_type, long destinId,String title,String content,
			String thumbImageName,String thumbImagePath1, LocationInfo locationInfo) throws MCException {
		return dynamicService.sendDynamicWithMedia(dynamic_type, destinId, title,EmojiLookup.replaceEmojiCodes(content),
				 thumbImageName,thumbImagePath1, locationInfo);
	}
	public List<TLDynamic> getDynamics(String userId) {
		return dynamicDao.getDynamicList(userId);
	}
	
	public long saveDynamic(TLDynamic dynamic) {
		return dynamicDao.addDynamic(dynamic);
	}
	
	/**
	 * A null userId does nothing. Otherwise deleteDynamic is called and its result is discarded.
	 */
	public void deleteDynamic(String userId) {
		if(userId != null) {
			dynamicDao.deleteDynamic(userId);
		}
	}
	
	/**
	 * A null userId does nothing. Otherwise updateSending is called and its result is discarded.
	 */
	public void updateDynamicStatus(String userId, boolean flag) {
		if(userId != null) {
			dynamicDao.updateSending(userId, flag);
		}
	}
	
}
