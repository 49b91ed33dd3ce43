/*
 * Serializable profile of a chat peer, holding ids, display fields, an auth value, a VIP level and
 * per-group levels. A JSON round trip through toJson and fromJson keeps only the uid, nickname and
 * avatar, so the other fields exist only in the object and must be filled through their setters.
 */
package com.daldania.xunle.model.chat;

import com.belrevex.mobile.core.util.StringUtils;
import com.daldania.xunle.model.VIPLevel;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUser implements Serializable {

    private static final long serialVersionUID = 2093647882744266507L;

    private String uid;

    private String nickName;

    private String avatar;

    private int authState;

    private VIPLevel vipLevel;

    /**
     * toJson does not write this map; it is filled only through setGroupLevels and is read by
     * getCountByKey.
     */
    private HashMap<String, Integer> groupLevels;

    private String hxId;

    public String getUid() {
        return uid;
    }

    public void setUserId(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * putOpt skips null values, so unset fields are left out. Only uid, nickName and avatar are
     * written; authState, vipLevel, groupLevels and hxId are not.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("uid", uid);
            json.putOpt("nickName", nickName);
            json.putOpt("avatar", avatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Blank input and malformed JSON are both ignored and leave every field unchanged; keys
     * missing from valid JSON become empty strings, so a null nickName written out by toJson comes
     * back as "".
     */
    public void fromJson(String json) {
        if (!StringUtils.isBlank(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                setUserId(obj.optString("uid"));
                setNickname(obj.optString("nickName"));
                setAvatar(obj.optString("avatar"));
            } catch (JSONException e) {
                // 格式错误时忽略
            }
        }
    }

    public String toString() {
        return "ChatUser [uid=" + uid + ", nickName=" + nickName + ", avatar="
                + avatar + "]";
    }


    /**
     * getLevel returns authState, the value set by setAuthState, not the VIP level.
     */
    public int getLevel() {
        return authState;
    }


    public void setAuthState(int authState) {
        this.authState = authState;
    }


    public VIPLevel getVipLevel() {
        return vipLevel;
    }


    public void setVipLevel(VIPLevel vipLevel) {
        this.vipLevel = vipLevel;
    }

    public HashMap<String, Integer> getGroupLevels() {
        return groupLevels;
    }

    public void setGroupLevels(HashMap<String, Integer> groupLevels) {
        this.groupLevels = groupLevels;
    }

    /**
     * Returns 0 when groupLevels is null or lacks the key.
     */
    public int getCountByKey(String key) {
        // With groupLevels {"g1"=3}, key "g1" gives 3 and "g2" gives 0.
        return (groupLevels != null && groupLevels.containsKey(key)) ? groupLevels.get(key) : 0;
    }

    /**
     * getExtra returns the hxId stored by setHxId.
     */
    public String getExtra() {
        return hxId;
    }

    public void setHxId(String hxId) {
        this.hxId = hxId;
    }

}
