/*
 * Serves action, merchant, nearby-people, discussion, live and flash-date requests by forwarding
 * each call to one ActionService, and reads stored list times from a ListCacheStore. The
 * constructor registers that store as the service's list callback, so the service and this class
 * share it. Every request method passes its arguments through unchanged and in the same order,
 * with no caching, null checks or retries, and lets MCException from the service reach the caller.
 * Only the time getters read the store directly.
 */
package com.daldania.xunle.mediator;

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
import com.daldania.xunle.model.action.ActionService;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.nearby.NearbyPeaple;

import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class ActionMediator {


    private static final String TAG = "ActionMediator";
    private ActionService actionService;
    private ListCacheStore timeService;

    public ActionMediator(ActionService actionService, ListCacheStore timeService) {
        this.actionService = actionService;
        this.timeService = timeService;
        // Done in the constructor so the service holds the store before any request method can
        // run.
        actionService.setListCallback(timeService);
    }

    /**
     * The cache key is the user id, a fixed list name and the arguments as strings. For example,
     * gender 2 and status 0 look up "NEARBYACTIONLIST", "2", "0". The same numbers must be used
     * when reading as when the list was stored.
     */
    public Date getNearbyActionTime(String userId, int gender, int status) {
        return timeService.getCacheTimeDeep(userId, "NEARBYACTIONLIST", String.valueOf(gender), String.valueOf(status));
    }

    /**
     * Keyed like getNearbyActionTime, under "ACTIONGANGGING" with gender and location.
     */
    public Date getActionGangTime(String userId, int gender, int location) {
        return timeService.getCacheTimeDeep(userId, "ACTIONGANGGING", String.valueOf(gender), String.valueOf(location));
    }

    /**
     * Keyed under "ACTIONRANKING" with gender and type as strings.
     */
    public Date getActionRankingTime(String userId, int gender, int type) {
        return timeService.getCacheTimeDeep(userId, "ACTIONRANKING", String.valueOf(gender), String.valueOf(type));
    }

    /**
     * Returns the service's list as is, with no copy or filtering.
     */
    public List<ActionSecondMenu> loadSecondMenus(String userId, String type) throws MCException {
        return actionService.getActionSecondMenus(userId, type);
    }

    /**
     * Takes the same arguments as loadSecondMenus but goes to getSecondMenusByParent instead of
     * getActionSecondMenus.
     */
    public List<ActionSecondMenu> refreshSecondMenus(String userId, String type) throws MCException {
        return actionService.getSecondMenusByParent(userId, type);
    }

    /**
     * Differs from refreshEntries only in the service call and in the third argument, a product
     * number here and an event code there.
     */
    public List<TaggedLink> loadEntries(String testStatus, String refreshLenth, String productNo) throws MCException {
        return actionService.getFlashItems(testStatus, refreshLenth, productNo);
    }

    public List<TaggedLink> refreshEntries(String testStatus, String refreshLenth, String eventCode) throws MCException {
        return actionService.getFlashItemsByKey(testStatus, refreshLenth, eventCode);
    }

    /**
     * All eighteen fields are strings passed by position. Swapping two of them, such as longitude
     * and latitude, still compiles but sends the wrong data.
     */
    public String publishAction(String path, String firstMenusType, String testStatus, String sourceUserId, String name, String url, String detail, String address, String city, String longitude, String latitude, String startTime, String endTime, String tagString, String groupAddress, String destination, String authCount, String totalPerson) throws MCException {
        return actionService.submitActionForm(path, firstMenusType, testStatus, sourceUserId, name, url, detail, address, city, longitude, latitude, startTime, endTime, tagString, groupAddress, destination, authCount, totalPerson);
    }

    /**
     * The string from requestSign is returned as is, with no parsing here.
     */
    public String fetchActionResult(String testStatus, String resNotifyUrl, String activityId, String payKind) throws MCException {
        return actionService.requestSign(testStatus, resNotifyUrl, activityId, payKind);
    }

    /**
     * skip and limit go through unchecked for paging. A seven-argument listActions further down
     * returns FlashDateInfo, and Java chooses between the two by argument count and types.
     */
    public List<ActionInfo> listActions(String showAllPath, String geoLocation, String latitude, String longitude, String secondMenusLabel, String areaId, int skip, int limit) throws MCException {
        return actionService.getActionInfos(showAllPath, geoLocation, latitude, longitude, secondMenusLabel, areaId, skip, limit);
    }

    /**
     * All four are strings and reach getActionInfosByPage in this order.
     */
    public List<ActionInfo> listActionsByFilter(String betRulePath, String testStatus, String resultStatus, String requestInfo) throws MCException {
        return actionService.getActionInfosByPage(betRulePath, testStatus, resultStatus, requestInfo);
    }

    /**
     * The string result is handed back unparsed.
     */
    public String getActionExtra(String id, String activityId, String userId, String friendShip, String state) throws MCException {
        return actionService.requestSignExtended(id, activityId, userId, friendShip, state);
    }

    public String getActionState(String testStatus, String id) throws MCException {
        return actionService.getStringByKey(testStatus, id);
    }

    /**
     * geoLocation is an int here, unlike the String of the same name in listActions. skip and
     * limit travel in positions five and six.
     */
    public List<MerchantInfo> listMerchants(String imageShowPath, String resNotifyUrl, String merchCateId, int geoLocation, int skip, int limit, String tillConfig) throws MCException {
        return actionService.getMerchantsByRegion(imageShowPath, resNotifyUrl, merchCateId, geoLocation, skip, limit, tillConfig);
    }

    public List<MerchantInfo> listMerchantsByCity(String friendPath, String resNotifyUrl) throws MCException {
        return actionService.getMerchantListByKey(friendPath, resNotifyUrl);
    }

    /**
     * Unlike the three gender-based getters, this calls getCacheTime with one extra key part. For
     * example, 5 looks up friendPath, "NEARBYMERCHANTS", "5".
     */
    public Date getNearbyMerchantTime(String friendPath, int resNotifyUrl) {
        return timeService.getCacheTime(friendPath, "NEARBYMERCHANTS", String.valueOf(resNotifyUrl));
    }

    /**
     * The int friendPath sits between limit and address, and the service receives the arguments in
     * exactly this order.
     */
    public List<MerchantInfo> listMerchantsPaged(String getMerchantsByRegionPath, String imageShowPath, String resNotifyUrl, int skip, int limit, int friendPath, String address) throws MCException {
        return actionService.getMerchantsByCategory(getMerchantsByRegionPath, imageShowPath, resNotifyUrl, skip, limit, friendPath, address);
    }

    public List<MerchantInfo> listFavoriteMerchants(String friendPath, String resNotifyUrl) throws MCException {
        return actionService.getMerchantListByOwner(friendPath, resNotifyUrl);
    }

    /**
     * resNotifyUrl and resNotifyUrl1 are separate arguments that go first and third.
     */
    public MerchantInfo getMerchant(String resNotifyUrl, String imageShowPath, String resNotifyUrl1, String address) throws MCException {
        return actionService.getMerchantInfo(resNotifyUrl, imageShowPath, resNotifyUrl1, address);
    }

    public MerchantInfo getMerchantById(String errCode, String friendPath) throws MCException {
        return actionService.getMerchantByKey(errCode, friendPath);
    }

    /**
     * Eleven arguments, with ints in positions four to six among strings, all reach
     * getMerchantsByRegionDetailed in the same order.
     */
    public List<MerchantInfo> searchMerchants(String getMerchantsByRegionPath, String resNotifyUrl, String payKind, int skip, int limit, int friendPath, String area, String viaLogo, String url, String tillConfig, String dateStrFrom) throws MCException {
        return actionService.getMerchantsByRegionDetailed(getMerchantsByRegionPath, resNotifyUrl, payKind, skip, limit, friendPath, area, viaLogo, url, tillConfig, dateStrFrom);
    }

    public String getMerchantExtra(String payKind, String resNotifyUrl) throws MCException {
        return actionService.getStringForPair(payKind, resNotifyUrl);
    }

    public String getMerchantStatus(String title, String merchCateId) throws MCException {
        return actionService.getHashString(title, merchCateId);
    }

    /**
     * The list from getNearbyPeople is returned directly, with nothing added or removed.
     */
    public List<NearbyPeaple> listNearbyPeople(String attentionPath, String state, String log, String number, String userId) throws MCException {
        return actionService.getNearbyPeople(attentionPath, state, log, number, userId);
    }

    public ActionInfo getActionInfo(String geoLocation, String number, String requestTagNo, String response) throws MCException {
        return actionService.getActionInfoDetail(geoLocation, number, requestTagNo, response);
    }

    public String getActionCover(String config, String state) throws MCException {
        return actionService.getIdString(config, state);
    }

    public String getActionShareUrl(String desc, String order) throws MCException {
        return actionService.getJsonString(desc, order);
    }

    /**
     * The four strings reach getEncodedString in the order given.
     */
    public String getActionSign(String actionName, String id, String number, String userId) throws MCException {
        return actionService.getEncodedString(actionName,id,number,userId);
    }

    public String getActionSummary(String isAuth, String userId) throws MCException {
        return actionService.getKeyString(isAuth, userId);
    }

    /**
     * Returns nothing, so only an MCException from the service signals a failure.
     */
    public void updateActionStatus(String address, String config, String destination, String number, String id) throws MCException {
        actionService.getStringByKeysExtended(address,config,destination,number,id);
    }

    /**
     * Like updateActionStatus, failure shows only as an MCException.
     */
    public void cancelAction(String url, String id, String apk) throws MCException {
        actionService.getStringByKeys(url,id,apk);
    }

    /**
     * listActionParts takes the same four-string shape but returns ActionPartInfo.
     */
    public List<ActionInfo> listJoinedActions(String getActionInfoListByRangePath, String id, String bz, String latitude) throws MCException {
        return actionService.getActionInfoListByRange(getActionInfoListByRangePath, id, bz, latitude);
    }

    public List<ActionInfo> listHotActions(String getActionInfoListByLabelPath, String pageSize) throws MCException {
        return actionService.getActionInfoListByName(getActionInfoListByLabelPath, pageSize);
    }

    public List<ActionInfo> listFinishedActions(String getActionInfoListByQuadPath, String emoji, String vc, String eventCode) throws MCException {
        return actionService.getActionInfoListByQuad(getActionInfoListByQuadPath, emoji, vc, eventCode);
    }

    public List<ActionInfo> listPendingActions(String path, String productCode) throws MCException {
        return actionService.getActionInfoListByLabel(path, productCode);
    }

    /**
     * listDiscussReplies and listDiscussByAction return the same ActionDiscuss type from other
     * service calls.
     */
    public List<ActionDiscuss> listActionComments(String getActionDiscussListPath, String path, String latitude, String facMac) throws MCException {
        return actionService.getDiscussListFilter(getActionDiscussListPath, path, latitude, facMac);
    }

    public List<ActionDiscuss> listUserComments(String getDiscussListByNameUrl, String testStatus) throws MCException {
        return actionService.getDiscussListByName(getDiscussListByNameUrl, testStatus);
    }

    /**
     * listUserLives is the two-argument form of this call.
     */
    public List<ActionLive> listActionLives(String liveListUrl, String parterId, String geoLocation, String state) throws MCException {
        return actionService.getLiveList(liveListUrl, parterId, geoLocation, state);
    }

    public List<ActionLive> listUserLives(String liveListByNameUrl, String id) throws MCException {
        return actionService.getLiveListByName(liveListByNameUrl, id);
    }

    /**
     * Seven strings go to requestSignFull in order, and its string result comes back as is.
     */
    public String saveAction(String path, String desc, String isRequire, String id, String status, String activityTypeCode, String specification) throws MCException {
        return actionService.requestSignFull(path,desc,isRequire,id,status,activityTypeCode,specification);
    }

    public List<ActionPartInfo> listActionParts(String getActionPartListPath, String id, String bz, String latitude) throws MCException {
        return actionService.getActionPartListPaged(getActionPartListPath, id, bz, latitude);
    }

    public List<Person> listActionMembers(String getPersonListUrl, String id, String s, String o) throws MCException {
        return actionService.getPersonList(getPersonListUrl, id, s, o);
    }

    public ActionNumberInfo getActionNumbers(String getActionNumberInfoPath, String userId) throws MCException {
        return actionService.getActionNumberInfo(getActionNumberInfoPath, userId);
    }

    public List<ActionDiscuss> listDiscussReplies(String getDiscussListByActionUrl, String id, String bz) throws MCException {
        return actionService.getDiscussListByAction(getDiscussListByActionUrl, id, bz);
    }

    /**
     * The only discussion call that takes just an id and no path.
     */
    public List<ActionDiscuss> listDiscussByAction(String id) throws MCException {
        return actionService.getActionDiscussList(id);
    }

    public List<ActionPartInfo> listPartsByType(String getActionPartListPath, String activityId, String page) throws MCException {
        return actionService.getActionPartList(getActionPartListPath, activityId, page);
    }

    public List<ActionPartInfo> listPartsByStatus(String partKey, String activityId, String page) throws MCException {
        return actionService.getActionPartListByKey(partKey, activityId, page);
    }

    /**
     * Returns the service string directly.
     */
    public String createActionPart(String path, String activityId, String type, String status, String public_state) throws MCException {
        return actionService.getDetailString(path,activityId,type,status,public_state);
    }

    public List<ActionInfo> listActionsByCategory(String requestType, String result, String response) throws MCException {
        return actionService.getActionInfoListByTriple(requestType,result,response);
    }

    /**
     * listRecentActions, listActionsByCity and listActionsBySource also pass a single string and
     * return the service list unchanged.
     */
    public List<ActionInfo> listActionsByUser(String id) throws MCException {
        return actionService.getActionInfoListByCode(id);
    }

    public List<ActionInfo> listActionsByArea(String getActionInfoListFilterPath, String id, String bz) throws MCException {
        return actionService.getActionInfoListFilter(getActionInfoListFilterPath,id,bz);
    }

    public List<ActionInfo> listRecentActions(String activityCode) throws MCException {
        return actionService.getActionInfoList(activityCode);
    }

    public List<ActionInfo> listActionsByTag(String address, String activityTypeCode, String lantitude) throws MCException {
        return actionService.getActionInfoListSorted(address,activityTypeCode,lantitude);
    }

    public List<ActionInfo> listActionsByCity(String city) throws MCException {
        return actionService.getActionInfoListByType(city);
    }

    public List<ActionInfo> listActionsByDate(String path, String typeName, String result) throws MCException {
        return actionService.getActionInfoListPaged(path,typeName,result);
    }

    public List<ActionInfo> listActionsBySource(String userPath) throws MCException {
        return actionService.getActionInfoListByOwner(userPath);
    }

    /**
     * Six strings, passed in order.
     */
    public List<FlashDateInfo> listFlashDates(String getFlashDatesPath, String amount, String parternId, String state, String url, String facMac) throws MCException {
        return actionService.getFlashDatesSimple(getFlashDatesPath,amount,parternId,state,url,facMac);
    }

    public FlashDateInfo getFlashDate(String getFlashDatePath, String activityId, String bpublic) throws MCException {
        return actionService.getFlashDate(getFlashDatePath,activityId,bpublic);
    }

    /**
     * Overloads listActions: seven arguments ending in two ints, with T before skip, select this
     * FlashDateInfo form.
     */
    public List<FlashDateInfo> listActions(String getFlashDatesPath, String activityTypeCode, String activityId, String productNo, String longitude, int T, int skip) throws MCException {
        return actionService.getFlashDates(getFlashDatesPath,activityTypeCode,activityId,productNo,longitude,T,skip);
    }

    public String getFlashDateStatus(String device_id, String dest_id, String file_type, String rid) throws MCException {
        return actionService.getLabelString(device_id,dest_id,file_type,rid);
    }

    /**
     * The string from getQueryString is returned as is.
     */
    public String getFlashDateExtra(String amount, String latitude) throws MCException {
        return actionService.getQueryString(amount,latitude);
    }

}
