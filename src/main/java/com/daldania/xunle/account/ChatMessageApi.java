/*
 * Sends two kinds of form requests through HttpUtil: fetchRemoteInfo posts to the error index
 * endpoint and returns the URL-decoded reply, while postRemoteEvent posts feedback and discards
 * the response.
 */
package com.daldania.xunle.account;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.chat.ChatRemoteApi;

/**
 * Remote chat requests and feedback posting.
 */
public class ChatMessageApi implements ChatRemoteApi {

    @Override
    public String fetchRemoteInfo(String uid, String to_uid, String actionType, int type, String app_version, String message) throws MCException {
        // Parameter names differ from argument names: actionType goes as "from_way" and
        // app_version as "related_id". Keys and values are paired by array position.
        String result = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.errorIndexUrl(),
                new String[]{"uid", "to_uid", "from_way", "type", "related_id", "content"},
                new String[]{uid, to_uid, actionType, String.valueOf(type), app_version, message},
                true));
        return result;
    }

    @Override
    public void postRemoteEvent(String content, String uid, String model, String type, String clientVersion, String channel) throws MCException {
        HttpUtil.request(ApiEndpoints.feedbackAddUrl(),
                new String[]{"uid", "model", "type", "content", "client_version", "channel"},
                new String[]{uid, model, type, "\"" + content + "\"", clientVersion, channel},
                true);
    }

}
