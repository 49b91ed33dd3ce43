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

    private int level;

    private VIPLevel vipLevel;

    private HashMap<String, Integer> countMap;

    private String extra;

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
     * written; level, vipLevel, countMap and extra are not.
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
     * Blank input changes nothing, and malformed JSON is ignored, keeping the current values. Keys
     * missing from valid JSON become empty strings.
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


    public int getLevel() {
        return level;
    }


    public void setAuthState(int level) {
        this.level = level;
    }


    public VIPLevel getVipLevel() {
        return vipLevel;
    }


    public void setVipLevel(VIPLevel vipLevel) {
        this.vipLevel = vipLevel;
    }

    public HashMap<String, Integer> getGroupLevels() {
        return countMap;
    }

    public void setGroupLevels(HashMap<String, Integer> countMap) {
        this.countMap = countMap;
    }

    /**
     * Returns 0 when countMap is null or lacks the key.
     */
    public int getCountByKey(String key) {
        return (countMap != null && countMap.containsKey(key)) ? countMap.get(key) : 0;
    }

    public String getExtra() {
        return extra;
    }

    public void setHxId(String extra) {
        this.extra = extra;
    }

}
