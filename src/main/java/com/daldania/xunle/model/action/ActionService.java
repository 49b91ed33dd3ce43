/*
 * Declares the remote calls of the action module: each one takes its filters, coordinates and
 * paging as arguments and returns a model object, a list of them, or a raw String. setListCallback
 * is the one member that declares no MCException; it only hands over a ListCacheStore. Paging
 * comes in two forms: int start and size on the early list methods, and String page, start or size
 * values on the later ones, so callers must turn numbers into text for the latter.
 */
package com.daldania.xunle.model.action;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.ActionDiscuss;
import com.daldania.xunle.model.ActionInfo;
import com.daldania.xunle.model.ActionLive;
import com.daldania.xunle.model.ActionNumberInfo;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.model.ActionSecondMenu;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.model.MerchantInfo;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.TaggedLink;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.nearby.NearbyPeaple;

import java.util.List;

/**
 * Remote queries for actions, merchants, discussions, live posts and nearby people. Every method
 * declares MCException, so callers must handle a failed request on each
 * call.
 */
public interface ActionService {
    /**
     * start and size are ints here, while getFlashDatesSimple takes the same key, type,
     * coordinates and tag with a single String page instead.
     */
    List<FlashDateInfo> getFlashDates(String key, String type, String lng, String lat, String tag, int start, int size) throws MCException;

    List<ActionSecondMenu> getActionSecondMenus(String menuId, String type) throws MCException;

    /**
     * Takes the same filters as getFlashDates plus order; getActionInfosByPage narrows this to
     * key, type and a String page and size, with no coordinates or tag.
     */
    List<ActionInfo> getActionInfos(String key, String type, String lng, String lat, String tag, String order, int start, int size) throws MCException;

    List<TaggedLink> getFlashItems(String key, String type, String tag) throws MCException;

    /**
     * type is an int here; getMerchantsByRegionDetailed takes the same seven arguments in the same
     * order and appends category, keyword, sort and filter, so a caller can switch between them by
     * adding those four at the end.
     */
    List<MerchantInfo> getMerchantsByRegion(String region, String lng, String lat, int type, int start, int size, String tag) throws MCException;

    List<MerchantInfo> getMerchantsByRegionDetailed(String region, String lng, String lat, int type, int start, int size, String tag, String category, String keyword, String sort, String filter) throws MCException;

    List<FlashDateInfo> getFlashDatesSimple(String key, String type, String lng, String lat, String tag, String page) throws MCException;

    List<ActionInfo> getActionInfosByPage(String key, String type, String page, String size) throws MCException;

    public void setListCallback(ListCacheStore callback);

    public List<ActionSecondMenu> getSecondMenusByParent(String parentId, String nextId) throws MCException;

    public List<TaggedLink> getFlashItemsByKey(String key, String str2, String str3) throws MCException;

    public List<ActionDiscuss> getActionDiscussList(String actionId) throws MCException;

    public List<ActionInfo> getActionInfoList(String firstLabelName) throws MCException;

    public List<ActionInfo> getActionInfoListByCode(String actionName) throws MCException;

    public List<ActionInfo> getActionInfoListByType(String superType) throws MCException;

    public List<MerchantInfo> getMerchantListByKey(String secondMenuName, String thirdMenuCode) throws MCException;

    /**
     * Paged form of getActionDiscussList: the same actionId comes first, then startIndex and count
     * as strings.
     */
    public List<ActionDiscuss> getDiscussListByAction(String actionId, String startIndex, String count) throws MCException;

    /**
     * Returns one ActionInfo rather than a list, with lng and lat passed as strings like the list
     * queries.
     */
    public ActionInfo getActionInfoDetail(String actionId, String from, String lng, String lat) throws MCException;

    public List<ActionInfo> getActionInfoListByOwner(String nickName) throws MCException;

    public List<MerchantInfo> getMerchantListByOwner(String nickName, String level) throws MCException;

    /**
     * getActionPartList, getActionPartListByKey and getActionPartListPaged all start with actionId
     * and two paging strings; the paged form adds pageCount as a fourth.
     */
    public List<ActionPartInfo> getActionPartList(String actionId, String start, String size) throws MCException;

    public List<ActionPartInfo> getActionPartListByKey(String actionId, String startId, String pageSize) throws MCException;

    public List<ActionInfo> getActionInfoListByRange(String range, String page, String pageSize, String nearName) throws MCException;

    /**
     * Returns one MerchantInfo found by nickName and merchantType; getMerchantInfo instead looks
     * one up by merchantId together with uid and coordinates.
     */
    public MerchantInfo getMerchantByKey(String nickName, String merchantType) throws MCException;

    public MerchantInfo getMerchantInfo(String merchantId, String uid, String lng, String lat) throws MCException;

    public List<NearbyPeaple> getNearbyPeople(String method, String sex, String startId, String pageLimit, String pageSize) throws MCException;

    /**
     * requestSign, requestSignExtended and requestSignFull all take actionId, uid and nickName
     * first and point last; the extended form inserts tag before point, and the full form inserts
     * startDate, endDate and tag.
     */
    public String requestSignExtended(String actionId, String uid, String nickName, String tag, String point) throws MCException;

    public ActionNumberInfo getActionNumberInfo(String actionId, String nickName) throws MCException;

    /**
     * Unlike the other methods that take coordinates, lng arrives here as an int and startId and
     * endId are ints too, so the string values passed to getMerchantsByRegion cannot be handed
     * over unchanged.
     */
    public List<MerchantInfo> getMerchantsByCategory(String type, String tag, String page, int startId, int endId, int lng, String latId) throws MCException;

    public String requestSignFull(String actionId, String uid, String nickName, String startDate, String endDate, String tag, String point) throws MCException;

    public String getDetailString(String actionId, String category, String tag, String startId, String dataId) throws MCException;

    public String getLabelString(String key, String value, String hashId, String dateId) throws MCException;

    public String getQueryString(String table, String query) throws MCException;

    public String getStringByKeys(String key, String merchantCode, String startId) throws MCException;

    public String getStringByKeysExtended(String key, String merchantCode, String status, String startId, String dataId) throws MCException;

    public String getStringByKey(String key, String dataId) throws MCException;

    /**
     * All eighteen parameters are Strings, so the compiler cannot catch two arguments passed in
     * the wrong order; keep every call site aligned with this declared order.
     */
    public String submitActionForm(String point, String userName, String startId, String endTime, String linkId, String status, String dataId, String bundleId, String merchantId, String siteId, String campusInfo, String orderInfo, String itemList, String tagInfo, String remark, String sourceId, String dataKey, String accessId) throws MCException;

    public String requestSign(String actionId, String uid, String nickName, String point) throws MCException;

    public String getStringForPair(String key, String dataId) throws MCException;

    public String getHashString(String key, String merchantCode) throws MCException;

    public List<ActionPartInfo> getActionPartListPaged(String actionId, String start, String size, String pageCount) throws MCException;

    public String getKeyString(String key, String valueId) throws MCException;

    public String getIdString(String key, String value) throws MCException;

    public String getJsonString(String key, String value) throws MCException;

    public String getEncodedString(String keyPrefix, String keyId, String merchantId, String extraId) throws MCException;

    public List<ActionInfo> getActionInfoListByTriple(String keyId, String name, String phone) throws MCException;

    public List<ActionInfo> getActionInfoListByQuad(String categoryId, String latitude, String longitude, String radius) throws MCException;

    public List<ActionInfo> getActionInfoListByLabel(String keyId, String merchantId) throws MCException;

    public List<ActionInfo> getActionInfoListByName(String merchantId, String limitCount) throws MCException;

    public List<ActionInfo> getActionInfoListSorted(String location, String startIndex, String count) throws MCException;

    public List<ActionInfo> getActionInfoListFilter(String status, String radiusId, String location) throws MCException;

    public List<ActionInfo> getActionInfoListPaged(String startId, String pageSize, String count) throws MCException;

    public List<ActionDiscuss> getDiscussListFilter(String actionId, String title, String content, String id) throws MCException;

    public List<ActionDiscuss> getDiscussListByName(String nickName, String startIndex) throws MCException;

    public List<ActionLive> getLiveList(String page, String pageIndex, String actionId, String cursor) throws MCException;

    public List<ActionLive> getLiveListByName(String nickName, String startIndex) throws MCException;

    /**
     * Returns a single FlashDateInfo, where getFlashDates and getFlashDatesSimple return lists.
     */
    public FlashDateInfo getFlashDate(String method, String subject, String nickName) throws MCException;

    /**
     * Returns the Person entries for an action, paged by String start and size.
     */
    public List<Person> getPersonList(String actionId, String type, String start, String size) throws MCException;
}
