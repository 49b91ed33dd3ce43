/*
 * Wraps NearbyService for nearby-people lookups and keeps the ListCacheStore both as a service
 * listener and for direct reads. Search and detail methods pass their arguments to the service and
 * return its result. loadCachedProfile and getLastNearbyTime read only the cache: the first parses
 * a stored profile under "OTHERPROFILE", and the second asks when the "NEARBYUSER" page for a
 * token, page and page size was cached. parseNearbyPeaple maps JSON keys onto a NearbyPeaple,
 * reading numbers as strings through NumberUtils.parseIntSafe.
 */
package com.daldania.xunle.mediator;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.TaskDetail;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.nearby.NearbyService;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyMediator {
	private NearbyService nearbyService;
	private ListCacheStore cache;

	public NearbyMediator(NearbyService nearbyService, ListCacheStore cache) {
		this.nearbyService = nearbyService;
		this.cache = cache;
		// The same cache is used for reads below, so results the service hands to its listeners
		// can later be read back here.
		this.nearbyService.addListener(this.cache);
	}

	public List<NearbyPeaple> searchNearby(String userToken, double latitude, double longitude, int distancne,
			int gender, int startIndex, String addr) throws MCException {
		List<NearbyPeaple> ret = nearbyService.searchByLocation(userToken, latitude,
				longitude, distancne, gender, startIndex, addr);

		return ret;
	}

	/**
	 * The search area is a latitude/longitude rectangle given by its minimum and maximum corners,
	 * with results paged by page.
	 */
	public List<NearbyPeaple> searchNearbyByRange(float minLatitude, float minLongitude,
			float maxLatitude, float maxLongitude, String userToken, int gender, int page)
			throws MCException {
		return nearbyService.searchByRect(minLatitude, minLongitude, maxLatitude,
				maxLongitude, userToken, gender, page);
	}

	public NearbyPeaple fetchPeople(String userToken, String addr, String latitude,
			String longitude) throws MCException {
		NearbyPeaple ret = nearbyService.fetchPersonDetail(userToken, addr, latitude,
				longitude);

		return ret;
	}

	/**
	 * With nothing cached under the key, the "" default goes to StringUtil.isNotEmpty, and the
	 * profile is parsed only when that check passes. A stored string that is not valid JSON is
	 * logged and yields null.
	 */
	public NearbyPeaple loadCachedProfile(String cacheKey) {
		NearbyPeaple profile = null;;
		try {
			String values = cache.getCachedString(cacheKey, "OTHERPROFILE", "");
			if (StringUtil.isNotEmpty(values)) {
				JSONObject data = new JSONObject(values);
				if (data != null) {
					profile = this.parseNearbyPeaple(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return profile;
	}

	public List<NearbyPeaple> listNearbyUsers(String userToken, int page, int pageSize) throws MCException {
		return nearbyService.fetchNearbyList(userToken, page, pageSize);
	}

	public Date getLastNearbyTime(String userToken, int page, int pageSize) {
		// Page and page size become string parts of the cache key, so page 2 with size 20 looks up
		// token, "NEARBYUSER", "2", "20". The returned date is whatever the cache holds for that
		// key.
		Date ret = cache.getCacheTimeDeep(userToken, "NEARBYUSER", String.valueOf(page),
				String.valueOf(pageSize));

		return ret;
	}

	/**
	 * Every field is read with opt* methods, so missing keys yield defaults instead of exceptions,
	 * and each numeric value is read as a string and converted by parseIntSafe.
	 */
	private NearbyPeaple parseNearbyPeaple(JSONObject data) {
		NearbyPeaple nearbyPeaple = new NearbyPeaple();
		nearbyPeaple.setUid(data.optString("uid"));
		nearbyPeaple.setHxId(data.optString("hx_id"));
		nearbyPeaple.setAvatar(data.optString("avatar"));
		nearbyPeaple.setBirthDay(data.optString("birthday"));
		nearbyPeaple.setCareer(data.optString("career"));
		nearbyPeaple.setDistance(data.optString("distance"));
		nearbyPeaple.setCoinCount(NumberUtils.parseIntSafe(data.optString("gift")));
		nearbyPeaple.setLevelPoints(NumberUtils.parseIntSafe(data.optString("integral")));
		nearbyPeaple.setVideoAuth(NumberUtils.parseIntSafe(data.optString("is_auth")));
		// The level number is converted to a VIPLevel through VIPLevel.fromValue.
		nearbyPeaple
				.setVipLevel(VIPLevel.fromValue(NumberUtils.parseIntSafe(data.optString("level"))));
		nearbyPeaple.setUnreadCount(NumberUtils.parseIntSafe(data.optString("msg")));
		nearbyPeaple.setNickName(data.optString("nickname"));
		nearbyPeaple.setSex(NumberUtils.parseIntSafe(data.optString("sex")));
		nearbyPeaple.setDayCount(NumberUtils
				.parseIntSafe(data.optString("shoot_num")));
		nearbyPeaple.setFansNum(NumberUtils.parseIntSafe(data.optString("fans_num")));
		nearbyPeaple.setUploadCount(NumberUtils
				.parseIntSafe(data.optString("focus_num")));
		nearbyPeaple.setDownloadCount(NumberUtils.parseIntSafe(data
				.optString("act_launch_num")));
		nearbyPeaple.setShareCount(NumberUtils.parseIntSafe(data
				.optString("act_part_num")));
		nearbyPeaple.setCommentCount(NumberUtils.parseIntSafe(data
				.optString("act_sign_num")));
		nearbyPeaple.setLikeCount(NumberUtils.parseIntSafe(data
				.optString("act_favorite_num")));
		nearbyPeaple.setProvince(data.optString("address"));
		nearbyPeaple.setFocusStatus(NumberUtils.parseIntSafe(data.optString("focus_status")));
		try {
			nearbyPeaple.setRemarkName(data.optString("usertoken"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nearbyPeaple;
	}

	/**
	 * Builds TaskDetail rows from a user array. A null array gives an empty list rather than null.
	 */
	private ArrayList<TaskDetail> parseUserList(JSONArray list) {
		ArrayList<TaskDetail> users = new ArrayList<TaskDetail>();
		if(list != null){
			for (int i = 0; i < list.length(); ++i) {
				JSONObject n = list.optJSONObject(i);
				TaskDetail user = new TaskDetail();
				user.setUid(n.optString("uid"));
				user.setNickName(n.optString("nickname"));
				user.setSex(NumberUtils.parseIntSafe(n.optString("sex")));
				user.setBirthday(n.optString("birthday"));
				user.setAvatar(n.optString("avatar"));
				user.setLastDynamic(n.optString("lats_dynamic"));
				user.setAuth(NumberUtils.parseIntSafe(n.optString("is_auth")));
				user.setDistance(n.optString("distance"));
				user.setVisitTime(n.optString("visit_time"));
				user.setLevel(NumberUtils.parseIntSafe(n.optString("level")));
				users.add(user);
			}
		}
		return users;
	}
}
