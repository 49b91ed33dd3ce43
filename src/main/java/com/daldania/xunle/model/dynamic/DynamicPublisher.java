package com.daldania.xunle.model.dynamic;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.location.LocationInfo;

import java.util.List;

/**
 * 好友圈的发送
 */

public interface DynamicPublisher {

    /**
     * Both send methods report the outcome as a boolean and can also throw MCException, so callers
     * must check both.
     */
    public boolean sendDynamicWithMedia(int command, long source_id, String content, String attachFile, String attach_type, String digest, LocationInfo ratioWidth) throws MCException;

    public boolean sendDynamicWithTags(int command, String keyWord, String type, List<String> targets, LocationInfo ratioWidth) throws MCException;

    public boolean checkDynamic(String key, String type) throws MCException;
}
