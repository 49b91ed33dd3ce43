/*
 * Implements the UserRemote account operations by posting fixed key and value arrays through
 * HttpUtil.postWithArrays, URL-decoding most replies and parsing the JSON into User,
 * RegisterUserInfo, AccountInfo or BannerInfo objects. Phone login and token login both end in
 * parseUser. parseUser fills a User, writes session values to PreferenceHelper and rebuilds the
 * blacklist and notice-block caches for that uid. register and registerWithProfile post the
 * registration and then call loginByAccount, so the caller gets a logged-in User. The
 * ListCacheStore given to setCallback is shared state: parseUser persists caches only when it is
 * set, while getLimit and getUserHash use it directly and need setCallback to run first.
 */
package com.daldania.xunle.account;

import android.text.TextUtils;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.cache.BlacklistCache;
import com.daldania.xunle.cache.BlockNoticeGroupCache;
import com.daldania.xunle.cache.CheckCodeCache;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.BannerInfo;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.user.AccountInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.model.user.UserRemote;
import com.daldania.xunle.util.DeviceInfoUtil;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.view.account.RegisterUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from cache and locationMediator, each request is built from method arguments plus values
 * read from PreferenceHelper or DeviceInfoUtil.
 */
public class AccountServiceImpl implements UserRemote{

	/**
	 * Null until setCallback runs; parseUser checks it before persisting block caches, getLimit
	 * and getUserHash do not.
	 */
	private ListCacheStore cache;
	/**
	 * Looked up from MediatorManager under the key MapLocMediator on the first register call and
	 * reused afterwards.
	 */
	private MapLocMediator locationMediator = null;
	


	/**
	 * Posts from under uid and authId under content to the feedback endpoint; the reply is
	 * discarded, so only a thrown MCException reports failure.
	 */
	@Override
	public void bindAccount(String from, String authId) throws MCException {

		HttpUtil.postWithArrays(ApiEndpoints.feedbackAddUrl(), new String[] { "uid","content" },
				new String[] {from,authId}, true);

	}

	@Override
	public void bindDevice(String openId, String registerId, int from) throws MCException {

		// The int from is sent as its decimal string under flag, e.g. 3 becomes "3"; openId and
		// registerId go under uid and option.
		HttpUtil.postWithArrays(ApiEndpoints.userConfigUrl(),
				new String[] { "uid", "option", "flag" },
				new String[] { openId,registerId, from + ""}, true);

	}

	@Override
	public void reportLocation(String uid, double lat, double lng,
			String platformId) throws MCException {
		// Coordinates pass through String.valueOf, so 31.25 is posted as "31.25"; platformId
		// travels under the key address.
		HttpUtil.postWithArrays(ApiEndpoints.upCoordinateUrl(), new String[] {
				"uid", "lat", "lng","address" }, new String[] { uid,
				String.valueOf(lat), String.valueOf(lng),platformId }, true);

	}


	@Override
	public void logoutUser(String openId) throws MCException {
		// The device unique id comes from DeviceInfoUtil using the object
		// MainApplication.configureLogging returns, and is posted as platform_id.
		String registerId = DeviceInfoUtil.getUniqueId(MainApplication.configureLogging());
		// Same captcha endpoint and keys as deleteUser; only the type value differs, "1" here and
		// "2" there.
		HttpUtil.postWithArrays(ApiEndpoints.sendCaptchaUrl(), new String[] { "phone","platform_name",
				"platform_id","type" }, new String[] { openId,"android",registerId,"1"
				}, true);


	}

	@Override
	public void deleteUser(String openId) throws MCException {
		String registerId = DeviceInfoUtil.getUniqueId(MainApplication.configureLogging());
		HttpUtil.postWithArrays(ApiEndpoints.sendCaptchaUrl(), new String[] { "phone","platform_name",
				"platform_id","type"}, new String[] { openId,"android",registerId,"2"
				}, true);
	}

	@Override
	public void updateStatus(String openId, int from) throws MCException {

		// Same captcha endpoint with resend_num taken from the int, e.g. 2 becomes "2", and type
		// fixed at "1".
		HttpUtil.postWithArrays(ApiEndpoints.sendCaptchaUrl(), new String[] {
				"phone", "resend_num", "type" }, new String[] { openId,from+"","1"
				}, true);

	}

	@Override
	public void unbindAccount(String openId, String checkCode)
			throws MCException {

		// openId is posted as phone and checkCode as validate_code; the reply is not read.
		HttpUtil.postWithArrays(ApiEndpoints.validateCodeUrl(), new String[] {
				"phone", "validate_code" }, new String[] { openId,
				checkCode }, true);

	}

	@Override
	public RegisterUserInfo submitRegister(String from, String authId,
			String openId, String password, String nickName, String smsCode)
			throws MCException {

		// Values pair with keys by position, so password is posted under phone and nickName under
		// password.
		String retval = HttpUtil.postWithArrays(ApiEndpoints.logPBindingUrl(),
				new String[] { "from", "auth_id", "open_id","phone", "password", "validate_code" },
				new String[] { from, authId, openId,password, nickName, smsCode }, true);
		// The reply is URL-decoded before parseRegisterResult reads it as JSON, which throws
		// MCException(4) if the text is malformed.
		return parseRegisterResult(HttpUtil.urlDecode(retval));
	}
	
	
	@Override
	public RegisterUserInfo getRegisterInfo(
			String from, String authId,
			String openId, String password,
			String nickName)
			throws MCException {
		
		// Same call shape as submitRegister, sent to the abroad binding endpoint without
		// validate_code.
		String retval = HttpUtil.postWithArrays(ApiEndpoints.abroadLogPBindingUrl(),
				new String[] { "from", "auth_id", "open_id","phone", "password" },
				new String[] { from, authId, openId,password, nickName }, true);
		
		return parseRegisterResult(HttpUtil.urlDecode(retval));
		
	}

	@Override
	public User loginWithToken(String from, String authId,
			String openId, String avail, String phone, String password, String platformId, String uId) throws MCException {
		// Push registration id saved under jpushRegId; "0" is posted when none has been stored.
		String deviceToken = PreferenceHelper.getString3("jpushRegId", "0");
		String userInfo = HttpUtil.postWithArrays(ApiEndpoints.bindingLoginUrl(), 
				new String[] { "from", "auth_id", "open_id","avail", "phone", "password", "platform_id", "device_token", "uid"},
				new String[] { from, authId, openId, avail, phone, password, platformId, deviceToken, uId}, true);
		JSONObject jsonObject;
		try {
			userInfo = HttpUtil.urlDecode(userInfo);
			jsonObject = new JSONObject(userInfo);
			// JSONException can only come from the JSONObject constructor here, since parseUser
			// catches its own errors.
			User user = parseUser(jsonObject);
			// Persists the parsed uid under userId; a reply without uid stores an empty string.
			PreferenceHelper.saveString("userId", user.getUid());
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	/**
	 * Sets the status on the RegisterUserInfo before branching on it, so the status is present
	 * whatever branch runs.
	 */
	private RegisterUserInfo parseRegisterResult(String result) throws MCException{
		
		RegisterUserInfo registerUserInfo = new RegisterUserInfo();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			String status = jsonObject.optString("status");
			registerUserInfo.setStatus(status);
			// "0".endsWith(status) is true for "0" and also for an empty status, which optString
			// returns when the key is missing; either way only the status is set.
			if("0".endsWith(status))
			{
				//注册成功
			}else if("1".equals(status)){
				
				// For status 1 the result field is read as text and reparsed as an array, giving
				// one AccountInfo per element in array order.
				String dataStr = jsonObject.optString("result");
				JSONArray array = new JSONArray(dataStr);
				
				ArrayList<AccountInfo> accountInfos = new ArrayList<AccountInfo>();
				for(int i=0;i<array.length();i++){
					
					accountInfos.add(parseAccountInfo(array.optJSONObject(i)));
				}
				registerUserInfo.setAccountInfoList(accountInfos);
				
				
			}else if("2".equals(status) || "3".equals(status)){
				
				// Statuses 2 and 3 carry one user object as text in result; any other status
				// leaves both the account list and the user unset.
				String retStr = jsonObject.optString("result");
				JSONObject retObj = new JSONObject(retStr);
				registerUserInfo.setUser(parseUser(retObj));
			}
				
			return registerUserInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}
	
	/**
	 * Count fields go through NumberUtils.parseIntSafe, and the key field becomes the account
	 * token.
	 */
	private AccountInfo parseAccountInfo(JSONObject jsonObject)
	{
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setUid(jsonObject.optString("uid"));
		accountInfo.setAvatarUrl(jsonObject.optString("avatar"));
		accountInfo.setAccountName(jsonObject.optString("nickname"));
		accountInfo.setDynamicCount(NumberUtils.parseIntSafe(jsonObject.optString("dynamic")));
		accountInfo.setFansCount(NumberUtils.parseIntSafe(jsonObject.optString("fans")));
		accountInfo.setFocusCount(NumberUtils.parseIntSafe(jsonObject.optString("focus")));
		accountInfo.setToken(jsonObject.optString("key"));
		return accountInfo;
	}

	@Override
	public String fetchToken(String uid, String oldPasswd, String newPasswd)
			throws MCException {
		// type is fixed at modify alongside the uid and both passwords.
		String data = HttpUtil.postWithArrays(ApiEndpoints.modifyPasswordUrl(), new String[] { "type",
				"uid", "old_password", "new_password" }, new String[] { "modify",
				uid, oldPasswd, newPasswd }, true);
		JSONObject jsonObject;
		// Stays empty when the reply is not JSON, and optString yields "" when the password key is
		// missing, so callers never get an exception from parsing.
		String password = "";
		try {
			jsonObject = new JSONObject(data);
			password = jsonObject.optString("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return password;
	}

	@Override
	public void modifyProfile(String phone, String smsCode, String password)
			throws MCException {
		
		// Values pair by position: smsCode is posted under password and password under
		// validate_code.
		HttpUtil.postWithArrays(ApiEndpoints.retrievePasswordUrl(), new String[] { "phone",
				"password", "validate_code"}, new String[] { phone,smsCode,
				password	}, true);
	}

	@Override
	public String uploadFile(String uid, String nickname, String birthday,
			String hobby, int signature)
			throws MCException {

		// signature is sent under sex, e.g. 1 becomes "1", and hobby under career; the decoded
		// reply is returned unparsed.
		String data = HttpUtil.postWithArrays(ApiEndpoints.upUserInfoUrl(), new String[] { "uid",
				"nickname", "birthday", "career","sex"}, new String[] { uid,
				nickname, birthday, hobby, signature + ""}, true);
		data = HttpUtil.urlDecode(data);
		
		return data;
	}

	@Override
	public User register(String from, String phone, String password,
			int platform, String platformId, int resendNum, String validateCode,
			String avail, String device, String osversion, String model,
			String nickName, String openId, String authId) throws MCException {
		// Fetched once and cached in the field for later registrations.
		if (locationMediator == null) {
			locationMediator = (MapLocMediator) MediatorManager.getInstance()
					.getMediator("MapLocMediator");
		}

		// Both coordinates stay 0.0 when the mediator returns no location, and are then posted as
		// "0.0".
		double lat = 0.0D;
		double lng = 0.0D;

		LocationInfo locationInfo = locationMediator
				.getLocation();
		if (locationInfo != null) {
			lat = locationInfo.getLatitude();
			lng = locationInfo.getLongitude();
		}
		// A null or empty platformId is replaced by "0" before posting.
		if (TextUtils.isEmpty(platformId)) {
			platformId = "0";
		}
		// 当前使用的推送注册id
		String deviceToken = PreferenceHelper.getString3("jpushRegId", "0");

		// reg_from carries the platform int as text, e.g. 2 becomes "2", and lat and lng are
		// joined as strings.
		String registerResult = HttpUtil.postWithArrays(ApiEndpoints.registerUrl(),
				new String[] { "phone", "password", "validate_code", "platform_name", "platform_id",
						"reg_from", "lat", "lng" ,"device_token"}, new String[] { phone, password,
						validateCode,"android",platformId, platform + "", lat+"", lng+"",deviceToken }, true);

		// The decoded reply is parsed only to log malformed JSON; its content is unused and a
		// parse failure does not stop the login below.
		try {
			JSONObject jsonObject = new JSONObject(HttpUtil.urlDecode(registerResult));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String loginFrom = "";
		// Maps platform to a login source: 2 gives "qq", 3 gives "weibo", and 1 or any other value
		// leaves it empty.
		switch (platform) {
		case 1:
			loginFrom = "";
			break;
		case 2:
			loginFrom = "qq";
			break;
		case 3:
			loginFrom = "weibo";
			break;
		default:
			break;
		}
		
		// Registration finishes with a phone login using the same phone and password, so the
		// caller receives the parsed User.
		return loginByAccount(from,phone,password,loginFrom,platformId);
	}

	

	/**
	 * Posts the full profile to the abroad register endpoint, discards the decoded reply, then
	 * logs in the same way register does.
	 */
	@Override
	public User registerWithProfile(String deviceInfo, String phone, String validateCode,
			String password, int reg_from, String platformId,
			int sex, String nickName, String country, String region,
			String headUrl, String birthday, String device, String openId,
			String authId) throws MCException {
		
		if (TextUtils.isEmpty(platformId)) {
			platformId = "0";
		}

		// 当前使用的推送注册id
		String deviceToken = PreferenceHelper.getString3("jpushRegId", "0");

		HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.abroadRegisterUrl(),
				new String[] {"device_token", "phone", "validate_code","password", "platform_id",
						"reg_from", "sex", "nickname", "country", "region",
						"head_url", "birthday", "device", "open_id",
						"auth_id", "device_info"}, new String[] {deviceToken,
						phone,validateCode,password,platformId,reg_from + "",sex + "",nickName,country,region,
						headUrl,birthday,device,openId,
						authId,deviceInfo}, true));

		String loginFrom = "";
		switch (reg_from) {
		case 1:
			loginFrom = "";
			break;
		case 2:
			loginFrom = "qq";
			break;
		case 3:
			loginFrom = "weibo";
			break;
		default:
			break;
		}
		
		// deviceInfo is passed as loginByAccount's from argument.
		return loginByAccount(deviceInfo, phone, password, loginFrom, platformId);
	}

	/**
	 * The request fixes from to "phone" and platform_name to "android" and posts registerId as
	 * platform_id; the from and loginFrom arguments are not part of it.
	 */
	@Override
	public User loginByAccount(String from, String phone,
			String password, String loginFrom, String registerId) throws MCException {
		// A null or empty registerId becomes "0".
		if (TextUtils.isEmpty(registerId)) {
			registerId = "0";
		}
		String userInfo = HttpUtil.postWithArrays(ApiEndpoints.loginUrl(), new String[] {
				"phone", "password", "from", "platform_name", "platform_id" }, new String[] {
				phone, password, "phone", "android", registerId}, true);
		
		JSONObject jsonObject;
		try {
			userInfo = HttpUtil.urlDecode(userInfo);
			jsonObject = new JSONObject(userInfo);
			// parseUser also refreshes session preferences and the per-user block caches before
			// the uid is saved here.
			User user = parseUser(jsonObject);
			PreferenceHelper.saveString("userId", user.getUid());
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	@Override
	public void checkVersion(String uId) throws MCException {
		// uId+"" leaves a non-null string unchanged and turns null into "null".
		HttpUtil.postWithArrays(ApiEndpoints.logoutUrl(), new String[] { "uid" },
				new String[] { uId+"" }, true);

	}

	@Override
	public String getCookie(String uId, String checkCode) throws MCException {
		// checkCode is posted as platform_id and the raw, undecoded reply is returned.
		String retval = HttpUtil.postWithArrays(ApiEndpoints.wakeUrl(), new String[] { "uid",
				"platform_id" }, new String[] { uId, checkCode }, true);
		
		return retval;
	}

	/**
	 * Fills a User from a login reply and, as side effects, stores hx_password, sessid and
	 * checkcode in PreferenceHelper and rebuilds the blacklist and closed-notice caches for the
	 * uid. Any exception is caught, and the finally block returns the User as far as it was
	 * filled.
	 */
	private User parseUser(JSONObject jsonObject){
		User user = new User();
		try {
			user.setUid(jsonObject.optString("uid"));
			user.setAge(NumberUtils.parseIntSafe(jsonObject.optString("age")));
			user.setAvatar(jsonObject.optString("avatar"));
			user.setBackgroundImg(jsonObject.optString("background_img"));
			user.setBirthDay(jsonObject.optString("birthday"));
			user.setCareer(jsonObject.optString("career"));
			user.setFileName(jsonObject.optString("file_name"));
			user.setGift(NumberUtils.parseIntSafe(jsonObject.optString("gift")));
			user.setIntegral(NumberUtils.parseIntSafe(jsonObject.optString("integral")));
			user.setAuth(NumberUtils.parseIntSafe(jsonObject.optString("is_auth")));
			user.setVip(VIPLevel.fromValue(NumberUtils.parseIntSafe(jsonObject.optString("level"))));
			user.setMessageCount(NumberUtils.parseIntSafe(jsonObject.optString("msg")));
			user.setNickName(jsonObject.optString("nickname"));
			// beans is parsed as a long and narrowed to int, so values above Integer.MAX_VALUE
			// wrap around.
			user.setBeans((int) NumberUtils.parseLongSafe(jsonObject.optString("beans")));
			user.setSex(NumberUtils.parseIntSafe(jsonObject.optString("sex")));
			user.setUserToken(jsonObject.optString("usertoken"));
			user.setHxId(jsonObject.optString("hx_id"));
			PreferenceHelper.saveString("hxPsd", jsonObject.optString("hx_password"));
			user.setRegion(jsonObject.optString("region"));
			user.setSignature(jsonObject.optString("signature"));
			user.setShareCount(NumberUtils.parseLongSafe(jsonObject.optString("shareCnt")));
			user.setVipArray(jsonObject.optString("vipArr"));
			user.setHobby(jsonObject.optString("hobby"));
			// setGender receives the ganging_time field and setFollowCount below receives the
			// system field.
			user.setGender(NumberUtils.parseIntSafe(jsonObject.optString("ganging_time")));
			user.setLabel(jsonObject.optString("label"));
			user.setFollowCount(NumberUtils.parseIntSafe(jsonObject.optString("system")));
			PreferenceHelper.saveString("sessionId", jsonObject.optString("sessid"));
			PreferenceHelper.saveString("checkCode", jsonObject.optString("checkcode"));
			JSONArray array = jsonObject.optJSONArray("album");
			ArrayList<String> album = new ArrayList<String>();
			// setAlbum is only called when album is a JSON array.
			if(array!=null){
			for(int i=0;i<array.length();i++){
				album.add(array.optString(i));
			}
				user.setAlbum(album);
			}
			
			// Cleared before refilling so entries from an earlier login for the same uid do not
			// remain; this runs even when black_list is absent, leaving the list empty.
			BlacklistCache.clearBlacks(user.getUid());
			array = jsonObject.optJSONArray("black_list");
			if(array != null){
				for(int i=0;i<array.length();i++){
					BlacklistCache.addBlacks(user.getUid(), array.optString(i));
				}
				// Storing and reloading need a ListCacheStore from setCallback; storeBlacks runs
				// before loadBlacks.
				if(cache!=null){					
					BlacklistCache.storeBlacks(cache, user.getUid());
					BlacklistCache.loadBlacks(cache, user.getUid());
				}
			}
			
			// Same clear, fill, store and reload sequence as the blacklist, for groups whose
			// notices are closed.
			BlockNoticeGroupCache.clearBlocks(user.getUid());
			array = jsonObject.optJSONArray("close_notice_group");
			if(array != null){
				for(int i=0;i<array.length();i++){
					BlockNoticeGroupCache.addBlocks(user.getUid(), array.optString(i));
				}
				if(cache!=null){					
					BlockNoticeGroupCache.storeBlocks(cache, user.getUid());
					BlockNoticeGroupCache.loadBlocks(cache, user.getUid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			return user;
		}
	}

	/**
	 * Reports online status; the raw reply is returned without decoding.
	 */
	@Override
	public String queryInfoByIndex(String uid, int status, String infoStr)
			throws MCException {
		
		String retval;
		// Only status 1 adds infoStr as device_info; any other value sends just uid and online.
		if(status == 1){
			retval = HttpUtil.postWithArrays(ApiEndpoints.upOnlineUrl(),
					new String[] { "uid", "online", "device_info" }, new String[] { uid,status + "",infoStr }, true);
		}else{
			retval = HttpUtil.postWithArrays(ApiEndpoints.upOnlineUrl(),
					new String[] { "uid", "online" },
					new String[] { uid, status + "" }, true);
			
		}
		
		
		
		return retval;
		
	}

	@Override
	public ArrayList<BannerInfo> getBanners(String uid) throws MCException {
		String result = HttpUtil.postWithArrays(ApiEndpoints.bannerInfoUrl(),
				new String[] { "uid" },
				new String[] { uid }, true);
		result = HttpUtil.urlDecode(result);
		
		return parseBanners(result);
	}
	/**
	 * Turns a JSON array reply into BannerInfo objects in array order; an empty array gives an
	 * empty list and non-array text throws MCException(4).
	 */
	private ArrayList<BannerInfo> parseBanners(String result) throws MCException{
		JSONArray object = null;
		try {
			object = new JSONArray(result);
			
			ArrayList<BannerInfo> bannerInfos = new ArrayList<BannerInfo>();
			for(int i=0;i<object.length();i++){
				
				JSONObject jsonObject = object.optJSONObject(i);
				BannerInfo bannerInfo = new BannerInfo();
				// bannerId takes the title field, while title and description take share_url and
				// share_text.
				bannerInfo.setBannerId(jsonObject.optString("title"));
				bannerInfo.setImageUrl(jsonObject.optString("image"));
				// type 1 selects WEBVIEW; every other parsed value selects VIDEO.
				BannerInfo.Type type = NumberUtils.parseIntSafe(jsonObject.optString("type"))==1?BannerInfo.Type.WEBVIEW : BannerInfo.Type.VIDEO;
				bannerInfo.setType(type);
				bannerInfo.setLinkUrl(jsonObject.optString("url"));
				bannerInfo.setTitle(jsonObject.optString("share_url"));
				bannerInfo.setDescription(jsonObject.optString("share_text"));//分享
				
				bannerInfos.add(bannerInfo);
			}
			return bannerInfos;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
	}

	@Override
	public String queryLocationName(String uid, double lat, double lng)
			throws MCException {
		// Coordinates go through String.valueOf and the decoded reply text is returned as is.
		String retval = HttpUtil.postWithArrays(ApiEndpoints.getUserInfoUrl(),
				new String[] { "uid", "lat", "lng" },
				new String[] { uid, String.valueOf(lat), String.valueOf(lng)}, true);
		retval = HttpUtil.urlDecode(retval);
		return retval;
	}

	@Override
	public String updateLocation(String uId, String other_uid, double lat,
			double lng) throws MCException {
		// The other user's id goes under uid and the caller's uId under my_uid.
		String retval = HttpUtil.postWithArrays(ApiEndpoints.getOtherUserInfoUrl(),
				new String[] { "uid", "my_uid", "lat", "lng" },
				new String[] { other_uid, uId, String.valueOf(lat), String.valueOf(lng)}, true);
		retval = HttpUtil.urlDecode(retval);
		return retval;
	}

	@Override
	public void cancelRequest(String infoStr) throws MCException {
		// The null default lets the method skip the request when no push id has been stored.
		String registerId = PreferenceHelper.getString3("jpushRegId", null);
		if (registerId != null) {
			HttpUtil.postWithArrays(ApiEndpoints.advertActiveUrl(),
					new String[] { "regid", "device_info" }, new String[] {
							registerId , infoStr}, true);
			// Written only after the post returns; an MCException from the post leaves active
			// unset.
			PreferenceHelper.saveBoolean("active", Boolean.valueOf(true));
		}
		
	}

	@Override
	public String queryValue(String uid, int value) throws MCException {
		
		// value is sent under type as text, e.g. 1 becomes "1".
		String retval = HttpUtil.postWithArrays(ApiEndpoints.awardShareUrl(),
				new String[] { "uid", "type" }, new String[] { uid, value+"" }, true);
		retval = HttpUtil.urlDecode(retval);
		
		return retval;
	}

	@Override
	public String getNickname(String uid) throws MCException {
		String retval = HttpUtil.postWithArrays(ApiEndpoints.userVipGetUrl(),
				new String[] { "uid" }, new String[] { uid }, true);
		
		retval = HttpUtil.urlDecode(retval);
		
		return retval;
	}

	@Override
	public String getLimit(String uid, int sex) throws MCException {
		String retval = HttpUtil.postWithArrays(ApiEndpoints.labelListUrl(), 
				new String[] { "uid", "sex" }, new String[] { uid, "" + sex }, true);
		
		retval = HttpUtil.urlDecode(retval);
		
		// Stores the decoded label list under uid and LABELLIST so getUserHash can return it;
		// cache must be set by setCallback first.
		cache.setCacheTime(uid, "LABELLIST","", retval);
		return retval;
	}

	@Override
	public void setCallback(ListCacheStore cache) {
		this.cache = cache;
	}

	@Override
	public String getUserHash(String uid) throws MCException {
		
		// Returns what getLimit stored, without any network call.
		String labelList = cache.getCachedString(uid, "LABELLIST","");
		
		return labelList;
	}

	@Override
	public void resetPassword(String code) throws MCException {
		// The code is paired with the device unique id; the decoded reply is discarded.
		HttpUtil.urlDecode(HttpUtil.postWithArrays(ApiEndpoints.validPVCUrl(),
				new String[] { "code", "device" }, new String[] { code,
						DeviceInfoUtil.getUniqueId(MainApplication.configureLogging()) }, true));
	}

	@Override
	public String getDeviceInfo(String from, String authId, String openId) throws MCException {
		String result = HttpUtil.postWithArrays(ApiEndpoints.isBindingUrl(),
				new String[] { "from", "auth_id", "open_id"  }, new String[] { from, authId,openId  }, true);
		
		result = HttpUtil.urlDecode(result);
		
		return result;
	}

	@Override
	public String getShareUrl(String deviceToken, String uid, String time)
			throws MCException {
		// deviceToken, uid and time are posted under phone, code and device.
		String result = HttpUtil.postWithArrays(ApiEndpoints.isExistUrl(),
				new String[] { "phone", "code", "device"  }, new String[] { deviceToken, uid,time  }, true);
		
		result = HttpUtil.urlDecode(result);
		
		// Returned as "0" when the reply is not JSON; a JSON reply without status yields "".
		String retval = "0";
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			retval = jsonObject.optString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return retval;
	}

	@Override
	public String getFileUrl(String token, String screenSize) throws MCException {
		// token goes under uid and screenSize under group_id.
		String result = HttpUtil.postWithArrays(ApiEndpoints.upGroupRoleUrl(),
				new String[] { "uid", "group_id"  }, new String[] { token, screenSize  }, true);
		
		result = HttpUtil.urlDecode(result);
		return result;
	}

	@Override
	public void sendVerifyCode(String mobile) throws MCException {
		// The last argument is false here, unlike every other request in this class.
		String result = HttpUtil.postWithArrays(ApiEndpoints.modifySessionIdUrl(), 
				new String[] { "uid"  }, new String[] { mobile }, false);
		
		result = HttpUtil.urlDecode(result);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			String sessionId = jsonObject.optString("sessid");
			PreferenceHelper.saveString("sessionId", sessionId);
			String mainKey = jsonObject.optString("checkcode");
			PreferenceHelper.saveString("checkCode", mainKey);
			// Runs only after both values are written; when the reply fails to parse it is skipped
			// and MCException(4) is thrown instead.
			CheckCodeCache.load();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCException(4);
		}
		
		
		
		
		
	}

}
