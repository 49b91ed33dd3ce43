/*
 * Sends and deletes dynamics on the server through a DynamicPublisher, and keeps local copies
 * through a DynamicStore. Outgoing content has its emoji codes replaced by EmojiLookup before
 * sending. Local save, delete and status changes go to the store without that step.
 */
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
     * These four action strings are public but not final, so any code can reassign them.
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
	
	/**
	 * Returns the publisher's result, and MCException reaches the caller.
	 */
	public boolean deleteRemoteDynamic(String uid,String dynamicId) throws MCException {
		return dynamicService.deleteDynamic(uid, dynamicId);
	}

	/**
	 * Emoji codes are replaced only in the content. The uid is passed unchanged, as in
	 * sendDynamicToTarget.
	 */
	public boolean sendDynamicWithImages(int dynamic_type, String uid,String content,List<String> list, LocationInfo locationInfo) throws MCException {
		return dynamicService.sendDynamicWithImages(dynamic_type, uid, EmojiLookup.replaceEmojiCodes(content), list, locationInfo);
	}

	public boolean sendDynamicToTarget(int dynamic_type, long destinId,String uid,String content,
			String mediaFile,String videoTime, LocationInfo locationInfo) throws MCException {
		// destinId, mediaFile and videoTime pass through unchanged, and only the content is
		// rewritten.
		return dynamicService.sendDynamicWithMedia(dynamic_type, destinId, uid,EmojiLookup.replaceEmojiCodes(content),
				 mediaFile,videoTime, locationInfo);
	}
	public List<TLDynamic> getDynamics(String userId) {
		// Reads only the local store and makes no server call.
		return dynamicDao.getDynamicList(userId);
	}
	
	public long saveDynamic(TLDynamic dynamic) {
		// Returns the store's long result unchanged.
		return dynamicDao.addDynamic(dynamic);
	}
	
	/**
	 * A null id does nothing. Otherwise deleteDynamic is called and its result is discarded.
	 */
	public void deleteDynamic(String id) {
		if(id != null) {
			dynamicDao.deleteDynamic(id);
		}
	}
	
	/**
	 * A null id does nothing. Otherwise updateSending is called and its result is discarded.
	 */
	public void updateDynamicStatus(String id, boolean sending) {
		if(id != null) {
			dynamicDao.updateSending(id, sending);
		}
	}
	
}
