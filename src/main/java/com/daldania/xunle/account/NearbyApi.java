/*
 * Turns nearby-people responses into NearbyPeaple lists and profiles. searchByLocation fetches,
 * URL-decodes and parses a {"list": [...]} object, then caches the raw JSON for that page and size
 * in the optional ListCacheStore. fetchNearbyList only reads that cache back and never calls the
 * server. searchByRect parses a bare JSON array and caches nothing, while fetchPersonDetail parses
 * one profile and caches it. The parsers map fields with optString, so a missing field becomes an
 * empty string, or whatever NumberUtils.parseIntSafe makes of one.
 */
package com.daldania.xunle.account;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.TaskDetail;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.nearby.NearbyService;
import com.daldania.xunle.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearby people lookups; the nearby list and viewed profiles are cached locally.
 */
public class NearbyApi implements NearbyService {

    /**
     * Set by addListener. While it is null, no result is cached and fetchNearbyList returns null.
     */
    private ListCacheStore callback;

    @Override
    public void addListener(ListCacheStore callback) {
        this.callback = callback;
    }

    @Override
    public List<NearbyPeaple> fetchNearbyList(String uid, int page, int pageSize) throws MCException {
        if (callback != null) {
            // Passes the same uid, "NEARBYUSER", page and size that searchByLocation stores under.
            // A search for page 2 with size 20 can be read back here with page 2 and size 20, but
            // not with size 10.
            String cached = callback.getCachedStringDeep(uid, "NEARBYUSER", String.valueOf(page), String.valueOf(pageSize));
            if (cached != null) {
                return parseUserList(cached);
            }
        }
        // Null covers both a missing store and a missing page.
        return null;
    }

    private List<NearbyPeaple> parseUserList(String json) throws MCException {
        List<NearbyPeaple> nearbyPeaples = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray array = null;
            if (root != null) {
                // getJSONArray throws JSONException when "list" is absent or not an array, and the
                // catch turns that into MCException. A reply without "list" therefore fails rather
                // than giving an empty list.
                array = root.getJSONArray("list");
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    nearbyPeaples.add(parseUser(item));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, in the root or in any element, reaches callers as MCException(4),
            // and items parsed before the failure are dropped.
            throw new MCException(4);
        }
        return nearbyPeaples;
    }

    private List<NearbyPeaple> parseUserArray(String json) throws MCException {
        List<NearbyPeaple> nearbyPeaples = new ArrayList<>();
        try {
            // Expects the reply to be a bare JSON array, unlike parseUserList's object wrapper.
            JSONArray array = new JSONArray(json);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    nearbyPeaples.add(parseUser(item));
                }
            }
        } catch (JSONException e) {
            throw new MCException(4);
        }
        return nearbyPeaples;
    }

    private NearbyPeaple parseUser(JSONObject object) {
        NearbyPeaple nearbyPeaple = new NearbyPeaple();
        // optString returns an empty string for absent keys, so every string setter receives a
        // non-null value.
        nearbyPeaple.setUid(object.optString("uid"));
        nearbyPeaple.setAvatar(object.optString("avatar"));
        nearbyPeaple.setAge(NumberUtils.parseIntSafe(object.optString("age")));
        nearbyPeaple.setBirthday(object.optString("birthday"));
        nearbyPeaple.setDistance(object.optString("distance"));
        // "distance" and "distance_str" are kept separately here, whereas parseUserProfile puts
        // "distance" into the distance text.
        nearbyPeaple.setDistanceText(object.optString("distance_str"));
        nearbyPeaple.setAuthStatus(NumberUtils.parseIntSafe(object.optString("is_auth")));
        nearbyPeaple.setLat(object.optString("lat"));
        nearbyPeaple.setLng(object.optString("lng"));
        nearbyPeaple.setVipLevel(VIPLevel.fromValue(NumberUtils.parseIntSafe(object.optString("level"))));
        nearbyPeaple.setNickname(object.optString("nickname"));
        nearbyPeaple.setSex(NumberUtils.parseIntSafe(object.optString("sex")));
        nearbyPeaple.setLastDynamic(object.optString("last_dynamic"));
        return nearbyPeaple;
    }

    @Override
    public List<NearbyPeaple> searchByLocation(String uid, double lat, double lng, int page, int size, int sex, String fuzzy) throws MCException {
        // Keys and values are paired by array position, so both arrays must be changed in step.
        String jsonString = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.nearUserUrl(),
                new String[]{"uid", "lat", "lng", "sex", "status", "cursor", "excludeuid"},
                new String[]{uid, String.valueOf(lat), String.valueOf(lng), String.valueOf(page), String.valueOf(size), String.valueOf(sex), fuzzy},
                true));
        // A reply without a "list" array throws here, before anything is cached.
        List<NearbyPeaple> list = parseUserList(jsonString);
        // Cache any non-empty result.
        if (list.size() > 0 && callback != null) {
            callback.putCache(uid, "NEARBYUSER", String.valueOf(page), String.valueOf(size), jsonString);
        }
        return list;
    }

    @Override
    public List<NearbyPeaple> searchByRect(float maxLat, float maxLng, float minLat, float minLng, String uid, int page, int sex) throws MCException {
        // uid is sent as "loginuid" and page as "status". The bounding box goes as four float
        // strings.
        String jsonString = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.mapUserUrl(),
                new String[]{"maxlat", "maxlng", "minlat", "minlng", "loginuid", "status", "sex"},
                new String[]{String.valueOf(maxLat), String.valueOf(maxLng), String.valueOf(minLat), String.valueOf(minLng), String.valueOf(uid), String.valueOf(page), String.valueOf(sex)},
                true));
        // Rectangle results are not cached, so fetchNearbyList never returns them.
        List<NearbyPeaple> nearbyPeaples = parseUserArray(jsonString);
        return nearbyPeaples;
    }

    @Override
    public NearbyPeaple fetchPersonDetail(String uid, String my_uid, String remark, String type) throws MCException {
        String jsonString = HttpUtil.urlDecode(HttpUtil.request(ApiEndpoints.getOtherUserInfoUrl(),
                new String[]{"uid", "my_uid", "lat", "lng"},
                new String[]{uid, my_uid, remark, type},
                true));
        // A reply that is not a JSON object ends in MCException, and nothing is cached.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            NearbyPeaple dataSource = parseUserProfile(jsonObject);
            if (dataSource != null && callback != null) {
                // The profile is cached under the requested uid with "OTHERPROFILE", overwriting
                // any earlier entry for that uid.
                callback.setCacheTime(uid, "OTHERPROFILE", "", jsonString);
            }
            return dataSource;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    private NearbyPeaple parseUserProfile(JSONObject json) {
        NearbyPeaple other = new NearbyPeaple();
        other.setUid(json.optString("uid"));
        other.setHxId(json.optString("hx_id"));
        other.setAvatar(json.optString("avatar"));
        other.setAge(NumberUtils.parseIntSafe(json.optString("age")));
        other.setBirthday(json.optString("birthday"));
        other.setCareer(json.optString("career"));
        other.setAddress(json.optString("address"));
        other.setGiftCount(NumberUtils.parseIntSafe(json.optString("gift")));
        other.setIntegral(NumberUtils.parseIntSafe(json.optString("integral")));
        other.setAuthStatus(NumberUtils.parseIntSafe(json.optString("is_auth")));
        other.setVipLevel(VIPLevel.fromValue(NumberUtils.parseIntSafe(json.optString("level"))));
        other.setMsgCount(NumberUtils.parseIntSafe(json.optString("msg")));
        other.setNickname(json.optString("nickname"));
        other.setSex(NumberUtils.parseIntSafe(json.optString("sex")));
        other.setShootNum(NumberUtils.parseIntSafe(json.optString("shoot_num")));
        other.setFansNum(NumberUtils.parseIntSafe(json.optString("fans_num")));
        other.setFocusNum(NumberUtils.parseIntSafe(json.optString("focus_num")));
        other.setActLaunchNum(NumberUtils.parseIntSafe(json.optString("act_launch_num")));
        other.setActPartNum(NumberUtils.parseIntSafe(json.optString("act_part_num")));
        other.setActSignNum(NumberUtils.parseIntSafe(json.optString("act_sign_num")));
        other.setActFavoriteNum(NumberUtils.parseIntSafe(json.optString("act_favorite_num")));
        other.setDistanceText(json.optString("distance"));
        other.setFocusStatus(NumberUtils.parseIntSafe(json.optString("focus_status")));
        // Only an is_black value that parses to 1 sets black to true. Any other value, including a
        // missing one, leaves it false.
        if (1 == NumberUtils.parseIntSafe(json.optString("is_black"))) {
            other.setBlack(true);
        } else {
            other.setBlack(false);
        }
        try {
            other.setUserToken(json.optString("usertoken"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Visitors.
        JSONArray visitor = json.optJSONArray("visitor");
        // The visitor list is always set, and is empty when the reply has no "visitor" array.
        ArrayList<TaskDetail> p = new ArrayList<>();
        if (visitor != null) {
            for (int j = 0; j < visitor.length(); j++) {
                JSONObject temp = visitor.optJSONObject(j);
                TaskDetail visitorId = new TaskDetail();
                visitorId.setUid(temp.optString("uid"));
                visitorId.setAvatar(temp.optString("avatar"));
                visitorId.setNickname(temp.optString("nickname"));
                visitorId.setSex(NumberUtils.parseIntSafe(temp.optString("sex")));
                p.add(visitorId);
            }
        }
        other.setVisitors(p);
        // Shoot files and their types.
        JSONArray shootInfo = json.optJSONArray("shoot_info");
        if (shootInfo != null) {
            // Names and types are parallel arrays where index i of each comes from the same
            // shoot_info element. An element at position 0 with file_type "2" and fname "a.jpg"
            // fills images[0] and imagesType[0].
            String[] images = new String[shootInfo.length()];
            int[] imagesType = new int[shootInfo.length()];
            for (int i = 0; i < shootInfo.length(); i++) {
                JSONObject jsonObject = shootInfo.optJSONObject(i);
                imagesType[i] = NumberUtils.parseIntSafe(jsonObject.optString("file_type"));
                images[i] = jsonObject.optString("fname");
            }
            // When "shoot_info" is absent neither setter runs, so those fields keep whatever
            // defaults NearbyPeaple gives them.
            other.setShootFileNames(images);
            other.setShootFileTypes(imagesType);
        }
        return other;
    }

}
