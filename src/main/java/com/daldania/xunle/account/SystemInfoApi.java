/*
 * Fetches app version info, a server address and domain/path configuration, and stores results in
 * an optional ListCacheStore under the "SYTEMINFO" key. Version info is cached with the version
 * code as sub-key, so fetchUser writes what queryUser later reads for the same code. Config values
 * are cached one per field name, and readLocalConfig reads back the two domains. Both kinds share
 * the one "SYTEMINFO" key and differ only by sub-key. The fetch methods URL-decode each reply
 * before parsing it.
 */
package com.daldania.xunle.account;

import android.text.TextUtils;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.user2.UserInfo;
import com.daldania.xunle.model.user2.UserRepository;
import com.daldania.xunle.util.NumberUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * System repository (domain config, system info, server address).
 */
public class SystemInfoApi implements UserRepository {

    /**
     * Set by addListener. When it is null nothing is cached, and queryUser and readLocalConfig
     * both return null.
     */
    private ListCacheStore callback;

    @Override
    public void addListener(ListCacheStore callback) {
        this.callback = callback;
    }

    @Override
    public UserInfo fetchUser(String uid, String code, int versionCode) throws MCException {
        // versionCode is sent as a decimal string, and platform_name is fixed to "android".
        String jsonString = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.systemInfoUrl(),
                new String[]{"uid", "version", "versionCode", "platform_name"},
                new String[]{uid, code, versionCode + "", "android"},
                true));
        UserInfo info = parseSystemInfo(jsonString);
        // info is null only when the reply is not a JSON object, so an unparsable reply is neither
        // cached nor returned.
        if(info != null && callback != null)
            callback.setCacheTime(uid, "SYTEMINFO", String.valueOf(versionCode), jsonString);
        return info;
    }

    @Override
    public UserInfo queryUser(String uid, String code, int versionCode) throws MCException {
        UserInfo dataSource = null;
        if (callback != null) {
            // The entry is per version code: data fetched with code 12 is found by queryUser with
            // 12, but with 13 the lookup misses.
            String cached = callback.getCachedString(uid, "SYTEMINFO", String.valueOf(versionCode));
            // An empty or null cached string skips parsing and leaves the result null.
            if (!TextUtils.isEmpty(cached))
                dataSource = parseSystemInfo(cached);
        }
        return dataSource;
    }

    @Override
    public String fetchToken(String uid) throws MCException {
        // Asks the openfire IP endpoint for the caller's uid and returns the reply's "server_ip"
        // field as the token.
        String jsonString = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.openfireIpUrl(),
                new String[]{"uid"},
                new String[]{uid},
                true));
        String token = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString gives an empty string when "server_ip" is missing. Null is returned only
            // when the reply is not valid JSON.
            token = jsonObject.optString("server_ip");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    private UserInfo parseSystemInfo(String jsonString) {
        UserInfo info = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The UserInfo is created only after the JSON parses, so invalid input yields null
            // instead of an empty object.
            info = new UserInfo();
            info.setVersion(jsonObject.optString("version"));
            info.setVersionCode(NumberUtils.parseIntSafe(jsonObject.optString("version_code")));
            info.setUrl(jsonObject.optString("url"));
            info.setUpdateDesc(jsonObject.optString("update_desc"));
            info.setType(NumberUtils.parseIntSafe(jsonObject.optString("type")));
            info.setStartImage1(jsonObject.optString("start_img_1"));
            info.setStartImage2(jsonObject.optString("start_img_2"));
            info.setSystemTime(NumberUtils.parseLongSafe(jsonObject.optString("systime")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Fetches the domain and path config and caches each value.
     */
    @Override
    public Map<String, String> loadConfig(String uid) throws MCException {
        String jsonString = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.domainInfoUrl(),
                new String[]{"uid"},
                new String[]{uid},
                true));
        // config stays null when the reply is not a JSON object, since the map is created only
        // after parsing succeeds.
        Map<String,String> config = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            config = new HashMap<>();
            if (jsonObject != null) {
                String uploadDomainName = jsonObject.optString("upload_domain_name");
                String downDomainName = jsonObject.optString("down_domain_name");
                String shoot_img_path = jsonObject.optString("shoot_img_path");
                String shoot_video_path = jsonObject.optString("shoot_video_path");
                String domain_init = jsonObject.optString("domain_init");
                String user_avatar_path = jsonObject.optString("user_avatar_path");
                String chat_img_path = jsonObject.optString("chat_img_path");
                String chat_video_path = jsonObject.optString("chat_video_path");
                String chat_audio_path = jsonObject.optString("chat_audio_path");
                String background_img_path = jsonObject.optString("background_img_path");


                // optString never returns null, so each of these checks passes and all ten keys
                // land in the map, with an empty string for any field the reply lacks.
                if (downDomainName != null) {
                    // Each value is written both to the returned map and to the cache with its own
                    // field name as sub-key, so a later readLocalConfig finds the two domain
                    // entries.
                    config.put("down_domain_name", downDomainName);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "down_domain_name", downDomainName);
                }
                if (uploadDomainName != null) {
                    config.put("upload_domain_name", uploadDomainName);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "upload_domain_name", uploadDomainName);
                }

                if (shoot_img_path != null) {
                    config.put("shoot_img_path", shoot_img_path);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "shoot_img_path", shoot_img_path);
                }

                if (shoot_video_path != null) {
                    config.put("shoot_video_path", shoot_video_path);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "shoot_video_path", shoot_video_path);
                }

                if (domain_init != null) {
                    config.put("domain_init", domain_init);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "domain_init", domain_init);
                }

                if (user_avatar_path != null) {
                    config.put("user_avatar_path", user_avatar_path);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "user_avatar_path", user_avatar_path);
                }
                if (chat_img_path != null) {
                    config.put("chat_img_path", chat_img_path);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "chat_img_path", chat_img_path);
                }
                if (chat_video_path != null) {
                    config.put("chat_video_path", chat_video_path);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "chat_video_path", chat_video_path);
                }
                if (chat_audio_path != null) {
                    config.put("chat_audio_path", chat_audio_path);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "chat_audio_path", chat_audio_path);
                }

                if (background_img_path != null) {
                    config.put("background_img_path", background_img_path);
                    if (callback != null)
                        callback.setCacheTime(uid, "SYTEMINFO", "background_img_path", background_img_path);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Reads the cached upload and download domains.
     */
    @Override
    public Map<String, String> readLocalConfig(String uid) {
        Map<String,String> config = null;
        if (callback != null) {
            // The map is created only when a store is present, so with no store the result is null
            // rather than an empty map.
            config = new HashMap<>();
            // Only the two domain entries are read back, though loadConfig caches ten. The map
            // holds whatever getCachedString returns for each.
            String uploadDomain = callback.getCachedString(uid, "SYTEMINFO", "upload_domain_name");
            String downDomain = callback.getCachedString(uid, "SYTEMINFO", "down_domain_name");
            config.put("upload_domain_name", uploadDomain);
            config.put("down_domain_name", downDomain);
        }
        return config;
    }

}
