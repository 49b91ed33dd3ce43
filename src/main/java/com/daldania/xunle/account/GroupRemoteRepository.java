/*
 * Sends group, membership, notice and group-activity requests to a remote HTTP API and turns the
 * JSON replies into the app's model objects. Each public method builds parallel arrays of form
 * keys and values for HttpUtil.postWithArrays, or for ImageUploadUtil when a group image is sent.
 * Query methods pass the reply to private parse helpers that read keys with org.json opt calls and
 * convert them with NumberUtils and DateUtil. Code that opens a JSON string catches JSONException,
 * prints it and returns whatever it had filled so far. The one shared state is the optional
 * ListCacheStore: getGroupNoticesPage, queryFavouriteGroup and getActivityTimeLine store their
 * replies, and getGroupNotices, getFavouriteGroups and getTimeLine re-parse those stored replies
 * without a request, so a cached read only has data after the matching fetch has run.
 */
package com.daldania.xunle.account;

import com.google.gson.Gson;
import com.daldania.xunle.cache.BlockNoticeGroupCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.model.AUTH;
import com.daldania.xunle.model.MemberPostBean;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.friendRing.FriendRingMember;
import com.daldania.xunle.model.friendRing.FriendRingPair;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.group.Contact;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.group.GroupActivityInfoList;
import com.daldania.xunle.model.group.GroupActivityProfileInfo;
import com.daldania.xunle.model.group.GroupCreateStatus;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.group.GroupNotice;
import com.daldania.xunle.model.group.GroupNoticeInfo;
import com.daldania.xunle.model.group.GroupNoticeType;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.model.group.GroupService;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUploadUtil;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.view.groupactivities.ApplyUserAcitivityInfo;
import com.daldania.xunle.view.setting.friends.FavouriteGroupBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Every request passes true as the last argument of postWithArrays or uploadImage. Some replies go
 * through HttpUtil.urlDecode before use and others are used raw, and each method keeps its own
 * choice.
 */
public class GroupRemoteRepository implements GroupService {
	/**
	 * This is null until setListCacheStore runs. The cache reads and writes guarded by a null check
	 * are skipped while it is null.
	 */
	private ListCacheStore cache;

	/**
	 * The image at imagePath is uploaded in the same request as the group fields. lat and lng go
	 * out through String.valueOf, so 31.5 becomes "31.5". The raw reply string is returned, not a
	 * parsed group id.
	 */
	@Override
	public String createGroup(String uid, String nickName,
								 String introduce, String address, double lat, double lng, int check,
								 String imagePath) throws MCException {

		// the "ckeck" field is always sent as 1, whatever check is passed
		String response = ImageUploadUtil.uploadImage(ApiEndpoints.createGroupChatUrl(),imagePath,true,new String[]{"uid","nickname","introduce","address","lat","lng","ckeck"},new String[]{uid,nickName,introduce,address,String.valueOf(lat),String.valueOf(lng),String.valueOf(1)});

		// The parse only probes the reply for a groupid key. A reply that is not JSON or lacks the
		// key prints a stack trace, and the same response is still returned, so callers read the
		// id from it themselves.
		try {
			JSONObject json = new JSONObject(response);
			json.getString("groupid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Uses the same upload path as createGroup, with group_id added and lat and lng already passed
	 * as strings. As in createGroup, ckeck goes out as 1, and the reply is not read.
	 */
	@Override
	public void updateGroup(String uid, String groupId,String nickName, String introduce, String address,
							String lat, String lng, int check, String path) throws MCException {

		ImageUploadUtil.uploadImage(ApiEndpoints.updateGroupInfoUrl(),path,true,new String[]{"uid","group_id","nickname","introduce","address","lat","lng","ckeck"},new String[]{uid,groupId,nickName,introduce,address,String.valueOf(lat),String.valueOf(lng),String.valueOf(1)});

	}

	/**
	 * This posts uid and group_id to groupChatBreakUrl. The decoded reply is discarded.
	 */
	@Override
	public void dismissGroup(String uid, String group_id) throws MCException {
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.groupChatBreakUrl(),
				new String[] { "uid", "group_id" }, new String[] { uid,
						group_id }, true));

	}

	/**
	 * Has the same request shape as dismissGroup but goes to groupChatQuitUrl. Nothing from the
	 * decoded reply is checked.
	 */
	@Override
	public void quitGroup(String uid, String group_id)
			throws MCException {
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.groupChatQuitUrl(),
				new String[] { "uid", "group_id" }, new String[] { uid,
						group_id }, true));

	}

	/**
	 * The setting is posted before the local block list changes, so if the post throws MCException
	 * the block list stays as it was. A type of "0", compared ignoring case, adds the group to the
	 * user's blocked-notice set; any other value removes it.
	 */
	@Override
	public void setGroupNotice(String uid, String group_id, String hxId,
			String type) throws MCException {
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.groupChatNoticeUrl(),
				new String[] { "uid", "group_id", "type" }, new String[] { uid,
						group_id, type }, true));
		if (type.equalsIgnoreCase("0")) {
			BlockNoticeGroupCache.addBlocks(uid, new String[] { group_id });
		} else {
			BlockNoticeGroupCache.removeBlocks(uid, new String[] { group_id });
		}
		// The updated set is written through the shared cache field, which is still null if
		// setListCacheStore has not run. The null case is handled inside BlockNoticeGroupCache.
		BlockNoticeGroupCache.storeBlocks(cache, uid);
	}

	/**
	 * The decoded member list is parsed together with group_id, so each Person records its role in
	 * this particular group.
	 */
	@Override
	public List<Person> getGroupMembers(String group_id, String uid,
			String lat, String lng) throws MCException {
		String result = "";
		result = HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.groupChatMemberListUrl(), new String[] { "group_id", "uid",
						"lat", "lng" }, new String[] { group_id, uid, lat, lng }, true));
		List<Person> groupMemeber = parseMembers(result, group_id);
		return groupMemeber;
	}

	/**
	 * Expects a top-level JSON array with one object per member. If parsing fails, the returned
	 * list holds only the members read before the failure, possibly none.
	 */
	private List<Person> parseMembers(String json, String groupId) {
		List<Person> list = new ArrayList<Person>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				Person person = new Person();
				// Here member_uid carries the member id, whereas parseMember reads uid.
				person.setUid(jsonObject.optString("member_uid"));
				person.setAvatar(jsonObject.optString("avatar"));
				person.setNickName(jsonObject.optString("nickname"));
				person.setSex(NumberUtils.parseIntSafe((jsonObject
						.optString("sex"))));
				person.setBirthDay(jsonObject.optString("birthday"));
				person.setVipLevel(VIPLevel.fromValue(NumberUtils
						.parseIntSafe(jsonObject.optString("level"))));

				// Keys are mapped onto Person as written: distance fills the dynamic title,
				// login_time fills the register time and hx_id fills the hobby field.
				person.setLastDynamic(jsonObject.optString("last_dynamic"));
				person.setDynamicTitle(jsonObject.optString("distance"));
				person.setVideoAuth(NumberUtils.parseIntSafe(jsonObject
						.optString("is_auth")));
				person.setRegisterTime(DateUtil.parseDateTime(jsonObject
						.optString("login_time")));
				person.setHobby(jsonObject.optString("hx_id"));
				// Each person gets a fresh one-entry map keyed by groupId. For group "g1" and role
				// "2", the map becomes {g1=2}.
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put(groupId, NumberUtils.parseIntSafe(jsonObject
						.optString("role")));

				person.setGroupLevelMap(map);

				list.add(person);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Gson serializes the whole list into one JSON array string, which goes out as a single form
	 * value.
	 */
	private String encodePosts(List<MemberPostBean> beans){
		Gson gson = new Gson();
		return gson.toJson(beans);
	}
	
	/**
	 * Turns the uid list into a JSON array string; uids "7" and "9" become ["7","9"].
	 */
	private String encodeUids(List<String> uids){
		Gson gson = new Gson();
		return gson.toJson(uids);
	}
	
	/**
	 * This posts group_id, admin_uid and the uids to groupChatOutGroupUrl.
	 */
	@Override
	public void deleteMembers(String group_id, String adminUid, List<String> uids)
			throws MCException {
		// All uids travel in the one uids field, as the JSON array built by encodeUids.
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.groupChatOutGroupUrl(), new String[] { "group_id", "admin_uid",
						"uids" }, new String[] { group_id, adminUid,
						encodeUids(uids)}, true));		
	}
	
	/**
	 * This posts group_id, owner_uid and the encoded list as update_data to groupChatUpdateAdminUrl.
	 */
	@Override
	public void setManagers(String group_id, String ownerUid, List<MemberPostBean> list) throws MCException {
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.groupChatUpdateAdminUrl(), new String[] { "group_id", "owner_uid",
						"update_data" }, new String[] { group_id, ownerUid, encodePosts(list)}, true));		
	}

	/**
	 * Sets the store used by the notice, favourite-group, block-list and timeline methods. Calling
	 * this again swaps the store for every later read and write.
	 */
	@Override
	public void setListCacheStore(ListCacheStore cache) {
		this.cache = cache;
	}

	/**
	 * intro goes out as content. The reply is neither decoded nor read.
	 */
	@Override
	public void applyJoinGroup(String uid, String group_id,
			String intro) throws MCException {
		HttpUtil.postWithArrays(ApiEndpoints.groupChatApplyUrl(),
				new String[] { "uid", "group_id", "content" }, new String[] {
						uid, group_id, intro }, true);

	}

	/**
	 * Returns the fav value from the reply, which is read without urlDecode. If the reply is not
	 * JSON, the empty JSONObject created first stays in place and fav is read from it, so no
	 * JSONException leaves the method.
	 */
	@Override
	public int focusGroup(String uid, String group_id) throws MCException {
		String jsonStr = "";
		jsonStr = HttpUtil.postWithArrays(ApiEndpoints.groupFocusAddUrl(),
				new String[] { "uid", "group_id" }, new String[] { uid,
						group_id }, true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int count;
		count = NumberUtils.parseIntSafe((jsonObject.optString("fav")));

		return count;
	}

	/**
	 * Mirrors focusGroup against groupFocusDelUrl, with the same fallback to an empty object when
	 * the reply does not parse.
	 */
	@Override
	public int cancelFocusGroup(String uid, String group_id) throws MCException {
		String jsonStr = "";
		jsonStr = HttpUtil.postWithArrays(ApiEndpoints.groupFocusDelUrl(),
				new String[] { "uid", "group_id" }, new String[] { uid,
						group_id }, true);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int count = NumberUtils.parseIntSafe(jsonObject.optString("fav"));
		return count;
	}


	/**
	 * start and number are sent as a page window; for example, start 20 with number 10 asks for
	 * the next ten notices.
	 */
	@Override
	public GroupNoticeInfo getGroupNoticesPage(String uid, int start, int number)
			throws MCException {
		String jsonStr = "";

		jsonStr = HttpUtil.postWithArrays(ApiEndpoints.groupMessageListUrl(),
				new String[] { "uid", "start", "number" }, new String[] { uid,
						String.valueOf(start), String.valueOf(number) }, true);

		// The raw reply is stored under GROUP_NOTICE with an empty sub-key. The key is the same
		// for every start value, and getGroupNotices parses this stored reply later.
		if (cache != null) {
			cache.setCacheTime(uid, "GROUP_NOTICE", "", jsonStr);
		}

		GroupNoticeInfo groupNoticeInfo = parseNotices(jsonStr);

		return groupNoticeInfo;
	}

	/**
	 * Returns null only for null input. Otherwise a GroupNoticeInfo always comes back, even when
	 * parsing fails, holding the fields set before the failure. message_list is required, because
	 * getJSONArray throws when it is absent.
	 */
	private GroupNoticeInfo parseNotices(String json) {
		GroupNoticeInfo groupNoticeInfo = null;
		if (json != null) {

			try {
				groupNoticeInfo = new GroupNoticeInfo();

				JSONObject jsonObject = new JSONObject(json);
				groupNoticeInfo.setCount(NumberUtils.parseIntSafe(jsonObject
						.optString("count")));		

				List<GroupNotice> listNotice = new ArrayList<GroupNotice>();

				JSONArray message_list = jsonObject
						.getJSONArray("message_list");
				for (int i = 0; i < message_list.length(); i++) {

					JSONObject object = message_list.getJSONObject(i);
					GroupNotice gNotice = new GroupNotice();

					gNotice.setId(object.optString("id"));
					gNotice.setIsRead(NumberUtils.parseIntSafe(object
							.optString("is_read")));
					gNotice.setType(GroupNoticeType.fromValue(NumberUtils
							.parseIntSafe(object.optString("type"))));				
					gNotice.setContent(object.optString("content"));
					gNotice.setStatus(NumberUtils.parseIntSafe(object
							.optString("status")));
					gNotice.setCreateTime(DateUtil.parseDateTime(object
							.optString("create_time")));

					// Each nested object (user, to_user, group and act_user) is optional. When one
					// is absent, an empty User or GroupInfo is still attached, so a parsed notice
					// never holds null for these.
					JSONObject oUser = object.optJSONObject("user");
					User user = new User();
					if (oUser != null) {
					user.setUid(oUser.optString("uid"));
					user.setAvatar(oUser.optString("avatar"));
					user.setNickName(oUser.optString("nickname"));
					user.setVideoAuth(NumberUtils.parseIntSafe(oUser
							.optString("is_auth")));
					user.setVipLevel(VIPLevel.fromValue((NumberUtils
							.parseIntSafe(oUser
									.optString("level")))));
					user.setSex(NumberUtils.parseIntSafe(oUser
							.optString("sex")));
					user.setBirthDay(oUser.optString("birthday"));
					}

					gNotice.setUser(user);
					
					// to_user also carries current_status and current_role, which the other user
					// objects do not read.
					JSONObject toUser = object.optJSONObject("to_user");
					User userTo = new User();
					if (toUser != null) {
					userTo.setUid(toUser.optString("uid"));
					userTo.setAvatar(toUser.optString("avatar"));
					userTo.setNickName(toUser.optString("nickname"));
					userTo.setVideoAuth(NumberUtils.parseIntSafe(toUser
							.optString("is_auth")));
					// The status string is passed unchanged to GroupCreateStatus.valueOf, so the
					// names it accepts decide what this field of the reply may contain.
					userTo.setCurrentStatus(GroupCreateStatus.valueOf(toUser
							.optString("current_status")));
					userTo.setBirthDay(toUser.optString("birthday"));
					userTo.setSex(NumberUtils.parseIntSafe(toUser
							.optString("sex")));
					userTo.setCurrentRole(NumberUtils.parseIntSafe(toUser
							.optString("current_role")));
					}
					
					gNotice.setToUser(userTo);
					
					JSONObject group = object.optJSONObject("group");
					GroupInfo groupInfo = new GroupInfo();
					if (group != null) {
					groupInfo.setRole(NumberUtils.parseIntSafe(group
							.optString("role")));
					groupInfo.setAvatar(group.optString("avatar"));
					groupInfo.setNickName(group.optString("nickname"));
					groupInfo.setGroupId(group.optString("group_id"));
					groupInfo.setCreateStatus((GroupCreateStatus.valueOf(group
							.optString("status"))));
					}
					
					gNotice.setGroup(groupInfo);
					
					JSONObject act_user = object.optJSONObject("act_user");
					User user2 = new User();
					if (act_user != null) {
					user2.setUid(act_user.optString("uid"));
					user2.setAvatar(act_user.optString("avatar"));
					user2.setNickName(act_user.optString("nickname"));
					user2.setVideoAuth(NumberUtils.parseIntSafe(act_user
							.optString("is_auth")));
					user2.setSex(NumberUtils.parseIntSafe(act_user
							.optString("sex")));
					user2.setBirthDay(act_user.optString("birthday"));
					user2.setVipLevel(VIPLevel.fromValue((NumberUtils
							.parseIntSafe(act_user
									.optString("level")))));
					}
					

					gNotice.setActUser(user2);

					listNotice.add((gNotice));
					// setNotices runs inside the loop and is given the same list each time. An
					// empty message_list therefore leaves the notices unset rather than set to an
					// empty list.
					groupNoticeInfo.setNotices(listNotice);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return groupNoticeInfo;
	}

	/**
	 * The notice id goes out as id, and the reply is not read.
	 */
	@Override
	public void deleteNotice(String uid, String gNoticeId) throws MCException {
		HttpUtil.postWithArrays(ApiEndpoints.groupMessageDelUrl(),
				new String[] { "uid", "id" }, new String[] { uid, gNoticeId }, true);
	}

	/**
	 * Sends only uid. The GROUP_NOTICE reply held in the cache is left as it is.
	 */
	@Override
	public void clearNotices(String uid) throws MCException {
		HttpUtil.postWithArrays(ApiEndpoints.groupMessageDelAllUrl(),
				new String[] { "uid" }, new String[] { uid }, true);

	}

	@Override
	public void clearGroupCache(String uid) throws MCException {

	}

	/**
	 * Uses the raw reply without urlDecode and passes it to parseGroupProfile.
	 */
	@Override
	public GroupProfileInfo getGroupProfile(String uid, String groupId)
			throws MCException {
		String result = "";
		result = HttpUtil.postWithArrays(ApiEndpoints.groupChatInfoUrl(),
				new String[] { "group_id", "uid" }, new String[] { groupId, uid }, true);

		GroupProfileInfo groupProfileInfo = parseGroupProfile(result);
		return groupProfileInfo;
	}

	/**
	 * Top-level numbers are read first, then group_info, owner, members and activity, in that
	 * order. owner and activity are re-parsed from their string form with new JSONObject. A
	 * missing owner therefore throws, skips members and activity, and returns a profile holding
	 * only the earlier fields.
	 */
	private GroupProfileInfo parseGroupProfile(String json) {
		GroupProfileInfo groupProfileInfo = new GroupProfileInfo();

		try {
			JSONObject jsonObject = new JSONObject(json);
			groupProfileInfo.setCount(NumberUtils.parseIntSafe(jsonObject
					.optString("count")));
			groupProfileInfo.setDistance(NumberUtils.parseLongSafe(jsonObject
					.optString("distance")));
			groupProfileInfo.setRole(NumberUtils.parseIntSafe(jsonObject
					.optString("role")));
			// focus is true only when the value parses to 1; "2" gives false.
			groupProfileInfo.setFocus(NumberUtils.parseIntSafe(jsonObject
					.optString("focus")) == 1);
			groupProfileInfo.setJoinGroupCount(NumberUtils.parseIntSafe(jsonObject
					.optString("join_group_count")));
			groupProfileInfo.setMaxGroupCount(NumberUtils.parseIntSafe(jsonObject
					.optString("max_group_count")));
			groupProfileInfo.setNotice(NumberUtils.parseIntSafe(jsonObject
					.optString("notice")));
			groupProfileInfo.setGroupAct(NumberUtils.parseIntSafe(jsonObject
					.optString("group_act")));

			// parseGroupInfo catches its own errors, so a bad group_info still yields an empty
			// GroupInfo and parsing continues with the owner.
			String groupinfoStr = jsonObject.optString("group_info");
			GroupInfo groupInfo = parseGroupInfo(groupinfoStr);
			groupProfileInfo.setGroupInfo(groupInfo);

			String ownerStr = jsonObject.optString("owner");
			JSONObject oJsonObject = new JSONObject(ownerStr);
			Person person = parseMember(oJsonObject);

			groupProfileInfo.setOwner(person);

			// parsePersons also catches its own errors, so a bad members value gives an empty list
			// without stopping the activity step.
			String persons = jsonObject.optString("members");
			ArrayList<Person> personList = parsePersons(persons);
			groupProfileInfo.setMembers(personList);

			String actStr = jsonObject.optString("activity");
			JSONObject json2 = new JSONObject(actStr);
			GroupActivityInfo actInfo = parseActivityBrief(json2);

			groupProfileInfo.setActivity(actInfo);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return groupProfileInfo;
	}

	/**
	 * Parses a JSON array string into Persons through parseMember. If parsing fails, the list
	 * keeps the entries read before the failure.
	 */
	private ArrayList<Person> parsePersons(String json) {
		ArrayList<Person> list = new ArrayList<Person>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				Person person = parseMember(object);
				list.add(person);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Reads only avatar, act_name and apply_num, the short activity form embedded in a group
	 * profile. parseActivityDetail reads the full form.
	 */
	private GroupActivityInfo parseActivityBrief(JSONObject jsonObject) {
		GroupActivityInfo info = new GroupActivityInfo();
		info.setAvatar(jsonObject.optString("avatar"));
		info.setActName(jsonObject.optString("act_name"));
		info.setApplyNum(NumberUtils.parseIntSafe(jsonObject
				.optString("apply_num")));

		return info;
	}

	/**
	 * Shared by the profile owner and members, the appl_user list and the activity applicants.
	 * Every read is an opt call, so missing keys do not raise a JSONException here.
	 */
	private Person parseMember(JSONObject jsonObject) {
		Person person = new Person();
		person.setUid(jsonObject.optString("uid"));
		person.setAvatar(jsonObject.optString("avatar"));
		person.setNickName(jsonObject.optString("nickname"));
		person.setVideoAuth(NumberUtils.parseIntSafe(jsonObject
				.optString("is_auth")));
		person.setRole(NumberUtils.parseIntSafe(jsonObject
				.optString("role")));
		person.setBirthDay(jsonObject.optString("birthday"));
		person.setVipLevel(VIPLevel.fromValue(NumberUtils.parseIntSafe(jsonObject
				.optString("level"))));
		person.setSex(NumberUtils.parseIntSafe(jsonObject.optString("sex")));
		person.setInviteFrom(NumberUtils.parseIntSafe(jsonObject
				.optString("inv_from")));
		person.setPhone(jsonObject.optString("phone"));

		// distance is parsed as a long, so "1200" becomes 1200L.
		person.setDistance(NumberUtils.parseLongSafe(jsonObject.optString("distance")));
		return person;
	}

	/**
	 * Shared by getGroupProfile and getActivityProfile. Input that does not parse yields a
	 * GroupInfo with nothing set.
	 */
	private GroupInfo parseGroupInfo(String json) {
		GroupInfo groupInfo = new GroupInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			groupInfo.setGroupId(jsonObject.optString("group_id"));
			groupInfo.setHxId(jsonObject.optString("hx_id"));
			groupInfo.setAvatar(jsonObject.optString("avatar"));
			groupInfo.setNickName(jsonObject.optString("nickname"));
			groupInfo.setIntroduce(jsonObject.optString("introduce"));
			groupInfo.setLat(jsonObject.optString("lat"));
			groupInfo.setLng(jsonObject.optString("lng"));
			groupInfo.setAddress(jsonObject.optString("address"));
			groupInfo.setOwner(jsonObject.optString("owner"));
			groupInfo.setNumber(NumberUtils.parseIntSafe(jsonObject
					.optString("number")));
			// A check value of 0 means no check: "0" gives noCheck true and "1" gives false.
			groupInfo.setNoCheck(NumberUtils.parseIntSafe(jsonObject
					.optString("check")) == 0);
			// The group is marked active only when status parses to 1.
			groupInfo.setActive(NumberUtils.parseIntSafe(jsonObject
					.optString("status")) == 1);
			groupInfo.setLevel(NumberUtils.parseIntSafe(jsonObject
					.optString("level")));
			// isAtt is read as a boolean. optBoolean also accepts the strings "true" and "false"
			// and gives false for anything else.
			groupInfo.setAttention(jsonObject.optBoolean("isAtt"));
			groupInfo.setCreateTime(jsonObject.optString("create_time"));
			groupInfo.setReplaceNickname(jsonObject.optString("replace_nickname"));
			groupInfo.setReplaceIntroduce(jsonObject.optString("replace_introduce"));
			groupInfo.setRole(NumberUtils.parseIntSafe(jsonObject
					.optString("role")));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return groupInfo;
	}

	@Override
	public void removeFavouriteGroup(String uid) {

	}

	/**
	 * Sends the same request as getGroupActivities, but to statJoinActUrl. num goes out as
	 * act_num, and both methods share parseActivityList.
	 */
	@Override
	public GroupActivityInfoList getMyActivities(String uid, String num)
			throws MCException {
		String result = "";
		result = HttpUtil.postWithArrays(ApiEndpoints.statJoinActUrl(),
				new String[] { "uid", "act_num" }, new String[] { uid, num }, true);

		GroupActivityInfoList groupActivityInfoList = parseActivityList(result);
		return groupActivityInfoList;
	}

	@Override
	public GroupActivityInfoList getGroupActivities(String uid, String num)
			throws MCException {
		String result = "";
		result = HttpUtil.postWithArrays(ApiEndpoints.getAllActUrl(),
				new String[] { "uid", "act_num" }, new String[] { uid, num }, true);

		GroupActivityInfoList groupActivityInfoList = parseActivityList(result);
		return groupActivityInfoList;
	}

	/**
	 * Shared by getMyActivities and getGroupActivities. "list" is required: without it a
	 * JSONException is thrown, the count stays set, and the list stays unset.
	 */
	private GroupActivityInfoList parseActivityList(String json) {
		GroupActivityInfoList groupActivityInfoList = new GroupActivityInfoList();

		try {
			JSONObject jsonObject = new JSONObject(json);
			// The count is read from the couny key.
			groupActivityInfoList.setCount(NumberUtils
					.parseIntSafe(jsonObject.optString("couny")));

			JSONArray jsonArray = jsonObject.getJSONArray("list");
			List<GroupActivityInfo> listActivity = new ArrayList<GroupActivityInfo>();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				GroupActivityInfo groupActivityInfo = new GroupActivityInfo();
				groupActivityInfo.setActId(object.optString("act_id"));
				groupActivityInfo.setAuthor((NumberUtils.parseIntSafe(object
						.optString("author")))) ;
				groupActivityInfo.setAvatar(object.optString("avatar"));	
				
				// begin_time is converted with DateUtil.parseDateTime and stored as epoch
				// milliseconds through getTime.
				Date date = DateUtil.parseDateTime(object
						.optString("begin_time"));
				groupActivityInfo.setBeginTime(date.getTime());

				groupActivityInfo.setLocation(object.optString("location"));
				// The display name comes from replace_name.
				groupActivityInfo.setActName(object.optString("replace_name"));
				
				listActivity.add((groupActivityInfo));
			}
			groupActivityInfoList.setList(listActivity);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return groupActivityInfoList;
	}

	/**
	 * This posts uid, inv_from and act_id to actApplUrl.
	 */
	@Override
	public void applyJoinActivity(String uid, int inviteFrom, String activityId)
			throws MCException {
		HttpUtil
				.postWithArrays(ApiEndpoints.actApplUrl(),
						new String[] { "uid", "inv_from", "act_id" },
						new String[] { uid, String.valueOf(inviteFrom), activityId }, true);

	}

	/**
	 * Parses the raw reply directly as the activity object. getActivityProfile instead decodes the
	 * reply and reads its activity key.
	 */
	@Override
	public GroupActivityInfo getActivityInfo(String actId) throws MCException {
		String result = "";

		result = HttpUtil.postWithArrays(ApiEndpoints.getActInfoUrl(),
				new String[] { "act_id" }, new String[] { actId }, true);

		GroupActivityInfo groupActivityInfo = parseActivityDetail(result);

		return groupActivityInfo;
	}

	/**
	 * This posts uid, group_id and type to groupChatCheckUrl.
	 */
	@Override
	public void setGroupValidate(String uid, String group_id, String type)
			throws MCException {
		HttpUtil
				.urlDecode(HttpUtil.postWithArrays(
						ApiEndpoints.groupChatCheckUrl(), new String[] {
								"uid", "group_id", "type" }, new String[] {
								uid, group_id, type }, true));

	}

	/**
	 * The invited uids go out as to_uid.
	 */
	@Override
	public void inviteToActivity(String actId, String group_id,
			String uid, String toUids) throws MCException {
		HttpUtil
				.urlDecode(HttpUtil.postWithArrays(
						ApiEndpoints.actInvUrl(),
						new String[] { "act_id", "group_id", "uid", "to_uid" },
						new String[] { actId, group_id, uid, toUids }, true));

	}

	/**
	 * This posts uid, group_id and invite_uids to groupChatInviteUrl.
	 */
	@Override
	public void inviteToGroup(String uid, String group_id, String inviteUids)
			throws MCException {
		HttpUtil
				.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.groupChatInviteUrl(),
						new String[] { "uid", "group_id", "invite_uids" },
						new String[] { uid, group_id, inviteUids }, true));
	}

	/**
	 * focusTime is sent as the focustime cursor, and status is always "1".
	 */
	@Override
	public FavouriteGroupBean queryFavouriteGroup(String uid, String focusTime, String limit)
			throws MCException {
		String json = "";
		String result = HttpUtil.postWithArrays(
				ApiEndpoints.groupFocusListUrl(),
				new String[] { "uid", "focustime", "limit", "status" },
				new String[] { uid, focusTime, limit, "1" }, true);

		// The decoded text is both cached and parsed, so getFavouriteGroups later reads the same
		// decoded form.
		json = HttpUtil.urlDecode(result);

		// only the first page is cached
		if (cache != null && (focusTime == null || focusTime.equals("")))
			cache.setCacheTime(uid, "GROUP_FAV_LIST", "1", json);

		FavouriteGroupBean favouriteGroupBean = parseFavouriteGroups(json);

		return favouriteGroupBean;
	}

	/**
	 * Returns null for empty input; otherwise a bean whose data list and count are set only when
	 * the parse succeeds. Every group read here gets focus set to 1.
	 */
	private FavouriteGroupBean parseFavouriteGroups(String json) {
		FavouriteGroupBean bean = null;
		if (StringUtil.isEmpty(json))
			return bean;
		bean = new FavouriteGroupBean();

		try {
			List<GroupInfo> list = new ArrayList<GroupInfo>();
			JSONObject jsonObject = new JSONObject(json);
			JSONArray focu_list = jsonObject.optJSONArray("focus_list");

			for (int i = 0; i < focu_list.length(); i++) {
				JSONObject focu_listItem = focu_list.optJSONObject(i);
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setGroupId(focu_listItem.optString("group_id"));
				groupInfo.setAvatar(focu_listItem.optString("avatar"));
				
				groupInfo.setNickName(focu_listItem.optString("nickname"));
				groupInfo.setRole(NumberUtils.parseIntSafe(focu_listItem
						.optString("role")));
				groupInfo.setFocus(1);
				list.add(groupInfo);
			}

			bean.setDataList(list);
			// focus_count is kept as a string.
			bean.setCount(jsonObject.optString("focus_count"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;

	}

	/**
	 * status goes out as type.
	 */
	@Override
	public void replyGroupApply(String uid, String group_id, String adminId,
			int status, String id) throws MCException {
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.groupChatOperateUrl(), new String[] { "uid", "group_id",
						"admin_id", "type", "id" }, new String[] { uid, group_id,
						adminId, String.valueOf(status), id }, true));

	}

	/**
	 * Reads the first-page reply stored by queryFavouriteGroup and makes no request. Without a
	 * cache, secRes keeps its initial value and is passed to parseFavouriteGroups as it is.
	 */
	@Override
	public FavouriteGroupBean getFavouriteGroups(String uid) throws MCException {
		String secRes = "";

		if (cache != null) {
			secRes = cache.getCachedString(uid, "GROUP_FAV_LIST", "1");
		}

		FavouriteGroupBean bean = parseFavouriteGroups(secRes);

		return bean;
	}

	/**
	 * Posts to actApplyUrl, a different endpoint from the actApplUrl used by applyJoinActivity.
	 * The decoded reply is discarded.
	 */
	@Override
	public void joinGroupActivity(String act_id, String uid)
			throws MCException {
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.actApplyUrl(), new String[] { "act_id","uid"},
				new String[] { act_id, uid}, true));
	}

	/**
	 * A reply that does not parse as a JSON object sends control to the catch and returns a result
	 * with nothing set. The helpers called below handle their own errors.
	 */
	@Override
	public GroupActivityProfileInfo getActivityProfile(String uid, String actiId)
			throws MCException {
		GroupActivityProfileInfo result = new GroupActivityProfileInfo();
		try {
			String secRes = HttpUtil.urlDecode(HttpUtil.postWithArrays(
					ApiEndpoints.getActInfoCopyUrl(), new String[] { "uid", "act_id" }, new String[] {
							uid, actiId }, true));
			JSONObject jsonObject = new JSONObject(secRes);
			// activity and group are read as strings and re-parsed by the helpers. A missing key
			// gives them text they cannot parse, so that object comes back with nothing set.
			String actStr = jsonObject.optString("activity");
			GroupActivityInfo actInfo = parseActivityDetail(actStr);
			result.setActivity(actInfo);

			String groupStr = jsonObject.optString("group");
			GroupInfo groupInfo = parseGroupInfo(groupStr);
			result.setGroup(groupInfo);

			ArrayList<Person> persons = parseApplyUsers(jsonObject);
			result.setApplyUsers(persons);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads the list array of an applicants reply. A missing array gives an empty list, and both
	 * branches return the same list.
	 */
	private ArrayList<Person> parseActivityMembers(JSONObject jsonObject) {
		ArrayList<Person> pList = new ArrayList<Person>();
		JSONArray jsonArray = jsonObject.optJSONArray("list");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				Person person = parseMember(object);
				pList.add(person);
			}
		} else {
			return pList;
		}

		return pList;
	}

	/**
	 * Works like parseActivityMembers but reads the appl_user key.
	 */
	private ArrayList<Person> parseApplyUsers(JSONObject jsonObject) {
		ArrayList<Person> pList = new ArrayList<Person>();
		JSONArray jsonArray = jsonObject.optJSONArray("appl_user");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				Person person = parseMember(object);
				pList.add(person);
			}
		} else {
			return pList;
		}

		return pList;
	}

	/**
	 * Shared by getActivityInfo and getActivityProfile. If a JSONException is thrown, the fields
	 * set before it remain. is_appl defaults to false.
	 */
	private GroupActivityInfo parseActivityDetail(String json) {
		GroupActivityInfo groupActivityInfo = new GroupActivityInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);

			groupActivityInfo.setActId(String.valueOf(jsonObject
					.optString("act_id")));
			groupActivityInfo
					.setGroupId(jsonObject.optString("group_id"));
			groupActivityInfo.setCreateUid(jsonObject.optString("create_uid"));
			groupActivityInfo
					.setCreateTime(jsonObject.optString("create_time"));

			// begin_time must be readable by DateUtil.parseDateTime, because getTime is called on
			// its result. The time is stored as epoch milliseconds.
			Date date = DateUtil.parseDateTime(jsonObject
					.optString("begin_time"));
			groupActivityInfo.setBeginTime(date. getTime());

			groupActivityInfo.setLocation(jsonObject.optString("location"));
			groupActivityInfo.setActName(jsonObject.optString("replace_name"));
			groupActivityInfo.setDescription(jsonObject.optString("replace_desc"));
			groupActivityInfo.setCostFemale(jsonObject.optString("cost_female"));
			groupActivityInfo.setCostMale(jsonObject.optString("cost_male"));

			ArrayList<Contact> cList = parseContacts(jsonObject);
			groupActivityInfo.setContacts(cList);
			groupActivityInfo.setApplyNum(NumberUtils
					.parseIntSafe(jsonObject.optString("apply_num")));
			groupActivityInfo.setLimitType(NumberUtils
					.parseIntSafe(jsonObject.optString("limit_type")));
			groupActivityInfo
					.setAvatar(jsonObject.optString("avatar"));

			groupActivityInfo.setMap(jsonObject.optString("map"));
			
			groupActivityInfo
					.setActStatus(NumberUtils.parseIntSafe(jsonObject
							.optString("act_status")));
			
			groupActivityInfo.setLat(jsonObject.optString("lat"));
			groupActivityInfo.setLng(jsonObject.optString("lng"));
			
			groupActivityInfo.setApplied(jsonObject.optBoolean("is_appl", false));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return groupActivityInfo;
	}

	// each entry has the form "name-value"
	private ArrayList<Contact> parseContacts(JSONObject jsonObject) {
		ArrayList<Contact> list = new ArrayList<Contact>();
		JSONArray jsonArray = jsonObject.optJSONArray("contact_way");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				Contact contact = new Contact();
				String str = jsonArray.optString(i);
				// Splits at the first hyphen only, so "phone-123-456" gives name "phone" and value
				// "123-456". For an entry with no hyphen, indexOf returns -1 and substring throws
				// StringIndexOutOfBoundsException, which is not a JSONException.
				int index = str.indexOf("-");
				contact.setName(str.substring(0, index));
				contact.setValue(str.substring(index + 1));
				list.add(contact);
			}
		} else {
			return list;
		}

		return list;
	}

	/**
	 * The decoded reply is cached under GROUP_ACTIVITIES_LIST before parsing, so getTimeLine can
	 * rebuild the same TimeLine later.
	 */
	@Override
	public TimeLine getActivityTimeLine(String uid, String group_id)
			throws MCException {
		String json = "";
		String result = HttpUtil
				.postWithArrays(ApiEndpoints.getActByGroupIdUrl(), new String[] {
						"uid", "group_id" }, new String[] { uid, group_id }, true);
		json = HttpUtil.urlDecode(result);

		if (cache != null)
			cache.setCacheTime(uid, "GROUP_ACTIVITIES_LIST", "", json);

		TimeLine group_activities = parseGroupActivities(json);

		return group_activities;
	}

	/**
	 * Returns null for empty input. The group object supplies the header fields, and its isAtt
	 * boolean becomes focus 1 or 0. Each list item becomes one GroupActivityInfo carrying
	 * pictures, praises and comments.
	 */
	private TimeLine parseGroupActivities(String json) {
		TimeLine time = null;
		if (StringUtil.isEmpty(json))
			return time;
		time = new TimeLine();
		try {
			JSONObject jsonObject = new JSONObject(json);
			time.setIsNext(NumberUtils.parseIntSafe(jsonObject
					.optString("isNext")));
			time.setShowType(TimeLine.ShowType.GROUP);
			JSONObject jsonObject2 = jsonObject.optJSONObject("group");
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.setGroupId(jsonObject2.optString("group_id"));
			groupInfo.setNickName(jsonObject2.optString("nickname"));
			groupInfo.setAvatar(jsonObject2.optString("avatar"));
			groupInfo.setBackground(jsonObject2.optString("background"));
			groupInfo.setHxId(jsonObject2.optString("hx_id"));
			int isAtt = jsonObject2.optBoolean("isAtt") ? 1 : 0;
			groupInfo.setFocus(isAtt);
			time.setGroupInfo(groupInfo);
			JSONArray list_array = jsonObject.optJSONArray("list");

			List<GroupActivityInfo> user_activity = new ArrayList<GroupActivityInfo>();

			if (list_array != null) {
				for (int i = 0; i < list_array.length(); i++) {
					GroupActivityInfo dynamic_info = new GroupActivityInfo();
					JSONObject listItem = list_array.optJSONObject(i);
					dynamic_info.setActId(String.valueOf(listItem
							.optString("act_id")));
					dynamic_info.setAvatar(listItem
							.optString("act_avatar"));
					dynamic_info
							.setCreateUid(listItem.optString("create_uid"));

					dynamic_info
							.setUserAvatar(listItem.optString("user_avatar"));
					dynamic_info.setNickName(listItem.optString("nickname"));

					// replace_name fills both the title and actName.
					dynamic_info.setTitle(listItem
							.optString("replace_name"));
					dynamic_info.setActName(listItem
							.optString("replace_name"));
					dynamic_info.setDescription(listItem
							.optString("replace_desc"));

					// operate_time is parsed with a fresh SimpleDateFormat for each item, whose hh
					// pattern is the 1-12 hour field. A string that does not parse leaves
					// operateTime null and does not stop the item.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm:ss");
					Date date = null;
					try {
						date = sdf.parse(listItem.optString("operate_time"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					dynamic_info.setOperateTime(date);
					
					
					// begin_time goes through DateUtil instead and is stored as epoch
					// milliseconds.
					date = DateUtil
							.parseDateTime(listItem.optString("begin_time"));
					dynamic_info.setBeginTime(date.getTime());

					dynamic_info.setLocation(listItem.optString("location"));
					
					// isBeing becomes the activity status.
					dynamic_info.setActStatus(NumberUtils.parseIntSafe(listItem
							.optString("isBeing")));
					

					// Pictures come from act_pic.file_url. If either level is absent, the picture
					// list is empty.
					JSONObject act_pic = listItem.optJSONObject("act_pic");
					JSONArray file_url = act_pic == null ? null : act_pic.optJSONArray("file_url");
					ArrayList<String> list = new ArrayList<String>();
					if (file_url != null) {
						for (int j = 0; j < file_url.length(); j++) {
							String e = file_url.optString(j);
							list.add(e);
						}
					}
					dynamic_info.setPictures(list);

					List<FriendRingPair> praise = new ArrayList<FriendRingPair>();
					JSONArray praiseJSON = listItem.optJSONArray("praise");
					if (praiseJSON != null) {
						for (int k = 0; k < praiseJSON.length(); k++) {
							FriendRingPair friendRingPair = new FriendRingPair();
							JSONObject praiseItemJSON = praiseJSON
									.optJSONObject(k);

							// The same avatar value fills both avatar and avatarUrl.
							friendRingPair
									.setAvatar(praiseItemJSON.optString("avatar"));
							friendRingPair.setNickName(praiseItemJSON
									.optString("nickname"));
							friendRingPair.setAvatarUrl(praiseItemJSON
									.optString("avatar"));
							friendRingPair.setUid(praiseItemJSON.optString("uid"));
							praise.add(friendRingPair);

						}
					}
					// The raw List cast drops the FriendRingPair element type before the list is
					// handed to setPraises.
					dynamic_info.setPraises((List) praise);
					List<FriendRingMember> comment = new ArrayList<FriendRingMember>();
					JSONArray commentJSON = listItem.optJSONArray("comment");

					// comment holds an array of arrays, and the inner arrays are flattened in
					// order, so [[a,b],[c]] gives a, b, c.
					if (commentJSON != null) {
						for (int k = 0; k < commentJSON.length(); k++) {
							JSONArray jsonArray2 = commentJSON.optJSONArray(k);

							for (int i2 = 0; i2 < jsonArray2.length(); i2++) {
								FriendRingMember friendRingMember = new FriendRingMember();

								JSONObject jsonArrayItem = jsonArray2
										.optJSONObject(i2);

								friendRingMember.setActId(jsonArrayItem
										.optString("act_id"));

								friendRingMember.setAvatar(jsonArrayItem
										.optString("avatar"));

								friendRingMember.setContent(jsonArrayItem
										.optString("content"));

								// create_time uses the same hh pattern as operate_time. A value
								// that does not parse leaves createTime null.
								sdf = new SimpleDateFormat(
										"yyyy-MM-dd hh:mm:ss");
								Date commentDate = null;
								try {
									commentDate = sdf.parse(jsonArrayItem
											.optString("create_time"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								friendRingMember.setCreateTime(commentDate);

								friendRingMember.setDeleteStatus(jsonArrayItem
										.optString("delete_status"));

								friendRingMember.setId(jsonArrayItem
										.optString("id"));

								// is_auth is parsed to an int and mapped through AUTH.fromValue.
								friendRingMember.setAuth(AUTH
										.fromValue(NumberUtils
												.parseIntSafe(jsonArrayItem
														.optString("is_auth"))));
								friendRingMember.setNickName(jsonArrayItem
										.optString("nickname"));

								friendRingMember
										.setReplaceContent(jsonArrayItem
												.optString("replace_content"));
								friendRingMember
										.setToNickName(jsonArrayItem
												.optString("to_nickname"));
								friendRingMember
										.setToUid(jsonArrayItem.optString("to_uid"));
								friendRingMember.setUid(jsonArrayItem
										.optString("uid"));
								comment.add(friendRingMember);
							}

						}
					}
					dynamic_info.setComments(comment);

					user_activity.add(dynamic_info);
				}

			}
			time.setGroupDynamics(user_activity);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * type is sent as its decimal string, so 2 goes out as "2". The decoded reply is discarded.
	 */
	@Override
	public void processGroupNotice(String uid, String group_id, String invite_uid ,
			int type, String id) throws MCException {
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.groupInviteOperateUrl(), new String[] {
						"uid", "group_id", "invite_uid", "type", "id" }, new String[] {
						uid, group_id, invite_uid, String.valueOf(type), id }, true));
	}
	/**
	 * Sends the caller's location along with the activity. Applicants come from list through
	 * parseMember, and count and role are read from the top level. A reply that does not parse
	 * returns an info with nothing set.
	 */
	@Override
	public ApplyUserAcitivityInfo getActivityApplicants(String uid,
			String group_id, String activityId, String lat, String lng)
			throws MCException {
		ApplyUserAcitivityInfo info = new ApplyUserAcitivityInfo();	
			try {
				String secRes = HttpUtil.urlDecode(HttpUtil.postWithArrays(
						ApiEndpoints.getAppListUrl(), new String[] { "uid", "group_id","act_id",
								"lat", "lng" }, new String[] { uid, group_id, activityId, lat,
										lng}, true));
				JSONObject jsonObject = new JSONObject(secRes);
				ArrayList<Person> applyUsers = parseActivityMembers(jsonObject);
				info.setApplyUsers(applyUsers);
				info.setCount(NumberUtils.parseIntSafe(jsonObject.optString("count")));
				info.setRole(NumberUtils.parseIntSafe(jsonObject.optString("role")));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			return info;
	}
	
	/**
	 * This posts uid, act_id, to_uid and content to actAddCommentUrl.
	 */
	@Override
	public void addActivityComment(String uid, String actId, String toUid,
			String content) throws MCException {

		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.actAddCommentUrl(),
				new String[] { "uid", "act_id", "to_uid","content" }, new String[] {
						uid, actId, toUid,content }, true));

	}


	/**
	 * commentId goes out as id, to actDelCommentUrl.
	 */
	@Override
	public void deleteActivityComment(String uid, String actId, String commentId)
			throws MCException {
		HttpUtil.urlDecode(HttpUtil.postWithArrays(
				ApiEndpoints.actDelCommentUrl(), new String[] { "uid","act_id","id" }, new String[] {
						uid,actId,commentId }, true));

	}

	@Override
	public void praiseActivity(String uid, String actId)
			throws MCException {
		// The decoded reply is discarded.
		HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.actPraiseUrl(), new String[] { "uid", "act_id" },
				new String[] { uid, actId }, true));

	}

	/**
	 * Re-parses the GROUP_NOTICE reply stored by getGroupNoticesPage and makes no request. Without
	 * a cache, secRes stays null and parseNotices returns null.
	 */
	@Override
	public GroupNoticeInfo getGroupNotices(String uid) throws MCException {
		String secRes = null;
		if (cache != null) {
			secRes = cache.getCachedString(uid, "GROUP_NOTICE","");
		}
		GroupNoticeInfo info = parseNotices(secRes);
		return info;
	}
	
	/**
	 * Re-parses the reply stored by getActivityTimeLine. Returns null when no cache has been set.
	 */
	@Override
	public TimeLine getTimeLine(String uid) throws MCException {
		TimeLine timeLine = null;
		String secRes = ""; 
		if (cache != null) {
	         secRes = cache.getCachedString(uid, "GROUP_ACTIVITIES_LIST","");
			 timeLine = parseGroupActivities(secRes);
	 	}	
		return timeLine;
	}

}
