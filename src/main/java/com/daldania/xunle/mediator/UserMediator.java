/*
 * Keeps the signed-in user's state on the device and routes account, profile and location requests
 * to the remote user service, copying returned fields into the cached User and saving it through
 * the session store. Every path that ends in a login (password, registration, external token, or a
 * user restored from preferences) goes through onLoginSuccess. That method clears the offline
 * flag, stores the id and token, starts threads that refresh online info and banners, starts push
 * under the user id and connects chat. Logout undoes this, stopping push under the current id
 * before the session is cleared and offline is set again. getUserId and getCurrentUser fall back
 * to the saved user, so merely reading them can run the whole login sequence.
 */
package com.daldania.xunle.mediator;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.cache.BlockNoticeGroupCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.model.BannerInfo;
import com.daldania.xunle.model.FolderContents;
import com.daldania.xunle.model.NamedFlag;
import com.daldania.xunle.model.NamedFlagGroup;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.chat.AudioPlayer;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.lifecycle.Notifier;
import com.daldania.xunle.model.prefs.PrefStore;
import com.daldania.xunle.model.user.LoginInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.model.user.UserRemote;
import com.daldania.xunle.model.user.UserSession;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.DeviceInfoUtil;
import com.daldania.xunle.util.Md5Utils;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.account.RegisterUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all account state for the app; most methods call the remote service first and only then
 * change and save the local user, so a thrown MCException leaves local data untouched.
 */
public class UserMediator implements IUserMediator {
	
	private static final String TAG = "UserMediator";
	
	public static final int DEFAULT_TYPE = 0;
	
	/**
	 * Set by onLoginSuccess and cleared by consumeLoginFlag, so each login is reported to at most
	 * one caller.
	 */
	private boolean loginFlag;

	/**
	 * Preference store passed as the constructor's prefs argument; the constructor's sessionStore
	 * argument goes to userStore instead.
	 */
	private PrefStore sessionStore;

	/**
	 * Holds and persists the current User; nearly every setter below reads the user from here,
	 * changes it, then calls saveUser.
	 */
	private UserSession userStore;

	private UserRemote userService;

	private Context context;

	/**
	 * The same object handed to userService as its callback; also used to load block lists after
	 * login.
	 */
	private ListCacheStore serviceClient;

	/**
	 * True while no user is signed in; getUserId and the banner thread then use GUEST_ID. Only
	 * onLoginSuccess sets it back to false.
	 */
	private boolean offline;
	
	private Notifier pushManager;
	
	private AudioPlayer chatManager;
	
	private String deviceInfo;
	
	/**
	 * Held as given by setFeeds and returned as the same list object.
	 */
	private ArrayList<FolderContents> feeds;
	
	/**
	 * Set true by login before the login sequence starts; other code reads and resets it through
	 * the accessors.
	 */
	private boolean refreshing = false;
	
	public static final String SHARE_SUCCESS_ACTION = "com.daldania.xunle.SHARE_SUCCESS";
	public static final String TASK_SUCCESS_ACTION = "com.daldania.xunle.TASK_SUCCESS";
	
	public static String MESSAGE_NOTICE_ACTION = "com.daldania.xunle.MESSAGE_NOTICE";
	public static String DYNAMIC_NEW_NOTICE_ACTION = "com.daldania.xunle.DYNAMIC_NEW_NOTICE";
	public static String FANS_ADD_NOTICE_ACTION = "com.daldania.xunle.FANS_ADD_NOTICE";
	public static String FANS_DEL_NOTICE_ACTION = "com.daldania.xunle.FANS_DEL_NOTICE";
	public static String UPDATE_TAB_TIPS_ACTION = "com.daldania.xunle.UPDATE_TAB_TIPS";
	public static String RECEIVE_PUSH_ACTION = "com.daldania.xunle.RECEIVE_PUSH";
	public static String RECEIVE_LOGOUT_ACTION = "com.daldania.xunle.RECEIVE_LOGOUT";
	public static String RECEIVE_LOGIN_ACTION = "com.daldania.xunle.RECEIVE_LOGIN";
	public static final String LUCK_DRAW_ACTION = "SendLuckDraw";

	/**
	 * Registers service as userService's callback and also keeps it as serviceClient, so both
	 * share one instance.
	 */
	public UserMediator(Context context, ListCacheStore service, AudioPlayer chat,
			UserSession sessionStore, PrefStore prefs,
			UserRemote userService, Notifier push) {
		this.context = context;
		this.chatManager = chat;
		this.userStore = sessionStore;
		this.sessionStore = prefs;
		this.userService = userService;
		this.userService.setCallback(service);
		this.pushManager = push;
		serviceClient = service;
	}

	/**
	 * Marks the session offline and drops the guest entry from the preference store; unlike
	 * logout, it leaves the stored user id and token in place.
	 */
	public void setOffline() {
		offline = true;
		sessionStore.removeKey(GUEST_ID);
	}

	public boolean isOffline() {
		return offline;
	}

	/**
	 * Read-and-clear: after one login the first call returns true and every later call returns
	 * false until the next login.
	 */
	public boolean consumeLoginFlag() {
		boolean current = loginFlag;
		loginFlag = false;
		return current;
	}

	public void reportAction(String action) throws MCException {
		userService.bindAccount(userStore.getCurrentUser().getUid(), action);
	}

	/**
	 * The server is told first, so a thrown MCException leaves the local user unchanged. The
	 * action key then picks one counter on the cached user; an unrecognised key changes no counter
	 * but the user is still re-saved.
	 */
	public void updateActionCount(String action, int count) throws MCException {
		User user = userStore.getCurrentUser();
		userService.bindDevice(user.getUid(), action, count);
		if (action.equals("sayhi")) {
			user.setFansCount(count);
		} else if (action.equals("msg")) {
			user.setFollowCount(count);
		} else if (action.equals("gift")) {
			user.setGiftCount(count);
		} else if (action.equals("focus")) {
			user.setPostCount(count);
		} else if (action.equals("act")) {
			user.setTopicCount(count);
		}
		userStore.saveUser(user);
	}

	/**
	 * Uses userStore's current user directly, without the preference fallback that getCurrentUser
	 * has.
	 */
	public void uploadLocation(double lat, double lon, String text)
			throws MCException {
		userService.reportLocation(userStore.getCurrentUser().getUid(), lat,
				lon, text);
	}

	/**
	 * Runs refreshUserInfo on a new thread; typeFrom is passed through as the type sent to the
	 * server, and onLoginSuccess passes 1.
	 */
	public void updateOnlineStatus(int typeFrom) {
		new UpOnlineThread(typeFrom).start();
	}

	/**
	 * offline is read when the thread runs, so onLoginSuccess clears it before starting this
	 * thread to fetch the user's banners rather than the guest ones. Errors are only printed.
	 */
	private class BannerRefreshThread extends Thread {

		@Override
		public void run() {
			try {
				if (offline) {
					loadBanners(GUEST_ID);
				} else {
					loadBanners(getUserId());
				}
			} catch (MCException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * User id returned by getUserId whenever the session is offline or no real user can be found.
	 */
	public static final String GUEST_ID = "0";

	private class UpOnlineThread extends Thread {
		int status;

		public UpOnlineThread(int typeFrom) {
			this.status = typeFrom;
			Log.i("UpOnlineThread", String.valueOf(typeFrom));
		}

		@Override
		public void run() {
			// Errors from the refresh are printed and the thread simply ends.
			try {
				refreshUserInfo(status);
			} catch (MCException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns without a request when there is no current user or the id is the guest id, and
	 * without changes when the reply is null or empty. Otherwise copies video, level and task
	 * fields into the current user, saves it, and calls followGroup with the user's uid when
	 * is_modisessid is 1.
	 */
	private void refreshUserInfo(int type) throws MCException {
		if (userStore.getCurrentUser() == null
				|| getUserId().equalsIgnoreCase(GUEST_ID)) {
			return;
		}
		String json = userService.queryInfoByIndex(userStore.getCurrentUser()
				.getUid(), type, getDeviceInfo());
		if (null == json || json.equals("")) {
			return;
		}
		try {
			JSONObject jObj = new JSONObject(json);
			if (null != jObj) {
				User user = getCurrentUser();
				if (null != user) {
					// Read first but acted on only after the user has been saved.
					int isModisessid = NumberUtils.parseIntSafe(jObj
							.optString("is_modisessid"));
					// 解析video
					JSONObject video = jObj.optJSONObject("video");
					if (null != video) {
						int isAuth = NumberUtils.parseIntSafe(video.optString("is_auth"));
						String fileName = video.optString("file_name");
						user.setVideoAuth(isAuth);
						user.setVideoName(fileName);
					}

					user.setVipLevel(VIPLevel.fromValue(NumberUtils.parseIntSafe(jObj
							.optString("level"))));
					user.setGender(NumberUtils.parseIntSafe(jObj.optString("ganging_time")));
					user.setVipLevel(NumberUtils.parseIntSafe(jObj.optString("ganging_limit")));
					user.setVipDays(NumberUtils.parseIntSafe(jObj.optString("ganging_type")));

					// Task values fill experience, rank and coins; resetTaskStatus later resets
					// experience and rank in memory.
					JSONObject task = jObj.optJSONObject("task");
					if (null != task) {
						int flowerNum = NumberUtils.parseIntSafe(task.optString("flower_num"));
						int status = NumberUtils.parseIntSafe(task.optString("status"));
						int type2 = NumberUtils.parseIntSafe(task.optString("type"));
						user.setExperience(flowerNum);
						user.setRank(status);
						user.setCoins(type2);
					}
					userStore.saveUser(user);

					// followGroup runs after the save, so if it throws, the fields just saved stay
					// saved.
					if (isModisessid == 1) {
						followGroup(userStore.getCurrentUser().getUid());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the device description as JSON whenever the cached string is empty. A JSONException
	 * stops filling further keys, but the partly filled object is still returned as a string.
	 */
	public String getDeviceInfo() {
		if (StringUtil.isEmpty(deviceInfo)) {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("os", "android");
				jobj.put("os_version", DeviceInfoUtil.getOsVersion());
				jobj.put("os_version_code", DeviceInfoUtil.getSdkVersion());
				jobj.put("mac", DeviceInfoUtil.getMacAddress2(MainApplication.configureLogging()));
				jobj.put("ip", DeviceInfoUtil.getLocalIpAddress());
				jobj.put("imsi", DeviceInfoUtil.getImsi(MainApplication.configureLogging()));
				jobj.put("imei", DeviceInfoUtil.getUniqueId(MainApplication.configureLogging()));
				jobj.put("imei_orginal", DeviceInfoUtil.getImei(MainApplication.configureLogging()));
				jobj.put("product", Build.PRODUCT); // 手机产品名
				jobj.put("model", Build.MODEL); // 型号
				jobj.put("device", Build.DEVICE); // 设备
				jobj.put("network", DeviceInfoUtil.getNetworkType(MainApplication.configureLogging()));
				jobj.put("operator", DeviceInfoUtil.getOperatorName(MainApplication.configureLogging()));
				jobj.put("ratio", DeviceInfoUtil.getScreenResolution(MainApplication.configureLogging()));
				jobj.put("client_version", DeviceInfoUtil.getAppVersionName(MainApplication.configureLogging()));
				jobj.put("client_version_code", DeviceInfoUtil.getAppVersionCode(MainApplication.configureLogging()));
				// Read from preferences, defaulting to an empty string when nothing is stored.
				jobj.put("mi_regid",
						PreferenceHelper.getString3(
								"jpushRegId", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jobj.toString();
		} else {
			return deviceInfo;
		}
	}

	public void sendVerifyCode(String phone) throws MCException {
		userService.logoutUser(phone);
	}

	public void checkVerifyCode(String phone) throws MCException {
		userService.deleteUser(phone);
	}

	public void updateProfileField(String field, int value) throws MCException {
		userService.updateStatus(field, value);
	}

	public void bindAccount(String phone, String password) throws MCException {
		userService.unbindAccount(phone, password);
	}

	/**
	 * Hashes the password before sending. Only a status of "2" or "3" with a user in the result
	 * saves that user and runs the login sequence; any other status returns the result with no
	 * local change.
	 */
	public RegisterUserInfo register(String phone, String verCode, String imei,
			String userName, String pwd, String copartnerId) throws MCException {
		RegisterUserInfo result = userService.submitRegister(phone, verCode,
				imei, userName, Md5Utils.md5String(pwd), copartnerId);
		if (result.getStatus().equals("2") || result.getStatus().equals("3")) {
			User user = result.getUser();
			if (null != user) {
				userStore.saveUser(user);
				onLoginSuccess(user.getHxId(), user.getUid(),
						user.getUserToken());
			}
		}
		return result;
	}

	/**
	 * Same flow as the overload above; here the last argument is the value passed through
	 * Md5Utils.md5String.
	 */
	public RegisterUserInfo register(String phone, String verCode, String imei,
			String userName, String copartnerId) throws MCException {
		RegisterUserInfo result = userService.getRegisterInfo(phone, verCode,
				imei, userName, Md5Utils.md5String(copartnerId));
		if (result.getStatus().equals("2") || result.getStatus().equals("3")) {
			User user = result.getUser();
			if (null != user) {
				userStore.saveUser(user);
				onLoginSuccess(user.getHxId(), user.getUid(),
						user.getUserToken());
			}
		}
		return result;
	}

	/**
	 * The device id is hashed and the unique id is read from the context. The returned user is
	 * saved before onLoginSuccess, which reads the uid back from userStore when loading block
	 * lists.
	 */
	public void registerAccount(String userId, String userToken,
			String userName, String thirdId, String picUrl, String deviceId,
			String copartnerId) throws MCException {
		String imei = DeviceInfoUtil.getUniqueId(context);
		User user = userService.loginWithToken(userId, userToken, userName,
				thirdId, picUrl, Md5Utils.md5String(deviceId), imei,
				copartnerId);

		userStore.saveUser(user);
		onLoginSuccess(user.getHxId(), user.getUid(), user.getUserToken());
	}

	public void resetPassword(String password, String customerId, String imei)
			throws MCException {
		userService.modifyProfile(password,
				Md5Utils.md5String(customerId), imei);
	}

	/**
	 * Both passwords are hashed for the request. The returned token replaces the stored one only
	 * when non-empty, so an empty reply keeps the old token; the user is saved either way.
	 */
	public void updatePassword(String oldPwd, String newPwd)
			throws MCException {
		User user = userStore.getCurrentUser();
		String token = userService.fetchToken(user.getUid(),
				Md5Utils.md5String(oldPwd), Md5Utils.md5String(newPwd));
		user.setNewPassword(newPwd);
		if (StringUtil.isNotEmpty(token)) {
			PreferenceHelper.saveString("userToken", token);
		}
		userStore.saveUser(user);
	}
	
	/**
	 * The reply is parsed before anything is saved, so malformed JSON raises MCException(4) and
	 * the user is not saved. A non-empty customerId also becomes the nickname.
	 */
	public void updateUserProfile(String password, String customerId,
			String imei, String address, int isEdit)
			throws MCException {
		String info = userService.uploadFile(password, customerId, imei,
				address, isEdit);
		User user = userStore.getCurrentUser();
		try {
			JSONObject jobj = new JSONObject(info);
			user.setAvatar(jobj.optString("avatar"));
			user.setBirthDay(jobj.optString("birthday"));
			user.setCareer(jobj.optString("career"));
			user.setSex(jobj.optInt("sex"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		if (StringUtil.isNotEmpty(customerId)) {
			user.setNickName(customerId);
		}
		userStore.saveUser(user);
	}
	
	/**
	 * Sends the device JSON and a hashed deviceId with the form fields, then saves the returned
	 * user and runs the login sequence.
	 */
	public void registerFull(String avatar, String deviceId, int expireTime,
			String feed, int isAuth, String level, String nickname,
			String password, String phone, String questionId, String ratio)
			throws MCException {
		String imei = DeviceInfoUtil.getUniqueId(context);
		User user = userService.register(getDeviceInfo(), avatar,
				Md5Utils.md5String(deviceId), expireTime, imei, isAuth,
				feed, level, nickname, password, "", phone, questionId,
				ratio);
		userStore.saveUser(user);
		onLoginSuccess(user.getHxId(), user.getUid(), user.getUserToken());
	}

	public void registerDetailed(String avatar, String deviceId,
			int expireTime, int isAuth, String feed, String level,
			String nickname, String password, String phone, String questionId,
			String ratio, String uid, String verifyCode) throws MCException {
		String imei = DeviceInfoUtil.getUniqueId(context);
		User user = userService.registerWithProfile(getDeviceInfo(), avatar,
				feed, Md5Utils.md5String(deviceId), expireTime,
				imei, isAuth, level, nickname, password,
				phone, questionId, ratio, uid, verifyCode);
		userStore.saveUser(user);
		onLoginSuccess(user.getHxId(), user.getUid(), user.getUserToken());
	}
	
	/**
	 * Sets refreshing before onLoginSuccess, so the flag is already true when the login sequence
	 * starts its threads.
	 */
	public void login(String username, String password) throws MCException {
		String imei = DeviceInfoUtil.getUniqueId(context);
		User user = userService
				.loginByAccount(getDeviceInfo(), username, Md5Utils.md5String(password), "1", imei);

		userStore.saveUser(user);
		setRefreshing(true);
		onLoginSuccess(user.getHxId(), user.getUid(), user.getUserToken());
	}

	/**
	 * Order matters: push is stopped and the server is told under the current id before
	 * userStore.logout and before offline is set, because getUserId returns GUEST_ID afterwards.
	 * If the server call throws, nothing local is cleared.
	 */
	public void logout() throws MCException {
		pushManager.stopNamed(this.getUserId());
		if(userStore.getCurrentUser() != null)
			userStore.getCurrentUser().setBanners(null);
		userService.checkVersion(getUserId());
		userStore.logout();

		// Stored credentials are overwritten with empty strings rather than removed.
		PreferenceHelper.saveString("userId", "");
		PreferenceHelper.saveString("userToken", "");
		PreferenceHelper.saveString("hxPsd", "");
		PreferenceHelper.saveString("sessionId", "");
		offline = true;
		chatManager.release();
		chatManager.cancel();
	}
	
	/**
	 * Same local teardown as logout, but without the server call that logout makes before clearing
	 * the session.
	 */
	public void forceLogout() throws MCException {
		pushManager.stopNamed(this.getUserId());
		if(userStore.getCurrentUser() != null)
			userStore.getCurrentUser().setBanners(null);
		userStore.logout();

		PreferenceHelper.saveString("userId", "");
		PreferenceHelper.saveString("userToken", "");
		PreferenceHelper.saveString("hxPsd", "");
		PreferenceHelper.saveString("sessionId", "");
		offline = true;
		chatManager.release();
		chatManager.cancel();
	}

	/**
	 * Uses userStore's current user directly; there is no saved-user fallback here.
	 */
	public String getSessionKey() throws MCException {
		String imei = DeviceInfoUtil.getUniqueId(context);
		return (userService.getCookie(userStore.getCurrentUser().getUid(), imei));
	}

	/**
	 * When offline the result is GUEST_ID. Otherwise a missing current user is restored through
	 * loadSavedUser, which runs the whole login sequence as a side effect; if none is found,
	 * GUEST_ID is returned.
	 */
	public String getUserId() {
		String uid = GUEST_ID;
		if (offline) {
			uid = GUEST_ID;
		} else {
			User user = userStore.getCurrentUser();
			if (user == null) {
				user = loadSavedUser();
			}
			if (user != null) {
				uid = user.getUid();
			}
		}
		return uid;
	}

	/**
	 * Unlike getUserId, ignores the offline flag, so it can restore a saved user and run
	 * onLoginSuccess even while offline.
	 */
	public User getCurrentUser() {
		User user = userStore.getCurrentUser();
		if (user == null) {
			user = loadSavedUser();
		}
		return user;
	}

	/**
	 * A null stored id skips the lookup and returns null. A user found in userStore triggers
	 * onLoginSuccess with the stored token, which restarts the threads, push and chat.
	 */
	public User loadSavedUser() {
		User user = null;
		String userId = PreferenceHelper.getString3(
				"userId", null);
		String userToken = PreferenceHelper.getString3(
				"userToken", null);
		if (userId != null) {
			user = userStore.loadUser(userId);
			if (user != null) {
				onLoginSuccess(user.getHxId(), user.getUid(), userToken);
			}
		}
		return user;
	}

	/**
	 * Overwrites all five fields with the values given, nulls included, and needs a current user
	 * to exist.
	 */
	public void updateProfile(int isAuth, String addressText, String nickname, String avatar,
			String signature) {
		User user = userStore.getCurrentUser();
		user.setVideoAuth(isAuth);
		user.setNickName(nickname);
		user.setSignature(signature);
		user.setAvatar(avatar);
		user.setAddressText(addressText);
		userStore.saveUser(user);
	}

	public void setAvatar(String url) {
		User user = userStore.getCurrentUser();
		user.setAvatar(url);
		userStore.saveUser(user);
	}

	public void setAddress(String text) {
		User user = userStore.getCurrentUser();
		user.setAddressText(text);
		userStore.saveUser(user);
	}

	/**
	 * Both longs are cast to int, so values above Integer.MAX_VALUE wrap: 3000000000 becomes
	 * -1294967296.
	 */
	public void setUserCounts(long integral, long beans) {
		User user = userStore.getCurrentUser();
		user.setIntegral((int) integral);
		user.setBeans((int) beans);
		userStore.saveUser(user);
	}

	public void setBeans(long beans) {
		User user = userStore.getCurrentUser();
		user.setBeans((int) beans);
		userStore.saveUser(user);
	}

	public void setIntegral(long integral) {
		User user = userStore.getCurrentUser();
		user.setIntegral((int) integral);
		userStore.saveUser(user);
	}

	/**
	 * The value given is stored as the user's share count.
	 */
	public void setFlowerStatus(long time) {
		User user = userStore.getCurrentUser();
		user.setShareCount(time);
		userStore.saveUser(user);
	}
	
	public ArrayList<FolderContents> getFeeds() {
		return feeds;
	}

	public void setFeeds(ArrayList<FolderContents> feeds) {
		this.feeds = feeds;
	}

	/**
	 * Clears offline first so the threads started here use userId instead of GUEST_ID. Chat
	 * connects with the hxPsd stored in preferences, and block lists load only when a chat user
	 * name is present. That step reads the uid from userStore, so callers save the user
	 * beforehand.
	 */
	private void onLoginSuccess(String hxUser, String userId, String sessionId) {
		offline = false;
		sessionStore.removeKey(userId);
		PreferenceHelper.saveString("userId", userId);
		PreferenceHelper.saveString("userToken", sessionId);
		updateOnlineStatus(1);
		new BannerRefreshThread().start();
		pushManager.startNamed(userId);
		loginFlag = true;
		String hxPsd = PreferenceHelper.getString3("hxPsd",
				"");
		if (StringUtil.isNotEmpty(hxUser)) {
			connectChat(hxUser, hxPsd);
			BlockNoticeGroupCache.loadBlocks(serviceClient, userStore.getCurrentUser().getUid());
		}
	}

	/**
	 * Runs prepareFile on a separate thread so the caller, often the login path, does not wait for
	 * the chat connection.
	 */
	private void connectChat(final String hxUser, final String hxPwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				chatManager.prepareFile(hxUser, hxPwd);
			}
		}).start();
	}

	/**
	 * Attaches the banners to the current user in memory only, without saving; with no current
	 * user, they are just returned.
	 */
	public ArrayList<BannerInfo> loadBanners(String userId)
			throws MCException {
		ArrayList<BannerInfo> banners = userService.getBanners(userId);
		if (userStore.getCurrentUser() != null) {
			userStore.getCurrentUser().setBanners(banners);
		}
		return banners;
	}

	public void saveUser(User user) {
		userStore.saveUser(user);
	}

	public void uploadDeviceInfo() throws MCException {
		userService.cancelRequest(getDeviceInfo());
	}

	/**
	 * Overwrites the current user, including uid and token, from the reply and saves it; malformed
	 * JSON raises MCException(4) before the save. Text fields missing from the reply become empty
	 * strings through optString.
	 */
	public void refreshProfile(double lat, double lon) throws MCException {
		User local = getCurrentUser();
		String info = userService.queryLocationName(getUserId(), lat, lon);
		try {
			JSONObject jobj = new JSONObject(info);
			local.setUid(jobj.optString("uid"));
			local.setAge(NumberUtils.parseIntSafe(jobj.optString("age")));
			local.setAvatar(jobj.optString("avatar"));
			local.setBirthDay(jobj.optString("birthday"));
			local.setCareer(jobj.optString("career"));
			local.setAddress(jobj.optString("address"));

			local.setIntegral(NumberUtils.parseIntSafe(jobj.optString("integral")));
			local.setIsAuth(NumberUtils.parseIntSafe(jobj.optString("is_auth")));
			local.setLevel(NumberUtils.parseIntSafe(jobj.optString("level")));
			local.setMsgCount(NumberUtils.parseIntSafe(jobj.optString("msg")));
			local.setNickName(jobj.optString("nickname"));
			local.setBeans(NumberUtils.parseIntSafe(jobj.optString("beans")));
			local.setSex(NumberUtils.parseIntSafe(jobj.optString("sex")));
			local.setShootNum(NumberUtils.parseIntSafe(jobj.optString("shoot_num")));

			local.setFansNum(NumberUtils.parseIntSafe(jobj.optString("fans_num")));
			local.setFocusNum(NumberUtils.parseIntSafe(jobj.optString("focus_num")));
			local.setActLaunchNum(NumberUtils.parseIntSafe(jobj.optString("act_launch_num")));
			local.setActPartNum(NumberUtils.parseIntSafe(jobj.optString("act_part_num")));
			local.setActSignNum(NumberUtils.parseIntSafe(jobj.optString("act_sign_num")));
			local.setActFavoriteNum(NumberUtils.parseIntSafe(jobj.optString("act_favorite_num")));
			local.setUserToken(jobj.optString("usertoken"));
			local.setIsPerfect(jobj.optString("is_perfect"));
			local.setShareDownloadUrl(jobj.optString("share_download_url"));
			local.setShareDownloadIcon(jobj.optString("share_download_icon"));

			// These four counters are filled from the notice-setting keys of the reply.
			local.setFollowCount(NumberUtils.parseIntSafe(jobj.optString("is_msg_notice")));
			local.setFansCount(NumberUtils.parseIntSafe(jobj.optString("is_sayhi_notice")));
			local.setPostCount(NumberUtils.parseIntSafe(jobj.optString("is_auto_focus")));
			local.setTopicCount(NumberUtils.parseIntSafe(jobj.optString("is_act_notice")));

			userStore.saveUser(local);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	/**
	 * Fills the current user object with the reply and returns that same object without saving it,
	 * so the changes stay in memory until something else saves the user. Malformed JSON raises
	 * MCException(4).
	 */
	public User getNearbyUser(String customerId, double lat, double lon)
			throws MCException {
		User local = getCurrentUser();
		String info = userService.updateLocation(getUserId(), customerId, lat,
				lon);
		try {
			JSONObject jobj = new JSONObject(info);
			local.setAge(NumberUtils.parseIntSafe(jobj.optString("age")));
			local.setAvatar(jobj.optString("avatar"));
			local.setBirthDay(jobj.optString("birthday"));
			local.setCareer(jobj.optString("career"));
			local.setAddress(jobj.optString("address"));

			local.setGiftCount(NumberUtils.parseIntSafe(jobj.optString("gift")));
			local.setIntegral(NumberUtils.parseIntSafe(jobj.optString("integral")));
			local.setIsAuth(NumberUtils.parseIntSafe(jobj.optString("is_auth")));
			local.setLevel(NumberUtils.parseIntSafe(jobj.optString("level")));
			local.setMsgCount(NumberUtils.parseIntSafe(jobj.optString("msg")));
			local.setNickName(jobj.optString("nickname"));
			local.setBeans(NumberUtils.parseIntSafe(jobj.optString("beans")));
			local.setSex(NumberUtils.parseIntSafe(jobj.optString("sex")));

			local.setShootNum(NumberUtils.parseIntSafe(jobj.optString("shoot_num")));
			local.setFansNum(NumberUtils.parseIntSafe(jobj.optString("fans_num")));
			local.setFocusNum(NumberUtils.parseIntSafe(jobj.optString("focus_num")));
			local.setActLaunchNum(NumberUtils.parseIntSafe(jobj.optString("act_launch_num")));
			local.setActPartNum(NumberUtils.parseIntSafe(jobj.optString("act_part_num")));
			local.setActSignNum(NumberUtils.parseIntSafe(jobj.optString("act_sign_num")));
			local.setActFavoriteNum(NumberUtils.parseIntSafe(jobj.optString("act_favorite_num")));// 活动收藏数
			local.setFocusStatus(NumberUtils.parseIntSafe(jobj.optString("focus_status")));
			// Only a value of 1 sets black; any other value, including a missing key, clears it.
			if (1 == NumberUtils.parseIntSafe(jobj.optString("is_black"))) {
				local.setBlack(true);
			} else {
				local.setBlack(false);
			}
			return local;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	public void updateFocus(String customerId, int status) throws MCException {
		userService.queryValue(customerId, status);
	}

	/**
	 * Saves the new level and returns expire_time, which is an empty string when the key is
	 * absent.
	 */
	public String getVipExpireTime() throws MCException {
		User local = getCurrentUser();
		String info = userService.getNickname(getUserId());
		try {
			JSONObject jobj = new JSONObject(info);
			local.setVipLevel(VIPLevel.fromValue(NumberUtils.parseIntSafe(jobj.optString("level"))));
			String expireTime = jobj.optString("expire_time");
			userStore.saveUser(local);
			return expireTime;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	public List<NamedFlagGroup> loadSections(String filter)
			throws MCException {
		String json = userService.getUserHash(filter);
		return parseSections(json);
	}

	public List<NamedFlagGroup> loadSectionsByType(String filter, int type)
			throws MCException {
		return parseSections(userService.getLimit(filter, type));
	}

	/**
	 * Each array element becomes a group with its title and one NamedFlag per content string.
	 * Example: [{"title":"A","content":["x","y"]}] gives one group A holding flags x and y. Empty
	 * input returns an empty list; a parse error is printed and the groups built so far are
	 * returned.
	 */
	private List<NamedFlagGroup> parseSections(String json) {
		List<NamedFlagGroup> sections = new ArrayList<NamedFlagGroup>();
		if (StringUtil.isEmpty(json)) {
			return sections;
		}
		try {
			JSONArray jArr = new JSONArray(json);
			for (int i = 0; i < jArr.length(); i++) {
				NamedFlagGroup group = new NamedFlagGroup();
				JSONObject jobj = jArr.optJSONObject(i);
				group.setTitle(jobj.optString("title"));
				JSONArray jArrContent = jobj.optJSONArray("content");
				
				ArrayList<NamedFlag> namedFlags = new ArrayList<NamedFlag>();
				for (int j = 0; j < jArrContent.length(); j++) {
					NamedFlag item = new NamedFlag();
					item.setName(jArrContent.optString(j));
					namedFlags.add(item);
				}
				group.setItems(namedFlags);
				sections.add(group);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sections;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}
	
	// 重设密码
	public void updateStatusRemote(String status) throws MCException {
		userService.resetPassword(status);
	}

	public String getSmsCode(String recPhone, String logoText, String messageContent)
			throws MCException {
		return userService.getShareUrl(recPhone, logoText, messageContent);
	}

	/**
	 * A reply that is not JSON is printed and a LoginInfo with no fields set is returned instead
	 * of an error.
	 */
	public LoginInfo loginThirdParty(String thirdCode, String thirdToken,
			String phoneImei) throws MCException {
		String json = userService.getDeviceInfo(thirdCode, thirdToken, phoneImei);
		LoginInfo loginInfo = new LoginInfo();
		try {
			JSONObject obj = new JSONObject(json);
			loginInfo.setUserId(NumberUtils.parseIntSafe(obj.optString("register")));
			loginInfo.setLoginType(NumberUtils.parseIntSafe(obj.optString("binding")));
			loginInfo.setSessionName(obj.optString("phone"));
			loginInfo.setPassword(obj.optString("uid"));
			loginInfo.setToken(obj.optString("avatar"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginInfo;
	}

	/**
	 * Changes only the in-memory user; nothing is saved here, and no user means no change.
	 */
	public void resetTaskStatus() {
		// 置空任务项内容
		User user = this.getCurrentUser();
		if (user != null) {
			user.setExperience(0);
			user.setRank(1);
		}
	}

	/**
	 * A null reply returns null. Otherwise the role is stored in the user's group-level map under
	 * groupId and saved before the act object is read, so the role is kept even when no activity
	 * comes back and null is returned. Malformed JSON raises MCException(4) before anything is
	 * stored.
	 */
	public GroupActivityInfo getGroupActivity(String groupId)
			throws MCException {
		GroupActivityInfo info = null;
		String result = userService.getFileUrl(getUserId(), groupId);
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				int role = NumberUtils.parseIntSafe(obj.optString("role"));
				User user = getCurrentUser();
				HashMap<String, Integer> map = user.getGroupLevelMap();
				if (map == null) {
					map = new HashMap<String, Integer>();
				}
				map.put(groupId, role);
				user.setGroupLevelMap(map);
				saveUser(user);
				
				JSONObject actObject = obj.optJSONObject("act");
				if (actObject != null) {
					info = new GroupActivityInfo();
					info.setActivityId(actObject.optString("act_id"));
					info.setAvatar(actObject.optString("avatar"));
					info.setBeginTime(DateUtil.parseDateTime(actObject.optString("begin_time")).getTime());
					info.setCreateUid(actObject.optString("create_uid"));
					info.setGroupId(actObject.optString("group_id"));
					info.setLocation(actObject.optString("location"));
					info.setReplaceName(actObject.optString("replace_name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MCException(4);
			}
		}
		return info;
	}
	
	/**
	 * Called from refreshUserInfo with the current user's uid when the server flags it.
	 */
	public void followGroup(String groupId) throws MCException {
		userService.sendVerifyCode(groupId);
	}
}
