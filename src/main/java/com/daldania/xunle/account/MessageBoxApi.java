/*
 * Implements the chat service as one-shot form requests through HttpUtil, each passing parallel
 * key and value arrays where a value's position matches its key's. Some replies are returned,
 * decoded or raw, and others are ignored. An optional ListCacheStore, set by setSessionCallback,
 * links three calls: loadReceiveBox writes the raw received box, loadHistory reads it back and
 * getLastMsgTime reports when it was written. Without a store these reads return null and nothing
 * is cached.
 */
package com.daldania.xunle.account;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.chat.ChatService;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.util.ImageUploadUtil;

import java.util.Arrays;
import java.util.Date;

/**
 * Remote chat and message-box operations.
 * The received message box is cached locally under "RECEIVEBOX".
 */
public class MessageBoxApi implements ChatService {

    /**
     * Optional local cache. When it is unset nothing is cached here, and loadHistory,
     * getLastMsgTime and getLastSendTime return null.
     */
    private ListCacheStore callback;

    /**
     * Returns the raw response without URL-decoding it, unlike collectFlowers, queryFlowerStates and
     * fetchUserInfo.
     */
    @Override
    public String sendFlower(String uid, String toUid, int num, int color) throws MCException {
        String result = HttpUtil.request(ApiEndpoints.messageIndexUrl(),
                new String[]{"uid", "to_uid", "num", "color"},
                new String[]{uid, toUid, String.valueOf(num), String.valueOf(color)},
                true);
        return result;
    }

    @Override
    public String collectFlowers(String uid, String toUid) throws MCException {
        String result = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.messageReplyUrl(),
                new String[]{"uid", "to_uid"},
                new String[]{uid, toUid},
                true));
        return result;
    }

    @Override
    public boolean checkMessage(String uid, String toUid, String filePath, MessageType type) throws MCException {
        // The upload goes to the file upload endpoint with empty extra key and value arrays, so
        // only the message type and file path go with it. The boolean is ImageUploadUtil's result.
        return ImageUploadUtil.uploadMessage(ApiEndpoints.uploadFileUrl(),
                type, filePath, new String[]{}, new String[]{});
    }

    @Override
    public String queryFlowerStates(String uid, String... to_uid) throws MCException {
        // All ids go in one "cids" value built by Arrays.toString: for to_uid {"7", "9"} it sends
        // "[7, 9]", and with no ids it sends "[]".
        String result = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.messageBeanStatusUrl(),
                new String[]{"uid", "cids"},
                new String[]{uid, Arrays.toString(to_uid)},
                true));
        return result;
    }

    /**
     * Uses the same endpoint as inviteVideoAuth. The two differ only in the "type" sent: 0 here and
     * 1 there.
     */
    @Override
    public void sayHello(String uid, String toUid) throws MCException {
        HttpUtil.request(ApiEndpoints.sayHiAddUrl(),
                new String[]{"uid", "to_uid", "type"},
                new String[]{uid, toUid, String.valueOf(0)},
                true);
    }

    @Override
    public String loadReceiveBox(String uid, int startIndex, int pageSize) throws MCException {
        // The reply is returned without URL-decoding, and that same undecoded text is what gets
        // cached.
        String result = HttpUtil.request(ApiEndpoints.sayHiListUrl(),
                new String[]{"uid", "start", "number"},
                new String[]{uid, String.valueOf(startIndex), String.valueOf(pageSize)},
                true);
        // The raw response is stored under "RECEIVEBOX" with an empty sub-key. loadHistory and
        // getLastMsgTime read it back by that same key.
        if (callback != null) {
            // Each call overwrites the one entry. After loading start 0 and then start 20, only
            // the second page remains for loadHistory.
            callback.setCacheTime(uid, "RECEIVEBOX", "", result);
        }
        return result;
    }

    @Override
    public void deleteSession(String uid) throws MCException {
        HttpUtil.request(ApiEndpoints.sayHiIgnoreUrl(),
                new String[]{"uid"},
                new String[]{uid},
                true);
    }

    @Override
    public void deleteSessionMsgs(String uid) throws MCException {
        HttpUtil.request(ApiEndpoints.groupMessageIgnoreUrl(),
                new String[]{"uid"},
                new String[]{uid},
                true);
    }

    @Override
    public void setStringValue(String uid, String to_uid, String fname) throws MCException {
        // fname is sent as the "content" value to the chat-option endpoint.
        HttpUtil.request(ApiEndpoints.optChatAddUrl(),
                new String[]{"uid", "to_uid", "content"},
                new String[]{uid, to_uid, fname},
                true);
    }

    @Override
    public void clearRecords(String to_uid) throws MCException {
        // Only the target id is sent, as "to_uid", with no "uid".
        HttpUtil.request(ApiEndpoints.sayHiDelAllUrl(),
                new String[]{"to_uid"},
                new String[]{to_uid},
                true);
    }

    @Override
    public void reportRead(String uid, String to_uid, int type) throws MCException {
        // Posts to the say-hi delete endpoint, passing the caller's type through as a number
        // string.
        HttpUtil.request(ApiEndpoints.sayHiDelUrl(),
                new String[]{"uid", "to_uid", "type"},
                new String[]{uid, to_uid, String.valueOf(type)},
                true);
    }

    @Override
    public void inviteVideoAuth(String uid, String toUid) throws MCException {
        HttpUtil.request(ApiEndpoints.sayHiAddUrl(),
                new String[]{"uid", "to_uid", "type"},
                new String[]{uid, toUid, String.valueOf(1)},
                true);
    }

    @Override
    public void setSessionCallback(ListCacheStore callback) {
        // Replacing the store makes later cache reads and writes use the new one. Passing null
        // turns caching off.
        this.callback = callback;
    }

    /**
     * Returns the received box cached by loadReceiveBox, or null when no cache store is set.
     */
    @Override
    public String loadHistory(String uid) {
        if (callback != null)
            return callback.getCachedString(uid, "RECEIVEBOX", "");
        return null;
    }

    /**
     * Update time of the same "RECEIVEBOX" entry that loadHistory reads. Null when no cache store
     * is set.
     */
    @Override
    public Date getLastMsgTime(String uid) {
        if (callback != null)
            return callback.getCacheTime(uid, "RECEIVEBOX", "");
        return null;
    }

    @Override
    public String fetchUserInfo(String uid, String to_uid) throws MCException {
        // Unlike sendFlower, this reply is URL-decoded before being returned.
        String result = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.isFocusUrl(),
                new String[]{"uid", "to_uid"},
                new String[]{uid, to_uid},
                true));
        return result;
    }

    @Override
    public Date getLastSendTime(String uid) {
        // Reads the update time of the "GROUP_NOTICE" entry rather than "RECEIVEBOX", so
        // loadReceiveBox does not affect it.
        if (callback != null)
            return callback.getCacheTime(uid, "GROUP_NOTICE", "");
        return null;
    }

    @Override
    public void reportReceived(String uid, String to_uid) throws MCException {
        // is_reply is fixed at 1, and the response is ignored.
        HttpUtil.request(ApiEndpoints.isSayHiUrl(),
                new String[]{"uid", "to_uid", "is_reply"},
                new String[]{uid, to_uid, String.valueOf(1)},
                true);
    }

    @Override
    public void deleteMsg(String uid, String to_uid, String flag) throws MCException {
        // flag is posted as the "content" value to the message add endpoint, and the reply is
        // discarded.
        HttpUtil.request(ApiEndpoints.messageAddUrl(),
                new String[]{"uid", "to_uid", "content"},
                new String[]{uid, to_uid, flag},
                true);
    }

}
