/*
 * Posts form requests to the endpoints in ApiEndpoints through HttpUtil.postWithArrays,
 * URL-decodes each response, and parses the JSON into timeline, comment, notice and nearby-user
 * models. The public methods mostly follow the same path: build parallel key and value arrays,
 * post, decode, then hand the string to a private parse helper that turns JSON errors into
 * MCException(4). Raw response JSON is kept per user in the ListCacheStore under the groups
 * "FRIEDRING", "MYCOMMENTS" and "GANGGING_NEW", and the cached-read methods run that JSON back
 * through the same parsers. setCache must be called before any method that touches the cache, or
 * those calls throw NullPointerException.
 */
package com.daldania.xunle.account;

import android.text.TextUtils;

import com.belrevex.mobile.core.log.api.Trace;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.AUTH;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.friendRing.FriendRingItem;
import com.daldania.xunle.model.friendRing.FriendRingMember;
import com.daldania.xunle.model.friendRing.FriendRingPair;
import com.daldania.xunle.model.friendRing.FriendRingService;
import com.daldania.xunle.model.friendRing.FriendRingStat;
import com.daldania.xunle.model.friendRing.FriendRingSummary;
import com.daldania.xunle.model.friendRing.GangGingInfoNew;
import com.daldania.xunle.model.friendRing.NewNotice;
import com.daldania.xunle.model.friendRing.NewNotice.NoticeType;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TLUserInfo;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.friendRing.TimeLine.ShowType;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRingManager implements FriendRingService {

	private static final Trace LOG = Trace.register(FriendRingManager.class);
	/**
	 * Stores raw response JSON, keyed by user id, group name and sub-key. It stays null until
	 * setCache is called.
	 */
	private ListCacheStore cache;

	public FriendRingManager() {
	}

	@Override
	public void setCache(ListCacheStore cache) {
		this.cache = cache;
	}

	/**
	 * Picks the endpoint from showType. For RINGS, SELF and NEARBY the uid argument is replaced by
	 * myUid, so only OTHERS queries another user's timeline. NEARBY responses are parsed without
	 * user_info.
	 */
	@Override
	public TimeLine loadTimeLine(ShowType showType, String myUid, String uid,
			String lastoneTime, String direction, String lat, String lng) throws MCException{
		String url = "";
		boolean useUserInfo = true;
		if (showType == ShowType.RINGS) {
			url = ApiEndpoints.shootCircleUrl();
			uid = myUid;
		} else if (showType == ShowType.OTHERS) {
			url = ApiEndpoints.shootOtherUrl();
		} else if (showType == ShowType.SELF){
			url = ApiEndpoints.shootMyUrl();
			uid = myUid;
		} else if(showType == ShowType.NEARBY) {
			url = ApiEndpoints.shootNearbyUrl();
			useUserInfo = false;
			uid = myUid;
		}
		
		String json = null;
		// All six parameters are sent for every show type, including lat and lng when they are not
		// needed. The keys and values match by position.
		json = HttpUtil.postWithArrays(url, new String[] { "uid", "my_uid","lastone_time", "direction","lat","lng" }, new String[] { uid, myUid,lastoneTime, direction,lat,lng }, true);
		json = HttpUtil.urlDecode(json);
		TimeLine timeLine = parseTimeLine(json, useUserInfo);
		if(timeLine != null){
			timeLine.setShowType(showType);
			// Only "up" responses are cached, and direction must not be null here. The key uses
			// the possibly replaced uid, so a RINGS load for user 42 is stored under "42_RINGS".
			if(direction.equals("up"))
				cache.setCacheTime(myUid, "FRIEDRING", buildCacheKey(uid, showType), json);
		}
		return timeLine;
	}

	/**
	 * The uid is not replaced here as it is in loadTimeLine. To read back RINGS, SELF or NEARBY
	 * entries, callers must pass myUid as uid. Returns null when nothing is cached, because
	 * parseTimeLine returns null for null JSON.
	 */
	@Override
	public TimeLine loadCachedTimeLine(ShowType showType, String myUid, String uid) throws MCException{
		// Cached JSON is parsed with user_info except for NEARBY, matching how loadTimeLine
		// parsed it.
		TimeLine timeLine = parseTimeLine(cache.getCachedString(myUid, "FRIEDRING", buildCacheKey(uid, showType)), showType != ShowType.NEARBY);

		if(timeLine != null)
			timeLine.setShowType(showType);
		return timeLine;
	}

	/**
	 * Joins the id and the enum name with an underscore. For example, id "42" with OTHERS gives
	 * "42_OTHERS".
	 */
	@Override
	public String buildCacheKey(String id, ShowType showType){
		return id + "_" + showType.name();
	}

	/**
	 * Always sends type "me" and parses the response as a single dynamic object without user_info.
	 * Returns the first dynamic, or null when the list is empty.
	 */
	@Override
	public TLDynamic getRingInfo(String myUid, String ringUid, String did) throws MCException{
		TimeLine timeLine = parseSingleTimeLine(HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.shootDetailUrl(),
				new String[] { "uid", "my_uid", "did", "type" }, new String[] { ringUid, myUid, did, "me" }, true)), false);
		return (timeLine.getDynamics() != null && timeLine.getDynamics().size() > 0)? timeLine.getDynamics().get(0) : null;
	}

	/**
	 * A failed request is caught and printed here, so this method returns null instead of
	 * throwing, despite its throws clause.
	 */
	@Override
	public String praiseDynamic(String myUid, String did, String ringUid) throws MCException{
		String json = null;
		try {
			json = HttpUtil.postWithArrays(ApiEndpoints.praiseAddUrl(),	new String[] { "uid", "did", "to_uid" }, new String[] { myUid, did, ringUid }, true);
			json = HttpUtil.urlDecode(json);
		} catch (MCException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Mirrors praiseDynamic against the cancel endpoint. It likewise returns null on a request
	 * failure.
	 */
	@Override
	public String cancelPraise(String myUid, String did, String ringUid) throws MCException{
		String json = null;
		try {
			json = HttpUtil.postWithArrays(ApiEndpoints.praiseCancelUrl(), new String[] { "uid", "did", "to_uid" }, new String[] { myUid, did, ringUid }, true);
			json = HttpUtil.urlDecode(json);
		} catch (MCException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Parses the refreshed comment list and the point counters from the response. The comment list
	 * includes the -1 separator entries added by parseComments. Counters that are missing or
	 * non-numeric go through NumberUtils.parseIntSafe. Malformed JSON becomes MCException(4).
	 */
	@Override
	public FriendRingSummary postComment(String myUid, String did, String ringUid, String cid, String content) throws MCException {
		FriendRingSummary result = new FriendRingSummary();
		String json = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.commentAddUrl(), new String[] { "uid", "did", "to_uid", "cid", "content" }, new String[] { myUid, did, ringUid, cid, content }, true));
		try {
			JSONObject jsonObj = new JSONObject(json);
			result.setComments(parseComments(jsonObj.optJSONArray("comment")));
			result.setSingleIntegral(NumberUtils.parseIntSafe(jsonObj.optString("integral_single")));
			result.setIntegral(NumberUtils.parseIntSafe(jsonObj.optString("integral")));
			result.setNum(NumberUtils.parseIntSafe(jsonObj.optString("num")));
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	@Override
	public String deleteComment(String myUid, String cid, String did) throws MCException {

		return HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.commentDeleteUrl(), new String[] { "uid", "cid", "did" }, new String[] { myUid, cid, did }, true));
	}

	/**
	 * Uses the same endpoint as postComment, with gift fields added. It always sends giftid "1"
	 * and the literal content "/flower/". The response is parsed exactly as in postComment.
	 */
	@Override
	public FriendRingSummary sendFlower(String myUid, String did, String ringUid, String cid,int num, String content) throws MCException {
		FriendRingSummary result = new FriendRingSummary();

		String colorId = "1";
		// A single flower gets a random color from 1 to 5, because nextInt(5) yields 0..4 and 1 is
		// added. Any other count always sends color "1".
		if(num == 1){
			Random random = new Random();
			colorId = String.valueOf(random.nextInt(5) + 1);
		}

		String json = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.commentAddUrl(),
				new String[] { "uid", "did", "to_uid", "cid", "giftid", "num", "color", "content" },
				new String[] { myUid, did, ringUid, cid, "1", String.valueOf(num), colorId, "/flower/" }, true));
		try {
			JSONObject jsonObj = new JSONObject(json);
			result.setComments(parseComments(jsonObj.optJSONArray("comment")));
			result.setSingleIntegral(NumberUtils.parseIntSafe(jsonObj.optString("integral_single")));
			result.setIntegral(NumberUtils.parseIntSafe(jsonObj.optString("integral")));
			result.setNum(NumberUtils.parseIntSafe(jsonObj.optString("num")));
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	/**
	 * Only the first page (start 0), and only when it is non-empty, is cached under "MYCOMMENTS"
	 * with an empty sub-key. Later pages never overwrite it.
	 */
	@Override
	public List<FriendRingItem> getMyComments(String myUid, int start,int number) throws MCException {
		String json = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.shootMyCommentUrl(),
				new String[] { "uid", "start", "number", "praise_comment" },
				new String[] { myUid, String.valueOf(start), String.valueOf(number), "1" }, true));
		List<FriendRingItem> items = parseCommentList(json);
		if(start == 0 && items != null && items.size() > 0){
			cache.setCacheTime(myUid, "MYCOMMENTS", "", json);
		}
		return items;
	}

	/**
	 * Reads back the first page cached by getMyComments. Returns null when nothing is cached.
	 */
	@Override
	public List<FriendRingItem> getRingList(String myUid) throws MCException{	
		return parseCommentList(cache.getCachedString(myUid, "MYCOMMENTS", ""));
	}

	/**
	 * Same list format as getMyComments, but never cached.
	 */
	@Override
	public List<FriendRingItem> getPraisedComments(String myUid) throws MCException {
		String json = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.friendRingCommentInfoUrl(),
				new String[] { "uid", "praise_comment" }, new String[] { myUid, "1" }, true));
		List<FriendRingItem> items = parseCommentList(json);
		return items;
	}

	/**
	 * Returns the decoded response string as-is. Callers must interpret it themselves.
	 */
	@Override
	public String getUnreadCount(String myUid) throws MCException {
		return HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.friendRingIgnoreCommentUrl(), new String[] { "my_uid" }, new String[] { myUid }, true));
	}

	/**
	 * Each section of the response is optional. Sections that are absent leave their NewNotice
	 * fields at the values set by the NewNotice constructor.
	 */
	@Override
	public NewNotice getNotice(String myUid, String chatFriendId) throws MCException{
		NewNotice obj = new NewNotice();

		String json = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.messageNoticeUrl(),
				new String[] { "uid", "oldid", "praise_comment" }, new String[] { myUid, chatFriendId, "1" }, true));
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONObject dObj = jsonObj.optJSONObject("shoot");
			if(dObj != null){
				// optString returns "" for a missing key, so these comparisons never see null. A
				// type other than "comment" or "dynamic" leaves the notice type unset.
				String type = dObj.optString("type");
				if(type.equals("comment")) {
					obj.setNoticeType(NoticeType.COMMENT);
					FriendRingItem item = new FriendRingItem();
					item.setUid(dObj.optString("uid"));
					item.setAvatar(dObj.optString("avatar"));
					obj.setCommentItem(item);
				} else if(type.equals("dynamic")) {
					obj.setNoticeType(NoticeType.DYNAMIC);
					obj.setDynamicUid(dObj.optString("uid"));
					obj.setDynamicAvatar(dObj.optString("avatar"));
				}
			}
			
			dObj = jsonObj.optJSONObject("fans_notice");
			if(dObj != null)
				obj.setFansCount(NumberUtils.parseIntSafe(dObj.optString("num")));
			
			dObj = jsonObj.optJSONObject("visitor_notice");
			if(dObj != null)
				obj.setVisitorCount(NumberUtils.parseIntSafe(dObj.optString("num")));
			
			dObj = jsonObj.optJSONObject("inbox");
			if(dObj != null){
				obj.setUnreadMessageCount(NumberUtils.parseIntSafe(dObj.optString("noread_num")));
				obj.setLastMessage(dObj.optString("lastmsg"));
			}
			return obj;
		} catch (JSONException e) {
			throw new MCException(4);
		}
	}

	/**
	 * Returns null for null input. getJSONObject and getJSONArray throw when their key is absent,
	 * so a missing "dynamic" array fails the whole parse, and so does a missing "user_info" when
	 * useUserInfo is true. Failures in nested parsing are also caught by the catch-all and become
	 * MCException(4).
	 */
	private TimeLine parseTimeLine(String json, boolean useUserInfo) throws MCException{
		if (json == null)
			return null;
		TimeLine timeLine = new TimeLine();
		try {
			JSONObject jsonObj = new JSONObject(json);

			if (useUserInfo)
				timeLine.setUserInfo(parseUserInfo(jsonObj.getJSONObject("user_info")));	
			JSONArray arr = jsonObj.getJSONArray("dynamic");
			// getJSONArray throws rather than returning null, so this branch is always taken once
			// reached.
			if (arr != null) {
				List<TLDynamic> dynamics = new ArrayList<TLDynamic>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject dObj = arr.getJSONObject(i);
					dynamics.add(parseDynamic(dObj));
				}
				timeLine.setDynamics(dynamics);
			}
		} catch (Exception e) {
			throw new MCException(4);
		}
		return timeLine;
	}

	/**
	 * Same as parseTimeLine, except that "dynamic" is a single object here. It is wrapped in a
	 * one-element list so callers read it the same way.
	 */
	private TimeLine parseSingleTimeLine(String json, boolean useUserInfo) throws MCException{
		if (json == null)
			return null;
		TimeLine timeLine = new TimeLine();
		try {
			JSONObject jsonObj = new JSONObject(json);

			if (useUserInfo)
				timeLine.setUserInfo(parseUserInfo(jsonObj.getJSONObject("user_info")));	
			
			JSONObject dObj = jsonObj.getJSONObject("dynamic");
			if (dObj != null) {
				List<TLDynamic> dynamics = new ArrayList<TLDynamic>();
				dynamics.add(parseDynamic(dObj));
				timeLine.setDynamics(dynamics);
			}
		} catch (Exception e) {
			throw new MCException(4);
		}
		return timeLine;
	}

	/**
	 * A null array gives an empty list. Entries whose content and uid are both empty are dropped.
	 * A marker with num -1 is still added after every source entry except the last, even after a
	 * dropped entry. For example, three valid comments give [c0, -1, c1, -1, c2], which is five
	 * items. Any exception is printed and null is returned.
	 */
	private List<FriendRingMember> parseComments(JSONArray comments) throws MCException{
		try {
			List<FriendRingMember> result = null;
			if (comments != null) {
				result = new ArrayList<FriendRingMember>();
				for (int i = 0; i < comments.length(); i++) {
					FriendRingMember item = parseComment(comments.getJSONObject(i));
					if (item.getContent() != null && item.getContent().length() > 0
							|| item.getUid() != null && item.getUid().length() > 0)
						result.add(item);
					// placeholder entry (-1) separating consecutive comments
					if (i < comments.length() - 1) {
						item = new FriendRingMember();
						item.setNum(-1);
						result.add(item);
					}
				}
			} else {
				result = new ArrayList<FriendRingMember>();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * Expects a top-level JSON array. Null input returns null, not an empty list.
	 */
	private List<FriendRingItem> parseCommentList(String json) throws MCException{
		try {
			List<FriendRingItem> result = null;
			if (json != null) {
				JSONArray arr = new JSONArray(json);
				if (arr != null) {
					result = new ArrayList<FriendRingItem>();
					for (int i = 0; i < arr.length(); i++)
						result.add(parseReply(arr.getJSONObject(i)));
				}
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	/**
	 * Null or empty input returns an empty list, unlike parseCommentList. Malformed JSON is logged
	 * and rethrown as MCException(4).
	 */
	private List<GangGingInfoNew> parseGangGingList(String json) throws MCException{
		List<GangGingInfoNew> result = new ArrayList<GangGingInfoNew>();
	
		if (TextUtils.isEmpty(json))
			return result;
		
		try {
			JSONArray arr = new JSONArray(json);
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++)
					result.add(parseGangGingInfo(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LOG.warn("数据格式错误", e);
			throw new MCException(4);
		}

		return result;
	}
	/**
	 * String fields fall back to "" when absent. Numeric fields go through
	 * NumberUtils.parseIntSafe.
	 */
	private TLUserInfo parseUserInfo(JSONObject obj) {
		TLUserInfo ui = new TLUserInfo();
		ui.setUid(obj.optString("uid"));
		ui.setBirthday(obj.optString("birthday"));
		ui.setBackgroundImg(obj.optString("background_img"));
		ui.setSex(NumberUtils.parseIntSafe(obj.optString("sex")));
		ui.setIsAuth(NumberUtils.parseIntSafe(obj.optString("is_auth")));
		ui.setNickname(obj.optString("nickname"));
		ui.setCareer(obj.optString("career"));
		ui.setAvatar(obj.optString("avatar"));
		ui.setHxId(obj.optString("hx_id"));
		ui.setHxPassword(obj.optString("hx_password"));
		ui.setFocusStatus(NumberUtils.parseIntSafe(obj.optString("focus_status")));
		ui.setLevel(VIPLevel.fromValue(NumberUtils.parseIntSafe(obj.optString("level"))));
		ui.setSignature(obj.optString("signature"));
		ui.setLastDynamic(obj.optString("last_dynamic"));
		ui.setCity(obj.optString("city"));
		ui.setFav(NumberUtils.parseIntSafe(obj.optString("fav")));
		// When "noread" is absent, optJSONObject yields null and parseNoticeInfo throws. That
		// exception is caught here, so the unread info is simply left unset while the rest of the
		// user info survives.
		try {
		    ui.setUnreadInfo(parseNoticeInfo(obj.optJSONObject("noread")));
		} catch (Exception e) {
		    e.printStackTrace();
		}

		return ui;
	}
	
	/**
	 * Requires a non-null object. parseUserInfo relies on the resulting exception to skip a
	 * missing "noread" section.
	 */
	private FriendRingStat parseNoticeInfo(JSONObject jsonObject) {
	    FriendRingStat noticeInfo = new FriendRingStat();
	    noticeInfo.setUnreadNum(NumberUtils.parseIntSafe(jsonObject.optString("noread_num")));
	    noticeInfo.setUnreadUid(jsonObject.optString("noread_uid"));
	    noticeInfo.setUnreadAvatar(jsonObject.optString("noread_avatar"));
	    return noticeInfo;
	}

	/**
	 * Builds one dynamic with its praise list and its comment list.
	 */
	private TLDynamic parseDynamic(JSONObject obj) throws MCException{
		TLDynamic dynamic = new TLDynamic();
		dynamic.setDid(obj.optString("did"));
		dynamic.setUid(obj.optString("uid"));
		String dc = obj.optString("content");
		// Treats both an empty content value and the literal string "null" as "".
		dc = StringUtil.isEmpty(dc) || dc.equals("null") ? "" : dc;
		dynamic.setContent(dc);
		// Splitting "" yields a one-element array holding "", so a dynamic without images still
		// gets a non-empty array. "a.jpg,b.jpg" gives two entries.
		dynamic.setImgSizes(obj.optString("img_size").split(","));
		dynamic.setSendTime(obj.optString("send_time"));
		// send_time is kept both as the raw string and as the value returned by
		// DateUtil.parseDateTime.
		dynamic.setSendTimestamp(DateUtil.parseDateTime(obj.optString("send_time")));
		dynamic.setLocation(obj.optString("location"));
		dynamic.setFileNames(obj.optString("file_name").split(","));
		dynamic.setType(NumberUtils.parseIntSafe(obj.optString("type")));
		dynamic.setSex(NumberUtils.parseIntSafe(obj.optString("sex")));
		dynamic.setIsAuth(NumberUtils.parseIntSafe(obj.optString("is_auth")));
		dynamic.setNickname(obj.optString("nickname"));
		dynamic.setAvatar(obj.optString("avatar"));
		dynamic.setCreateTime(obj.optString("create_time"));
		dynamic.setGiftNum(NumberUtils.parseIntSafe(obj.optString("gift_num")));
		dynamic.setLevel(NumberUtils.parseIntSafe(obj.optString("level")));
		dynamic.setBirthday(obj.optString("birthday"));
		dynamic.setInputTime(DateUtil.parseDateTime(obj.optString("inputtime")));
		dynamic.setImgSizes(obj.optString("img_size").split(","));
		dynamic.setCommentNum(NumberUtils.parseIntSafe(obj.optString("comment_num")));
		dynamic.setPraiseNum(NumberUtils.parseIntSafe(obj.optString("praise_num")));

		dynamic.setSendFrom(NumberUtils.parseIntSafe(obj.optString("send_from")));
		// An absent praise array gives an empty list, so callers can iterate the list without a
		// null check.
		JSONArray praise = obj.optJSONArray("praise");
		if (praise != null) {
			List<FriendRingPair> items = new ArrayList<FriendRingPair>();
			for (int i = 0; i < praise.length(); i++)
				items.add(parsePraise(praise.optJSONObject(i)));
			dynamic.setPraises(items);
		} else {
			dynamic.setPraises(new ArrayList<FriendRingPair>());
		}
		// The comments include the -1 separator markers inserted by parseComments. The list is
		// null if that parse failed.
		dynamic.setComments(parseComments(obj.optJSONArray("comment")));

		return dynamic;
	}

	private FriendRingPair parsePraise(JSONObject obj) {
		FriendRingPair item = new FriendRingPair();
		item.setNickname(obj.optString("nickname"));
		item.setUid(obj.optString("uid"));
		item.setAvatar(obj.optString("avatar"));
		return item;
	}

	/**
	 * Unlike parseReply, level and is_auth are mapped into the VIPLevel and AUTH enums through
	 * their integer values. The num, color and giftstatus fields are parsed as integers here.
	 */
	private FriendRingMember parseComment(JSONObject obj) {
		FriendRingMember item = new FriendRingMember();
		item.setId(obj.optString("id"));
		item.setUid(obj.optString("uid"));
		item.setContent(obj.optString("content"));
		item.setLevel(VIPLevel.fromValue(NumberUtils.parseIntSafe(obj.optString("level"))));
		item.setToUid(obj.optString("to_uid"));
		item.setAuth(AUTH.fromValue(NumberUtils.parseIntSafe(obj.optString("is_auth"))));
		item.setNickname(obj.optString("nickname"));
		item.setCreateTime(DateUtil.parseDateTime(obj.optString("create_time")));
		item.setToNickname(obj.optString("to_nickname"));
		item.setAvatar(obj.optString("avatar"));
		item.setDid(obj.optString("did"));

		item.setNum(NumberUtils.parseIntSafe(obj.optString("num")));
		item.setColor(NumberUtils.parseIntSafe(obj.optString("color")));
		item.setGiftStatus(NumberUtils.parseIntSafe(obj.optString("giftstatus")));
		return item;
	}

	/**
	 * Keeps level and is_auth as raw strings and adds file_name. This is the row format for the
	 * comment lists from getMyComments and getPraisedComments.
	 */
	private FriendRingItem parseReply(JSONObject obj) {
		FriendRingItem item = new FriendRingItem();
		item.setId(obj.optString("id"));
		item.setUid(obj.optString("uid"));
		item.setContent(obj.optString("content"));
		item.setLevel(obj.optString("level"));
		item.setToUid(obj.optString("to_uid"));
		item.setIsAuth(obj.optString("is_auth"));
		item.setNickname(obj.optString("nickname"));
		item.setCreateTime(DateUtil.parseDateTime(obj.optString("create_time")));
		item.setDid(obj.optString("did"));
		item.setToNickname(obj.optString("to_nickname"));
		item.setAvatar(obj.optString("avatar"));
		item.setFileName(obj.optString("file_name"));
		return item;
	}

	/**
	 * The color_*_val fields stay as strings, while color_all, color_girl and color_boy are parsed
	 * to integers.
	 */
	private GangGingInfoNew parseGangGingInfo(JSONObject obj) throws MCException{
		GangGingInfoNew gg = new GangGingInfoNew();
		gg.setId(obj.optString("id"));
		gg.setUid(obj.optString("uid"));
		gg.setLocation(obj.optString("location"));
		gg.setSex(NumberUtils.parseIntSafe(obj.optString("sex")));
		gg.setSendTime(obj.optString("send_time"));
		gg.setNickname(obj.optString("nickname"));
		gg.setAvatar(obj.optString("avatar"));
		gg.setIsAuth(NumberUtils.parseIntSafe(obj.optString("is_auth")));
		gg.setBirthday(obj.optString("birthday"));
		gg.setColorAllVal(obj.optString("color_all_val"));
		gg.setColorGirlVal(obj.optString("color_girl_val"));
		gg.setColorBoyVal(obj.optString("color_boy_val"));
		gg.setColorAll(NumberUtils.parseIntSafe(obj.optString("color_all")));
		gg.setColorGirl(NumberUtils.parseIntSafe(obj.optString("color_girl")));
		gg.setColorBoy(NumberUtils.parseIntSafe(obj.optString("color_boy")));
		gg.setHasFlower(NumberUtils.parseIntSafe(obj.optString("has_flower")));
		gg.setLevel(NumberUtils.parseIntSafe(obj.optString("level")));
		gg.setType(NumberUtils.parseIntSafe(obj.optString("type")));
		
		return gg;
	}
	/**
	 * Posts the coordinates and filters, then parses the returned array.
	 */
	@Override
	public List<GangGingInfoNew> getGangGingList(String uid, String did, int sex,double lat, double lng,int area_type) throws MCException {
		
		String json = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.gangingListUrl(),
				new String[] { "uid", "did","sex","lat","lng","area_type" },
				new String[] { uid, did, String.valueOf(sex), String.valueOf(lat), String.valueOf(lng),String.valueOf(area_type)}, true));
		List<GangGingInfoNew> items =  parseGangGingList(json);
		
		// Caches only non-empty results fetched with an empty did. The key is the sex value, so
		// each sex filter keeps its own cached list per user.
		if(items != null && items.size() > 0 && TextUtils.isEmpty(did)){
			cache.setCacheTime(uid, "GANGGING_NEW", String.valueOf(sex), json);
		}
		return items;
	}
	/**
	 * The did argument is not used here. The lookup matches only uid and sex, which is how
	 * getGangGingList stored the list.
	 */
	@Override
	public List<GangGingInfoNew> getCachedGangGingList(String uid, String did, int sex) throws MCException {
		return parseGangGingList(cache.getCachedString(uid, "GANGGING_NEW", String.valueOf(sex)));
	}
	@Override
	public GangGingInfoNew getNearbyUser(String uid, String location, int type,double lat, double lng) throws MCException{
		String json;
		// Removes every 省 and 市 character, so "X省Y市" becomes "XY". A null location is passed
		// through unchanged.
		if (location != null)
			location = location.replaceAll("省", "").replaceAll("市", "");
		
		// The type parameter is sent only when it equals 1. Otherwise the request omits it
		// entirely.
		if(type == 1)
			json = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.gangingAddUrl(),
				new String[] { "uid", "location", "type", "lat", "lng" }, new String[] { uid, location, String.valueOf(type), String.valueOf(lat), String.valueOf(lng) }, true));
		else
			json = HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.gangingAddUrl(),
					new String[] { "uid", "location", "lat", "lng" }, new String[] { uid, location, String.valueOf(lat), String.valueOf(lng) }, true));
		// The response is a single object, parsed with the same helper as the list entries.
		// Malformed JSON becomes MCException(4).
		try {
			JSONObject obj = new JSONObject(json);
			return parseGangGingInfo(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

}
