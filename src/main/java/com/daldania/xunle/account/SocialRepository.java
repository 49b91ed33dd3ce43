/*
 * Wraps the server calls for a user's social relations (blacklist, focus status, focus list, fans,
 * visitors, and the friend and group list) behind FriendsService, and turns each JSON reply into
 * model objects. Most fetchers post through HttpUtil, URL-decode the reply, and save the raw text
 * in the ListCacheStore given to setCallback under a key such as "FIRENDLIST", "FANSLIST",
 * "VISITOR" or "FRIENDLIST". They then parse that text. The matching getCached methods re-parse
 * the same stored text, so fresh and cached results go through one parser. Blacklist changes also
 * update BlacklistCache and persist it through the same store, so setCallback should be called
 * before any fetch.
 */
package com.daldania.xunle.account;

import android.text.TextUtils;

import com.daldania.xunle.cache.BlacklistCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.VisitorPage;
import com.daldania.xunle.model.Visitor;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.friends.FriendsService;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.PinyinUtils;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.setting.friends.FavBean;
import com.daldania.xunle.view.setting.friends.FavouriteBean;
import com.daldania.xunle.view.setting.friends.FriendsBean;
import com.daldania.xunle.view.setting.friends.FriendsGroupInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialRepository implements FriendsService {
    /**
     * Store shared by every method for raw replies and blacklist state. It is null until
     * setCallback runs. Direct cache writes and reads here check it for null, but BlacklistCache
     * calls receive it as it is.
     */
    private ListCacheStore callback;

    @Override
    public void setCallback(ListCacheStore callback) {
        this.callback = callback;
    }

    @Override
    public String deleteFriend(String uid, String toUid) throws MCException {
        // Posts uid and to_uid to the add-black endpoint, then adds toUid to uid's in-memory
        // blacklist and persists that set. If the post throws MCException, the local cache is left
        // unchanged. The raw server reply is returned unparsed.
        String inputString = HttpUtil.postWithArrays(ApiEndpoints.addBlackUrl(), new String[]{"uid", "to_uid"}, new String[]{uid, toUid}, true);
        BlacklistCache.addBlacks(uid, new String[]{toUid});
        BlacklistCache.storeBlacks(callback, uid);
        return inputString;
    }

    @Override
    public String addFriend(String uid, String toUid) throws MCException {
        // Mirror of deleteFriend: posts to the del-black endpoint, then removes toUid from uid's
        // cached blacklist and persists it. The raw reply is returned unparsed.
        String inputString = HttpUtil.postWithArrays(ApiEndpoints.delBlackUrl(), new String[]{"uid", "to_uid"}, new String[]{uid, toUid}, true);
        BlacklistCache.removeBlacks(uid, toUid);
        BlacklistCache.storeBlacks(callback, uid);
        return inputString;
    }


    @Override
    public FavBean queryFavouriteStatus(String uid, String toUid) throws MCException {
        // Posts to the add-focus endpoint and reads focus_status and is_black from the reply. If
        // the reply is not valid JSON, the exception is swallowed and a FavBean with no fields set
        // is still returned.
        String params = HttpUtil.postWithArrays(ApiEndpoints.addFocusUrl(), new String[]{"uid", "to_uid"},
                new String[]{uid, toUid}, true);

        JSONObject jsonObject;
        FavBean guanzhuBean = new FavBean();
        try {
            jsonObject = new JSONObject(params);
            guanzhuBean.setFocusStatus(NumberUtils.parseIntSafe(jsonObject.optString("focus_status")));
            int is_black = NumberUtils.parseIntSafe(jsonObject.optString("is_black"));
            // Only a parsed value of exactly 1 marks the user as blacklisted; any other result,
            // including a missing field, clears the flag.
            if (1 == is_black) {//是否在黑名单状态
                guanzhuBean.setIsBlack(true);
            } else {
                guanzhuBean.setIsBlack(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return guanzhuBean;
    }


    //查询是否是搜藏
    @Override
    public FavBean queryFocusStatus(String uid, String toUid) throws MCException {
        // Same parsing as queryFavouriteStatus, but the request goes to the cancel-focus endpoint,
        // so calling it sends that request to the server.
        String params = HttpUtil.postWithArrays(ApiEndpoints.cancelFocusUrl(), new String[]{"uid", "to_uid"},
                new String[]{uid, toUid}, true);

        JSONObject jsonObject;
        FavBean guanzhuBean = new FavBean();
        try {
            jsonObject = new JSONObject(params);
            guanzhuBean.setFocusStatus(NumberUtils.parseIntSafe(jsonObject.optString("focus_status")));

            int is_black = NumberUtils.parseIntSafe(jsonObject.optString("is_black"));
            if (1 == is_black) {//是否在黑名单状态
                guanzhuBean.setIsBlack(true);
            } else {
                guanzhuBean.setIsBlack(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return guanzhuBean;
    }

    @Override
    public List<Person> getFriends(String uid) throws MCException {
        // Fetches the blacklist and caches the decoded reply under "FIRENDLIST" with subkey "2".
        // The favourite list uses subkey "1" of the same key, so the two never overwrite each
        // other.
        String inputString = HttpUtil.postWithArrays(ApiEndpoints.blackListUrl(), new String[]{"uid"}, new String[]{uid}, true);
        String params = HttpUtil.urlDecode(inputString);
        if (null != callback) {
            callback.setCacheTime(uid, "FIRENDLIST", "2", params);
        }

        List<Person> dataList = null;
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(params);
            jsonArray = jsonObject.optJSONArray("list");
            if (null != jsonArray) {
                dataList = parsePersonList(jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Replaces uid's cached blacklist with exactly the fetched uids: clear, add, persist, then
        // reload from the store. If the reply fails to parse or has no "list", dataList is null,
        // collectUids yields an empty array, and the cached blacklist ends up empty.
        String[] friendsId = collectUids(dataList);
        BlacklistCache.clearBlacks(uid);
        BlacklistCache.addBlacks(uid, friendsId);
        BlacklistCache.storeBlacks(callback, uid);
        BlacklistCache.loadBlacks(callback, uid);
        return dataList;
    }

    /**
     * Null is treated as an empty list, so the result is never null. The order follows the list;
     * for example, persons A then B give {"A", "B"}.
     */
    private String[] collectUids(List<Person> dataList) {
        if (null == dataList) {
            dataList = new ArrayList<>();
        }
        String[] uids = new String[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            uids[i] = dataList.get(i).getUid();
        }
        return uids;
    }

    @Override
    public FavouriteBean getFavouriteList(String uid, String lastoneTime, String number) throws MCException {
        // Pages through the focus list using lastone_time as the cursor and number as the page
        // size.
        String inputString = HttpUtil.postWithArrays(ApiEndpoints.focusListUrl(), new String[]{"uid", "lastone_time", "number"},
                new String[]{uid, lastoneTime, number}, true);
        String params = HttpUtil.urlDecode(inputString);
        if (null != callback) {
            // Only the first page, where lastoneTime is the empty string, is cached, so
            // getCachedFavouriteList always restores page one. lastoneTime must not be null here.
            if (lastoneTime.equals("")) {
                callback.setCacheTime(uid, "FIRENDLIST", "1", params);
            }
        }
        return parseFavouriteBean(params);
    }

    @Override
    public FavouriteBean getCachedFavouriteList(String uid) throws MCException {
        // Without a store, the empty string is handed to the parser instead of cached text.
        String params = "";
        if (null != callback) {
            params = callback.getCachedString(uid, "FIRENDLIST", "1");
        }
        return parseFavouriteBean(params);
    }

    // 我的关注
    private List<Person> parseFollowList(String params) throws MCException {
        // Merges two arrays of the fans reply into one list. Entries of "list" come first, each
        // marked as a new fan with create_time as its fan time. Entries of "fans_list" follow with
        // more fields: fav as upload count, is_auth, each_fav as focus status, VIP level, last
        // dynamic, and "time" as fan time. Empty input gives null, a reply with neither array
        // gives an empty list, and malformed JSON throws MCException(4).
        List<Person> follows = null;
        if (TextUtils.isEmpty(params)) return null;
        follows = new ArrayList<>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(params);
            jsonArray = jsonObject.optJSONArray("list");
            if (null != jsonArray && jsonArray instanceof JSONArray) {
                Person it;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempJsons = (JSONObject) jsonArray.opt(i);
                    it = new Person();
                    it.setUid(tempJsons.optString("uid"));
                    it.setAvatar(tempJsons.optString("avatar"));
                    it.setBirthDay(tempJsons.optString("birthday"));
                    it.setNickName(tempJsons.optString("nickname"));
                    int sex = NumberUtils.parseIntSafe(tempJsons.optString("sex"));
                    it.setSex(sex);
                    it.setFansTime(tempJsons.optString("create_time"));
                    // Only entries from "list" set the new-fan flag; entries from "fans_list"
                    // leave it at the Person default.
                    it.setIsNewFans(1);
                    follows.add(it);
                }
            }

            jsonArray = jsonObject.optJSONArray("fans_list");
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempJsons = (JSONObject) jsonArray.opt(i);
                    Person it = new Person();
                    it.setUid(tempJsons.optString("uid"));
                    it.setNickName(tempJsons.optString("nickname"));
                    it.setBirthDay(tempJsons.optString("birthday"));
                    it.setAvatar(tempJsons.optString("avatar"));
                    int sex = NumberUtils.parseIntSafe(tempJsons.optString("sex"));
                    it.setSex(sex);
                    int fav = NumberUtils.parseIntSafe(tempJsons.optString("fav"));
                    it.setUploadCount(fav);
                    int is_auth = NumberUtils.parseIntSafe(tempJsons.optString("is_auth"));
                    it.setVideoAuth(is_auth);
                    int each_fav = NumberUtils.parseIntSafe(tempJsons.optString("each_fav"));
                    it.setFocusStatus(each_fav);
                    int vipLevelInt = NumberUtils.parseIntSafe(tempJsons.optString("level"));
                    VIPLevel level = VIPLevel.fromValue(vipLevelInt);
                    it.setVipLevel(level);
                    String last_dynamic = tempJsons.optString("last_dynamic");
                    it.setLastDynamic(last_dynamic);
                    it.setFansTime(tempJsons.optString("time"));//粉丝的时间
                    follows.add(it);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return follows;
    }


    /**
     * Returns null for empty input. Otherwise it returns a bean whose data list is set only when
     * "list" is present. A malformed top-level object is caught and still yields a bean with no
     * list.
     */
    private FavouriteBean parseFavouriteBean(String params) throws MCException {
        FavouriteBean favouriteBean = null;
        JSONObject jsonObject;
        JSONArray jsonArray;
        if (StringUtil.isEmpty(params))
            return null;
        try {
            favouriteBean = new FavouriteBean();
            jsonObject = new JSONObject(params);
            jsonArray = jsonObject.optJSONArray("list");
            if (null != jsonArray) {
                // The array is serialized back to text because parsePersonList takes a string and
                // parses it again.
                favouriteBean.setDataList(parsePersonList(jsonArray.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favouriteBean;
    }

    /**
     * Parses a JSON array string into persons. Here create_time becomes the focus time, whereas
     * parseFollowList stores it as the fan time. Empty input gives null, and a parse error or a
     * non-object element surfaces as MCException(4).
     */
    private List<Person> parsePersonList(String params) throws MCException {
        List<Person> results = null;
        if (TextUtils.isEmpty(params)) return null;
        JSONObject jsObj;
        JSONArray jsonArray;
        results = new ArrayList<>();
        try {
            jsonArray = new JSONArray(params);
            Person it;
            int arrayLength = jsonArray.length();
            for (int i = 0; i < arrayLength; i++) {
                jsObj = (JSONObject) jsonArray.get(i);
                it = new Person();
                it.setUid(jsObj.optString("uid"));
                it.setAvatar(jsObj.optString("avatar"));
                it.setBirthDay(jsObj.optString("birthday"));
                it.setNickName(jsObj.optString("nickname"));
                int sex = NumberUtils.parseIntSafe(jsObj.optString("sex"));
                it.setSex(sex);
                it.setFocusTime(jsObj.optString("create_time"));
                results.add(it);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return results;
    }


    /**
     * Appends one FriendsGroupInfo per friend to the caller's infos list, each with dataType 0 and
     * wrapping a Person, and returns that same list. Empty input returns null and leaves infos
     * unchanged, so parseFriendsBean ignores the return value and relies on the appended items.
     */
    private List<FriendsGroupInfo> parseGroupInfos(String jsonString, List<FriendsGroupInfo> infos) throws MCException {
        JSONArray array = null;
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            array = new JSONArray(jsonString);
            if (null == array)
                return null;
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = (JSONObject) array.get(i);
                FriendsGroupInfo info = new FriendsGroupInfo();
                Person person = new Person();
                person.setUid(object.optString("uid"));
                person.setAvatar(object.optString("avatar"));
                person.setBirthDay(object.optString("birthday"));
                person.setNickName(object.optString("nickname"));
                int sex = NumberUtils.parseIntSafe(object.optString("sex"));
                person.setSex(sex);

                info.setGroup_createTime(object.optString("create_time"));
                info.setDataType(0);
                // The index letter groups friends alphabetically. A blank nickname gets "#";
                // otherwise the pinyin's first character is upper-cased, so a pinyin string of
                // "li" gives "L", and an empty pinyin falls back to "#".
                if (InputValidator.isBlank(person.getNickName())) {
                    person.setIndex("#");
                } else {

                    String pinyin = PinyinUtils.toPinyinString(person.getNickName());
                    if (pinyin.length() > 0) {
                        String c = String.valueOf(pinyin.charAt(0)).toUpperCase();
                        person.setIndex(c);
                    } else {
                        person.setIndex("#");
                    }
                }
                info.setPerson(person);
                infos.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return infos;
    }

    /**
     * Reloads uid's blacklist from the store into BlacklistCache before reading it, so the result
     * reflects persisted state. Arrays.asList returns a fixed-size list backed by the array, so
     * callers cannot add or remove ids. With no store, null is returned.
     */
    @Override
    public List<String> getCachedFriendIds(String uid) throws MCException {
        List<String> ids = null;
        if (null != callback) {
            BlacklistCache.loadBlacks(callback, uid);
            String[] blacks = BlacklistCache.getBlacks(uid, false);
            ids = Arrays.asList(blacks);
        }
        return ids;
    }

    @Override
    public VisitorPage getVisitors(String uid, String myUid) throws MCException {
        // Unlike the list fetchers, this reply is cached without URL decoding, under "VISITOR"
        // keyed by uid rather than myUid.
        String inputString = HttpUtil.postWithArrays(ApiEndpoints.visitorsInfoUrl(), new String[]{"uid", "my_uid"}, new String[]{uid, myUid}, true);
        if (null != callback) {
            callback.setCacheTime(uid, "VISITOR", "", inputString);
        }
        return parseVisitors(inputString);
    }

    /**
     * Returns null for empty input and wraps the parsed "list" array in a VisitorPage. Malformed
     * JSON throws MCException(4).
     */
    private VisitorPage parseVisitors(String params) throws MCException {
        VisitorPage visitorPage = null;
        if (StringUtil.isEmpty(params))
            return null;
        try {
            visitorPage = new VisitorPage();
            JSONObject jsonObject = new JSONObject(params);
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            List<Visitor> visitors = parseVisitorList(jsonArray);
            visitorPage.setVisitors(visitors);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
        return visitorPage;
    }

    /**
     * Maps each array element to a Visitor. The distance field is stored as the visit source, and
     * visit_time becomes a Date that stays null when it cannot be parsed.
     */
    private List<Visitor> parseVisitorList(JSONArray jsonArray) {
        List<Visitor> visitors = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsObj = jsonArray.optJSONObject(i);
            Visitor target = new Visitor();
            target.setUid(jsObj.optString("uid"));
            target.setNickName(jsObj.optString("nickname"));
            int sex = NumberUtils.parseIntSafe(jsObj.optString("sex"));
            target.setSex(sex);
            target.setBirthDay(jsObj.optString("birthday"));
            target.setAvatar(jsObj.optString("avatar"));
            target.setLastDynamic(jsObj.optString("lats_dynamic"));
            int is_auth = NumberUtils.parseIntSafe(jsObj.optString("is_auth"));
            target.setVideoAuth(is_auth);
            String distance = jsObj.optString("distance");
            target.setVisitSource(distance);
            Date visitTime = parseVisitTime(jsObj.optString("visit_time"));
            target.setVisitTime(visitTime);
            int vipLevelInt = NumberUtils.parseIntSafe(jsObj.optString("level"));
            VIPLevel level = VIPLevel.fromValue(vipLevelInt);
            target.setVipLevel(level);
            visitors.add(target);
        }
        return visitors;
    }

    /**
     * Parses text of the form year-month-day, space, 24-hour hours:minutes:seconds in the default
     * time zone. A ParseException is printed and null is returned. A new formatter on each call
     * keeps the non-thread-safe SimpleDateFormat from being shared between callers.
     */
    private Date parseVisitTime(String visitTimeString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(visitTimeString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public VisitorPage getCachedVisitors(String uid) throws MCException {
        // Returns null when no store is set; otherwise it re-parses the raw cached reply through
        // the same path as getVisitors.
        VisitorPage visitorPage = null;
        if (null != callback) {
            String cached = callback.getCachedString(uid, "VISITOR", "");
            visitorPage = parseVisitors(cached);
        }
        return visitorPage;
    }

    @Override
    public List<Person> getFans(String uid, int pageSize, String lastoneTime) throws MCException {
        // Note that the posted order is uid, number, lastone_time, unlike the focus and friend
        // pages.
        String inputString = HttpUtil.postWithArrays(ApiEndpoints.fansListUrl(), new String[]{"uid", "number", "lastone_time"},
                new String[]{uid, String.valueOf(pageSize), lastoneTime}, true);
        String params = HttpUtil.urlDecode(inputString);
        // Every page overwrites the "FANSLIST" entry whatever the cursor is, so the cache holds
        // the most recently fetched page, not necessarily the first.
        if (null != callback) {
            callback.setCacheTime(uid, "FANSLIST", "", params);
        }
        return parseFollowList(params);
    }

    @Override
    public List<Person> getCachedFans(String uid, int pageSize, String lastoneTime) throws MCException {
        // Returns the last cached fans page parsed by parseFollowList, or null when no store is
        // set or nothing was cached.
        List<Person> followLists = null;
        if (null != callback) {
            String cachedString = callback.getCachedString(uid, "FANSLIST", "");
            followLists = parseFollowList(cachedString);
        }
        return followLists;
    }


    @Override
    public FriendsBean getFriendsPage(String uid, String lastoneTime, int pageSize) throws MCException {
        // pageSize + "" turns the int into the number parameter, for example 20 becomes "20".
        String input = HttpUtil.postWithArrays(ApiEndpoints.friendListUrl(),
                new String[]{"uid", "lastone_time", "number"},
                new String[]{uid, lastoneTime, pageSize + ""}, true);
        String params = HttpUtil.urlDecode(input);
        // "FRIENDLIST" and the blacklist's "FIRENDLIST" are separate cache keys and must stay
        // distinct. Each page overwrites this entry.
        if (null != callback) {
            callback.setCacheTime(uid, "FRIENDLIST", "", params);
        }
        return parseFriendsBean(params);
    }

    @Override
    public FriendsBean getCachedFriends(String uid) throws MCException {
        // Parses whatever "FRIENDLIST" holds. getFriendPersons writes the same key, so this may
        // parse that reply instead of a page from getFriendsPage.
        FriendsBean friendsBean = null;
        if (null != callback) {
            String cachedString = callback.getCachedString(uid, "FRIENDLIST", "");
            friendsBean = parseFriendsBean(cachedString);
        }
        return friendsBean;
    }


    /**
     * Builds one flat list for display: group sections first (created, then joined, then applied),
     * followed by the friends. The count field becomes friendsCount. Malformed top-level JSON is
     * caught and yields a bean with no data list, while MCException from the friend parse
     * propagates.
     */
    private FriendsBean parseFriendsBean(String params) throws MCException {
        FriendsBean bean = null;
        if (StringUtil.isEmpty(params))
            return null;
        try {
            bean = new FriendsBean();
            List<FriendsGroupInfo> friendsGroupInfos = new ArrayList<>();

            JSONObject json = new JSONObject(params);
            JSONArray friends = json.optJSONArray("list");//好友列表
            bean.setFriendsCount(json.optInt("count"));
            parseAllGroups(json.optString("create_group"), json.optString("apply_group"), json.optString("join_group"), friendsGroupInfos);
            // A missing "list" passes null, which adds no friends and leaves the group items
            // already in place.
            parseGroupInfos(null != friends ? friends.toString() : null, friendsGroupInfos);
            bean.setDataList(friendsGroupInfos);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * 解析群组列表，群组是这样划分的
     * 创建的群：字段：status
     * 加入的群
     * 申请加入的群
     */
    private List<FriendsGroupInfo> parseAllGroups(String created, String applical, String join, List<FriendsGroupInfo> infos) throws MCException {

        // Each group string is parsed in order created, joined, applied with types 16, 18 and 17.
        // One JSONException stops the rest; for example, a missing create_group arrives as "" and
        // fails to parse, so joined and applied groups are skipped too.
        JSONArray createdGroups = null;
        JSONArray joinGroups = null;
        JSONArray applyGroups = null;//申请的群组


        try {
            createdGroups = new JSONArray(created);
            parseGroupInfos(createdGroups, infos, 16);
            joinGroups = new JSONArray(join);
            parseGroupInfos(joinGroups, infos, 18);
            applyGroups = new JSONArray(applical);
            parseGroupInfos(applyGroups, infos, 17);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    // 群类型：16 创建的群，17 申请加入的群，18 加入的群
    private void parseGroupInfos(JSONArray groups, List<FriendsGroupInfo> infos, int groupType) {
        // A null or empty array adds nothing, not even a section header.
        if (null == groups || groups.length() <= 0) {
            return;
        }


        // Each non-empty section starts with a header item of dataType 2 carrying the section
        // title. Its groups follow as dataType 1 items, so list order determines which header a
        // group sits under.
        switch (groupType) {
            case 17:
                FriendsGroupInfo applyInfo = new FriendsGroupInfo();
                applyInfo.setDataType(2);
                applyInfo.setTitle("申请加入的群");
                infos.add(applyInfo);
                break;
            case 18:
                FriendsGroupInfo joinInfo = new FriendsGroupInfo();
                joinInfo.setDataType(2);
                joinInfo.setTitle("加入的群");
                infos.add(joinInfo);
                break;
            case 16:
                FriendsGroupInfo createdGroup = new FriendsGroupInfo();
                createdGroup.setDataType(2);
                createdGroup.setTitle("创建的群");
                infos.add(createdGroup);
                break;
        }


        for (int i = 0; i < groups.length(); i++) {
            JSONObject object = groups.optJSONObject(i);
            FriendsGroupInfo info = new FriendsGroupInfo();
            info.setGroup_avatar(object.optString("avatar"));
            info.setGroup_id(object.optString("group_id"));
            info.setGroup_name(object.optString("nickname"));

            if (groupType == 16) {
                // The check looks for the substring anywhere in the serialized object, not only as
                // a key. When it is absent, the status is set to -1.
                if (object.toString().contains("status")) {
                    int status = NumberUtils.parseIntSafe(object.optString("status"));
                    info.setGroup_status(status);
                } else {
                    info.setGroup_status(-1);
                }
            }

            // groupType is set on every group item, while group status is filled only for created
            // groups (type 16).
            info.setGroupType(groupType);

            info.setGroup_createTime(object.optString("create_time"));
            info.setDataType(1);
            infos.add(info);

        }
    }

    @Override
    public List<Person> getFriendPersons(String uid) throws MCException {
        // Uses the same friend-list endpoint as getFriendsPage but sends only uid, and overwrites
        // the same "FRIENDLIST" cache entry.
        String input = HttpUtil.postWithArrays(ApiEndpoints.friendListUrl(),
                new String[]{"uid"},
                new String[]{uid}, true);
        String params = HttpUtil.urlDecode(input);
        if (null != callback) {
            callback.setCacheTime(uid, "FRIENDLIST", "", params);
        }

         return parseFriendPersons(params);
    }




    /**
     * Never returns null. A JSONException, whether from empty or malformed input or from a
     * non-object element, is caught, and the persons parsed before it are returned. The index
     * letter follows the same pinyin rule as the friend items in parseGroupInfos.
     */
    private List<Person> parseFriendPersons(String params) throws MCException {
        List<Person> bean = new  ArrayList<Person>();
        try {
            JSONObject json = new JSONObject(params);
            JSONArray friends = json.optJSONArray("list");//好友列表
            int arrayLength = null != friends ? friends.length() : 0;
            for (int i = 0; i < arrayLength; i++) {
                JSONObject jsObj = friends.getJSONObject(i);
                Person friendsPerson = new Person();
                friendsPerson.setUid(jsObj.optString("uid"));
                friendsPerson.setNickName(jsObj.optString("nickname"));
                friendsPerson.setBirthDay(jsObj.optString("birthday"));

                friendsPerson.setAvatar(jsObj.optString("avatar"));
                int sex = NumberUtils.parseIntSafe(jsObj.optString("sex"));
                friendsPerson.setSex(sex);
                int follow = NumberUtils.parseIntSafe(jsObj.optString("each_fav"));
                friendsPerson.setFocusStatus(follow);
                String last_dynamic = jsObj.optString("last_dynamic");
                friendsPerson.setLastDynamic(last_dynamic);
                int is_auth = NumberUtils.parseIntSafe(jsObj.optString("is_auth"));
                friendsPerson.setVideoAuth(is_auth);
                int fav = NumberUtils.parseIntSafe(jsObj.optString("fav"));
                friendsPerson.setUploadCount(fav);
                int vipLevelInt = NumberUtils.parseIntSafe(jsObj.optString("level"));
                VIPLevel level = VIPLevel.fromValue(vipLevelInt);
                friendsPerson.setVipLevel(level);

                if (InputValidator.isBlank(friendsPerson.getNickName())) {
                    friendsPerson.setIndex("#");
                } else {

                    String pinyin = PinyinUtils.toPinyinString(friendsPerson.getNickName());
                    if (pinyin.length() > 0) {
                        String c = String.valueOf(pinyin.charAt(0)).toUpperCase();
                        friendsPerson.setIndex(c);
                    } else {
                        friendsPerson.setIndex("#");
                    }
                }

                bean.add(friendsPerson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bean;
    }

}
