/*
 * Extends Person with profile, VIP, location, count and points data, plus helpers that turn points
 * into redeemable amounts and move count maps to and from JSON. Region, signature and extra info
 * are routed through overridden accessors into this class's own fields. The points helpers read
 * getPoints() and the shared static unit values.
 */
package com.daldania.xunle.model.user;

import com.daldania.xunle.model.BannerInfo;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.group.GroupCreateStatus;
import com.daldania.xunle.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends Person {
	private int gender;
	private String nickname;
	private String newPassword;
	private int coins;
	private int credits;
	private ArrayList<BannerInfo> banners;
	private GroupCreateStatus groupStatus;

	private String signature2;
	private String region2;
	private String latitude;
	private String longitude;
	private String vipArray;
	private int vipLevel2;
	private int vipDays;
	private int experience;

	private String phone;
	private int rank;
	private long shareCount;

	private int followCount;
	private int fansCount;
	private int topicCount;
	private int postCount;

	private long integral;

	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;

	public String getNickname() {
		return nickname;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public GroupCreateStatus getGroupStatus() {
		return groupStatus;
	}


	public void setGroupStatus(GroupCreateStatus mGroupStatus) {
		this.groupStatus = mGroupStatus;
	}


	public int getCredits() {
		return credits;
	}


	public void setCredits(int credits) {
		this.credits = credits;
	}


	public ArrayList<BannerInfo> getBanners() {
		return banners;
	}

	public void setBanners(ArrayList<BannerInfo> banners) {
		this.banners = banners;
	}

	/**
	 * Region and signature live in region2 and signature2; getter and setter are overridden in
	 * pairs so a value written here is read back from the same field.
	 */
	@Override
	public String getRegion() {
		return region2;
	}

	@Override
	public void setRegion(String region) {
		this.region2 = region;
	}

	@Override
	public String getSignature() {
		return signature2;
	}

	@Override
	public void setSignature(String signature) {
		this.signature2 = signature;
	}

	/**
	 * Mutable statics shared by every User; the points methods reassign POINTS_PER_UNIT to 1000
	 * before each use, so changing it elsewhere has no effect there.
	 */
	public static int POINTS_PER_UNIT = 1000;
	public static int POINTS_STEP = 100;
	public static int DEFAULT_STEP = 10;

	/**
	 * Integer division drops the remainder: 2500 points give 2 whole units, times POINTS_STEP
	 * gives 200.
	 */
	public  long getRedeemableValue() {
		POINTS_PER_UNIT = 1000;
		return (getPoints() / POINTS_PER_UNIT) * POINTS_STEP;
	}

	/**
	 * One option per whole unit, the i-th being (i+1)*POINTS_STEP as text: 2500 points give
	 * {"100","200"}, fewer than 1000 give an empty array, and a negative total throws
	 * NegativeArraySizeException.
	 */
	public  String[] getExchangeOptions() {
		POINTS_PER_UNIT = 1000;
		int maxMultiplier = getPoints() / POINTS_PER_UNIT;
		String[] options = new String[maxMultiplier];
		for (int i = 0; i < maxMultiplier; i++) {
			options[i] = String.valueOf((i + 1) * POINTS_STEP);
		}
		return options;
	}

	/**
	 * Integer division of getPoints(), so 7 gives 3; the integral field is not read.
	 */
	public  long getHalfIntegral() {
		return getPoints() / 2;
	}

	public long getShareCount() {
		return shareCount;
	}

	public void setShareCount(long shareCount) {
		this.shareCount = shareCount;
	}

	public String getVipArray() {
		return vipArray;
	}

	public void setVipArray(String vipArray) {
		this.vipArray = vipArray;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Extra info is stored in the phone field, which toString prints as phone.
	 */
	@Override
	public String getExtraInfo() {
		return phone;
	}

	@Override
	public void setExtraInfo(String exInfo) {
		this.phone = exInfo;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@Override
	public String toString() {
		return "User [phone=" + phone + ", region=" + region2 + ", signature=" + signature2
				+ ", integral=" + integral + ", shareCnt=" + shareCount
				+ ", vipArr=" + vipArray + ", latitude=" + latitude + ", longitude="
				+ longitude + "]";
	}

	/**
	 * Reads the inherited video authorization and VIP level; the vipLevel2 field set by
	 * setVipLevel is not consulted here.
	 */
	public boolean isVip() {
		return getVideoAuth() == 1 || getVipLevel() == VIPLevel.VIP;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getVipLevel2() {
		return vipLevel2;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel2 = vipLevel;
	}

	public int getVipDays() {
		return vipDays;
	}

	public void setVipDays(int vipDays) {
		this.vipDays = vipDays;
	}

	public int getExperience() {
		return experience;
	}

	public void setExperience(int experience) {
		this.experience = experience;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	/**
	 * Turns the inherited groupLevelMap into single-entry objects in the map's iteration order,
	 * e.g. {a=3, b=5} becomes [{"a":3},{"b":5}]; a null map yields an empty array.
	 */
	public JSONArray toJsonArray() {
		JSONArray jsonArray = new JSONArray();
		if (groupLevelMap != null) {
			int i = 0;
			for (Map.Entry<String, Integer> entry : groupLevelMap.entrySet()) {
				String key = entry.getKey();
				// The value is fetched again by key and unboxed, so a null value in the map throws
				// NullPointerException.
				int value = groupLevelMap.get(key);
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put(key, value);
					jsonArray.put(i, jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i++;
			}
		}
		return jsonArray;
	}

	/**
	 * Flattens a JSON array of objects into one map: '[{"a":"3"},{"b":"4","a":"5"}]' ends with
	 * keys a and b, a taking the later "5" via NumberUtils.parseIntSafe. Every element must be an
	 * object; null input gives an empty map, and malformed JSON is printed and the map built so
	 * far returned.
	 */
	public HashMap<String, Integer> parseCountMap(String countsStr) {
		HashMap<String, Integer> countMap = new HashMap<String, Integer>();
		try {
			if (countsStr != null) {
				JSONArray jsonObj = new JSONArray(countsStr);
				for (int i = 0; i < jsonObj.length(); i++) {
					JSONObject obj = jsonObj.optJSONObject(i);

					Iterator<String> iterator = obj.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = obj.optString(key);
						countMap.put(key, NumberUtils.parseIntSafe(value));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return countMap;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}


	public int getPostCount() {
		return postCount;
	}

	public void setPostCount(int postCount) {
		this.postCount = postCount;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}
}
