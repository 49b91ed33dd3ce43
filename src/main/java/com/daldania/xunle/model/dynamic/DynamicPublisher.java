/*
 * Publishes a post with either one media file or a list of images, each with a location, and
 * deletes a post by uid and id; all three calls return a boolean or throw MCException.
 */
package com.daldania.xunle.model.dynamic;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.location.LocationInfo;

import java.util.List;

/**
 * 好友圈的发送
 */

public interface DynamicPublisher {

    public boolean sendDynamicWithMedia(int from, long limit, String uid, String content, String mediaFile, String videoTime, LocationInfo locationInfo) throws MCException;

    public boolean sendDynamicWithImages(int from, String uid, String content, List<String> images, LocationInfo locationInfo) throws MCException;

    public boolean deleteDynamic(String uid, String dynamicId) throws MCException;
}
