/*
 * Wraps the activity, merchant and flash-date endpoints. Each call sends its arguments as parallel
 * key and value arrays through HttpUtil or ImageUploadUtil, usually URL-decodes the reply, and
 * parses JSON into model objects with a set of private list and item parsers. Paged fetches store
 * their first page's raw list text in the shared ListCacheStore under a category name and sub-key.
 * A matching reader method later feeds that stored text through the same parser, so cached and
 * fresh data produce the same objects. JSON errors at the outer reply level are printed and
 * swallowed, leaving an empty list, an empty object or null. Errors inside the list parsers become
 * MCException(4).
 */
package com.daldania.xunle.account;

import android.text.TextUtils;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.core.api.HttpUtil;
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
import com.daldania.xunle.util.ImageUploadUtil;
import com.daldania.xunle.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动吧相关
 */
public class ActionServiceImpl implements ActionService {

    /**
     * Fetch methods write first-page results into this store and the matching cache readers parse
     * them back. Only getActionSecondMenus, getSecondMenusByParent, getFlashItems,
     * getFlashItemsByKey and requestSignExtended tolerate a null store. Every other method
     * that touches it needs setListCallback called first, or it fails with NullPointerException.
     */
    private ListCacheStore cache;
    
    /**
	 * 设置缓存回调
	 * @param callback
	 */
    @Override
    public void setListCallback(ListCacheStore callback) {
        // Replaces any earlier store; every later cache write and read in this class goes through
        // the store set here.
        cache = callback;
    }
    
    /**
     * 活动类型列表
     *
     * @param uid
     * @return
     * @throws MCException
     */
    @Override
    public List<ActionSecondMenu> getActionSecondMenus(String uid,String parent) throws MCException {
    	
    	// Sends uid and parent as uid and parent_id, caches the whole reply, then turns its list
    	// array into menus. The result is null when the reply has no list, and an empty list when
    	// list is [].
    	String url=ApiEndpoints.actCategoryListUrl();
    	String[] keys={"uid","parent_id"};
    	String[] values={uid,parent};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	// The reply is URL-decoded before anything else, so the cached text is the decoded form
    	// that the cache readers parse.
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	// Stores the whole decoded response, not just its list array, under ACTIONLIST / "1".
    	// getSecondMenusByParent takes the list array out of this text for parseSecondMenus.
    	if (cache!=null) cache.setCacheTime(uid, "ACTIONLIST", "1", responseStr);
    	
    	List<ActionSecondMenu> actionSecondMenus=null;
    	
    	try {
    		
			JSONObject jobt=new JSONObject(responseStr);
			
			JSONArray jArrt=jobt.optJSONArray("list");
			if (jArrt!=null) {
				actionSecondMenus=parseSecondMenus(jArrt.toString());
			}
			
		} catch (JSONException e) {
			// A reply that is not a JSON object is only printed, so the method returns null
			// instead of throwing; MCException can still come from the network call.
			e.printStackTrace();
		}
    	
    	return actionSecondMenus;
    }
    
    /**
     * Reads back the whole reply that getActionSecondMenus stored under ACTIONLIST / "1". It
     * returns null when no store is set or the stored text is empty.
     */
    @Override
    public List<ActionSecondMenu> getSecondMenusByParent(String uid,
                                             String parent) throws MCException {
    	
    	String responseStr="";
    	
    	if (cache!=null) responseStr=cache.getCachedString(uid, "ACTIONLIST", "1");
    	
    	return parseSecondMenus(cachedListOf(responseStr));
    }
    
    /**
     * Returns the list array text of a cached whole response, or null when it has none.
     */
    private String cachedListOf(String responseStr) throws MCException {
    	// Empty input passes through unchanged, and parseSecondMenus and parseImageList both turn
    	// it into null.
    	if (TextUtils.isEmpty(responseStr)) return responseStr;
    	try {
    		// Unlike the fetch methods, malformed cached text here becomes MCException(4) rather
    		// than being printed and ignored.
    		JSONArray jArrt=new JSONObject(responseStr).optJSONArray("list");
    		return jArrt!=null ? jArrt.toString() : null;
    	} catch (JSONException e) {
    		e.printStackTrace();
    		throw new MCException(4);
    	}
    }
    
    /**
     * Returns null for null or empty text but an empty list for "[]"; any JSON error becomes
     * MCException(4).
     */
    private List<ActionSecondMenu> parseSecondMenus(String responseStr) throws MCException {
		
		if(!TextUtils.isEmpty(responseStr)) {
			
			List<ActionSecondMenu> actionList = new ArrayList<ActionSecondMenu>();
			
			try {
				JSONArray jArr=new JSONArray(responseStr);
				
				for(int i=0; i<jArr.length(); i++) {
					
					// Each element is cast straight to JSONObject, so the array must hold objects
					// only; a string or number element fails the cast with ClassCastException,
					// which is not caught here.
					JSONObject jobt=(JSONObject) jArr.get(i);
					
					ActionSecondMenu menu=new ActionSecondMenu();
					
					// optString gives an empty string for a missing key, so a menu entry is still
					// added when some of its fields are absent.
					menu.setTitle(jobt.optString("cate_id"));
					menu.setIcon(jobt.optString("cate_name"));
					menu.setUrl(jobt.optString("cate_desc"));
					
					actionList.add(menu);
				}
				
				return actionList;
				
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MCException(4);
			}
		}

		return null;
	}

    @Override
    public List<TaggedLink> getFlashItems(String uid, String type, String partent) throws MCException {

        // Sends type and partent as class_one and class_two, caches the whole decoded reply under
        // ACTIONLIST / "2" for getFlashItemsByKey, and parses its list array with parseImageList.
        String url= ApiEndpoints.actCategoryThemeUrl();
        String[] keys=new String[]{"uid","class_one","class_two"};
        String[] values=new String[]{uid,type,partent};
        
        String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
        
        responseStr=HttpUtil.urlDecode(responseStr);
        
        // The null check lets this method run before setListCallback; it then simply skips
        // caching.
        if (cache!=null) cache.setCacheTime(uid, "ACTIONLIST", "2", responseStr);
        
        List<TaggedLink> taggedLinks=null;
    	
    	try {
    		
			JSONObject jobt=new JSONObject(responseStr);
			
			JSONArray jArrt=jobt.optJSONArray("list");
			if (jArrt!=null) {
				taggedLinks=parseImageList(jArrt.toString());
			}
			
		} catch (JSONException e) {
			// As in getActionSecondMenus, a reply that is not a JSON object ends up here and the
			// method returns null.
			e.printStackTrace();
		}
        
        return taggedLinks;
    }
    
    /**
     * Serves the ACTIONLIST / "2" entry written by getFlashItems. With no store or an empty entry
     * the result is null.
     */
    @Override
    public List<TaggedLink> getFlashItemsByKey(String uid, String type, String partent) throws MCException {
    	
    	String responseStr="";
    	
    	if (cache!=null) responseStr=cache.getCachedString(uid, "ACTIONLIST", "2");
    	
    	return parseImageList(cachedListOf(responseStr));
    }
    
    /**
     * Same contract as parseSecondMenus: null for empty text, an empty list for "[]",
     * MCException(4) for malformed JSON, and ClassCastException for elements that are not objects.
     */
    private List<TaggedLink> parseImageList(String responseStr) throws  MCException {
    	
    	if(!TextUtils.isEmpty(responseStr)) {
			
    		List<TaggedLink> flashDateInfos = new ArrayList<TaggedLink>();
			
			try {
				JSONArray jArr=new JSONArray(responseStr);
				
				for(int i=0; i<jArr.length(); i++) {
					
					JSONObject jobt=(JSONObject) jArr.get(i);
					
					TaggedLink link=new TaggedLink();
					
					link.setTitle(jobt.optString("fname"));
					link.setSubtitle(jobt.optString("suffix"));
					link.setUrl(jobt.optString("url"));
					
					flashDateInfos.add(link);
				}
				
				return flashDateInfos;
				
			} catch (JSONException e) {
				e.printStackTrace();
				throw new MCException(4);
			}
		}

		return null;
	}
    
    /**
     * Sends all eighteen fields through ImageUploadUtil.uploadImage, with themeImg passed both as
     * the file argument and as the theme_img field. It returns the act_id from the reply's data
     * object.
     */
    @Override
    public String submitActionForm(String uid, String title, String themeFlag,
                                   String themeImg, String lat, String lng, String location,
                                   String content, String begin, String end, String actType,
                                   String objGender, String costType, String classOne, String classTwo,
                                   String peopleNum, String businessId,
                                   String businessName) throws MCException {
    	
    	String url="";
    	String responseStr="";
    	String actId="";
    	
    	// Both branches build identical keys and values and differ only in the boolean given to
    	// uploadImage: false when themeFlag is "1", true for any other value. themeFlag must not
    	// be null, since equals is called on it.
    	if (themeFlag.equals("1")) {
    		url=ApiEndpoints.actActivityAddUrl();
    		String[] keys=new String[]{"uid","act_title","theme_flag","theme_img","lat","lng","location","act_desc",
    		"begin_time","end_time","act_type","obj_gender","cost_type","class_one","class_two","people_num","business_id","business_name"};
    		
    		String[] values=new String[]{uid,title,themeFlag,themeImg,lat,lng,location,content,begin,end,actType,objGender,costType,
    				classOne,classTwo,peopleNum,businessId,businessName};
			
    		responseStr=ImageUploadUtil.uploadImage(url, themeImg, false, keys, values);
    		
    	} else {
    		url=ApiEndpoints.actActivityAddUrl();
    		String[] keys=new String[]{"uid","act_title","theme_flag","theme_img","lat","lng","location","act_desc",
    		"begin_time","end_time","act_type","obj_gender","cost_type","class_one","class_two","people_num","business_id","business_name"};
    		
    		String[] values=new String[]{uid,title,themeFlag,themeImg,lat,lng,location,content,begin,end,actType,objGender,costType,
    				classOne,classTwo,peopleNum,businessId,businessName};
			
    		responseStr=ImageUploadUtil.uploadImage(url, themeImg, true, keys, values);
    		
    	}
    	
    	
    	JSONObject jobt;
		
		try {
			jobt = new JSONObject(responseStr);
			
			// A response without a data object makes itemJsonobt null, and actId stays empty.
			JSONObject itemJsonobt = jobt.optJSONObject("data");
			
			if (itemJsonobt!=null) actId=itemJsonobt.optString("act_id");
			
		} catch (JSONException e) {
			// A non-JSON reply is printed and swallowed, so the caller gets an empty act id rather
			// than an exception.
			e.printStackTrace();
		}
		
    	return actId;
    }

    /**
     * Sends uid, actId, type and code as uid, act_id, bean_type and beans, and returns the decoded
     * reply text. MCException is caught rather than thrown: if the post fails the result stays an
     * empty string, and if only decoding throws, the undecoded reply is kept.
     */
    @Override
    public String requestSign(String uid, String actId, String type,
                              String code) {
    	
    	String url= ApiEndpoints.actSetBeansUrl();
    	String[] keys=new String[]{"uid","act_id","bean_type","beans"};
    	String[] values=new String[]{uid,actId,type,code};
    	
    	String responseStr="";
    	
    	try {
			responseStr=HttpUtil.postWithArrays(url, keys, values, true);
			
			responseStr=HttpUtil.urlDecode(responseStr);
		} catch (MCException e) {
			e.printStackTrace();
		}
    	
    	return responseStr;
    }

    /**
     * Keys and values pair by index. type goes out as sex, range as act_type and region as
     * city_code, and sortValue and skipValue go out as the decimal strings start and number. For
     * example, sortValue 0 and skipValue 20 send start=0 and number=20.
     */
    @Override
    public List<ActionInfo> getActionInfos(String uid, String type, String range,
                                           String lat, String lng, String region, int sortValue,
                                           int skipValue) throws MCException {
    	
    	String url= ApiEndpoints.actNearbyUrl();
    	String[] keys=new String[]{"uid","sex","act_type","lat","lng","city_code","start","number"};
    	String[] values=new String[]{uid,type,range,lat,lng,region,sortValue+"",skipValue+""};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	List<ActionInfo> infos=new ArrayList<ActionInfo>();
    	
    	try {
			
    		JSONObject jobt=new JSONObject(responseStr);
    		
    		// optString yields an empty string when the reply has no list, so parseActions returns
    		// an empty list and the cache step below is skipped.
    		responseStr=jobt.optString("list");
    		
			infos=parseActions(responseStr);
			
			if(responseStr != null){
				
				// Only start 0 is cached, through putCache with type and range as its two
				// sub-keys. Later pages, with start above 0, leave the stored first page as it
				// was.
				if(responseStr.length() > 0 && 0==sortValue ){//第一页的请求，生成缓存
					cache.putCache(uid, "NEARBYACTIONLIST", type, range, responseStr);
				}
			}
			
		} catch (JSONException e) {
			// A reply that is not a JSON object leaves infos as the empty list created above, so
			// callers see the same result as for an empty page.
			e.printStackTrace();
		}
    	
    	return infos;
    }

    /**
     * Reads the NEARBYACTIONLIST category through getCachedStringDeep, with range and pageCache as
     * the two sub-keys, and parses the text like a network page. An empty or null stored string
     * gives an empty list.
     */
    @Override
    public List<ActionInfo> getActionInfosByPage(String uid, String type, String range,
                                      String pageCache) throws MCException {
    	
    	String responseStr=cache.getCachedStringDeep(uid, "NEARBYACTIONLIST", range, pageCache);
    	
    	return parseActions(responseStr);
    }
    
    /**
     * Function:解析活动信息JSON串
     * @param responseStr
     * @return
     * @throws MCException
     */
    private List<ActionInfo> parseActions(String responseStr) throws MCException {
    	
    	// Null or empty text gives an empty list. A JSON error anywhere, including an element that
    	// is not an object, discards all items parsed so far and throws MCException(4).
    	List<ActionInfo> infos=new ArrayList<ActionInfo>();
    	
    	if(TextUtils.isEmpty(responseStr)) return infos;
    	
		try {
			JSONArray listn=new JSONArray(responseStr);
			
			if(listn != null) {
				for(int i=0; i<listn.length(); i++) {
					
					JSONObject objt=listn.getJSONObject(i);
					
					ActionInfo info=parseActionInfo(objt);
					
					infos.add(info);
				}
				
				return infos;
			}
			
		} catch (JSONException e) {
			throw new MCException(4);
		}
    	
    	return infos;
    }
    /**
     * Function:解析活动信息json节点
     * @param jobt
     * @return
     * @throws MCException
     */
    private ActionInfo parseActionInfo(JSONObject jobt) throws MCException {
    	
    	// Fields are filled in three groups, each in its own try that catches every Exception. A
    	// failure stops only the rest of its own group, and the partly filled object is still
    	// returned.
    	ActionInfo info=new ActionInfo();
    	
		try { //活动基础数据

			// Every value comes from optString, so a missing key yields an empty string; numeric
			// fields pass through NumberUtils.parseIntSafe before being set.
			info.setActionId(jobt.optString("act_id"));
			info.setTitle(jobt.optString("act_title"));
			info.setCoverUrl(jobt.optString("theme_url"));
			info.setShareUrl(jobt.optString("share_url"));
			info.setActType(NumberUtils.parseIntSafe(jobt.optString("act_type")));
			info.setCostType(NumberUtils.parseIntSafe(jobt.optString("cost_type")));
			info.setBeansType(NumberUtils.parseIntSafe(jobt.optString("bean_type")));
			info.setBeans(NumberUtils.parseIntSafe(jobt.optString("beans")));
			info.setPublishUid(jobt.optString("uid"));
			info.setOrganizer(jobt.optString("avatar"));
			info.setContact(jobt.optString("nickname"));
			info.setCapacity(NumberUtils.parseIntSafe(jobt.optString("sex")));
			info.setBirthday(jobt.optString("birthday"));


		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			info.setGender(NumberUtils.parseIntSafe(jobt.optString("theme_flag")));
			info.setNickname(jobt.optString("location"));
			info.setLatitude(jobt.optString("lat"));
			info.setLongitude(jobt.optString("lng"));
			info.setIntro(jobt.optString("act_desc"));
			info.setCity(jobt.optString("begin_time"));
			info.setCountry(jobt.optString("end_time"));
			info.setPrice(NumberUtils.parseIntSafe(jobt.optString("act_status")));
			info.setSignStatus(NumberUtils.parseIntSafe(jobt.optString("part_status")));
			info.setGenderLimit(NumberUtils.parseIntSafe(jobt.optString("obj_gender")));

			info.setSummary(jobt.optString("class_one"));
			info.setDescription(jobt.optString("class_two"));

			info.setLocation(jobt.optString("create_time"));
			info.setAge(NumberUtils.parseIntSafe(jobt.optString("age")));
			info.setMerchantId(jobt.optString("business_id"));
			info.setMerchantName(jobt.optString("business_name"));
			info.setAddress(jobt.optString("distance"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {

			// This group also catches MCException from the nested list parsers. For example, a
			// malformed comment value also leaves members and lives unset, because the setters
			// after it are skipped.
			info.setMaxCount(NumberUtils.parseIntSafe(jobt.optString("browse_num")));
			info.setTotalCommentNumber(NumberUtils.parseIntSafe(jobt.optString("comment_num")));
			info.setSignNumber(NumberUtils.parseIntSafe(jobt.optString("part_num")));
			info.setTotalLiveNumber(NumberUtils.parseIntSafe(jobt.optString("live_num")));
			
			// optString returns a nested array as its JSON text, which the list parsers parse
			// again; a missing key gives an empty string and so an empty list.
			info.setDiscussList(parseDiscussList(jobt.optString("comment")));
			info.setMembers(parsePersons(jobt.optString("part")));
			info.setLiveList(parseLives(jobt.optString("live")));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return info;
    }
    
    /**
     * Builds the member list nested in an action. Empty text gives an empty list and malformed
     * JSON throws MCException(4), which parseActionInfo catches.
     */
    private List<Person> parsePersons(String responseStr) throws MCException {
		
		List<Person> information = new ArrayList<Person>();
		
    	if(TextUtils.isEmpty(responseStr)) return information;
    	
		try {
			JSONArray listn=new JSONArray(responseStr);
			
			if(listn != null) {
				for(int i=0; i<listn.length(); i++) {
					
					JSONObject objt=listn.getJSONObject(i);
					
					Person information2 = parsePerson(objt);
					
					information.add(information2);
				}
				
				return information;
			}
			
		} catch (JSONException e) {
			throw new MCException(4);
		}
		
		return information;
	}
	
	/**
	 * Function:解析参与用户json节点
	 * @param jobt
	 * @return
	 * @throws MCException
	 */
	private Person parsePerson(JSONObject jobt) throws MCException {
		
		// Reads only uid, nickname and avatar; parsePersonItem fills a wider set of Person fields
		// for the participant endpoint.
		Person information = new Person();
		
		try {
			
			information.setUid(jobt.optString("uid"));
			information.setNickName(jobt.optString("nickname"));
			information.setAvatar(jobt.optString("avatar"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return information;
	}
    
	
	
    /**
     * Used both for the live array nested in an action and for the list from getLiveList and its
     * cached copy. Empty text gives an empty list and malformed JSON gives MCException(4).
     */
    private List<ActionLive> parseLives(String responseStr) throws MCException {
		
		List<ActionLive> information = new ArrayList<ActionLive>();
		
    	if(TextUtils.isEmpty(responseStr)) return information;
    	
		try {
			JSONArray listn=new JSONArray(responseStr);
			
			if(listn != null) {
				for(int i=0; i<listn.length(); i++) {
					
					JSONObject objt=listn.getJSONObject(i);
					
					ActionLive action=parseLive(objt);
					
					information.add(action);
				}
				
				return information;
			}
			
		} catch (JSONException e) {
			throw new MCException(4);
		}
		
		return information;
	}
	
	/**
	 * Function:解析活动直播json节点
	 * @param jobt
	 * @return
	 * @throws MCException
	 */
	private ActionLive parseLive(JSONObject jobt) throws MCException {
		
		// Each value is copied as text with optString, so missing keys leave empty strings.
		ActionLive info=new ActionLive();
		
		try {
			
			info.setLiveId(jobt.optString("uid"));
			info.setUrlPrefix(jobt.optString("live_url"));
			info.setImageName(jobt.optString("fname_big"));
			info.setThumbName(jobt.optString("fname_small"));
			info.setExtension(jobt.optString("suffix"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}
    
    /**
     * Sends uid, key, longitude, latitude and rangey as uid, cate_id, lat, lng and city. A
     * non-empty decoded reply is cached under HOTDISTRICT / key for getStringByKey, and the reply
     * text is returned either way.
     */
    @Override
    public String requestSignExtended(String uid, String key,
                                          String longitude, String latitude, String rangey)
            throws MCException {
    	
    	String url= ApiEndpoints.actBusinessRegionsUrl();
    	String[] keys=new String[]{"uid","cate_id","lat","lng","city"};
    	String[] values=new String[]{uid,key,longitude,latitude,rangey};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	try {
			// The catch covers every Exception, so a missing store or a failing write is printed
			// and the reply is still returned.
			if(responseStr != null && responseStr.length() > 0)  cache.setCacheTime(uid, "HOTDISTRICT", key, responseStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return responseStr;
    }
    
    /**
     * Returns the raw HOTDISTRICT text that requestSignExtended stored for the same uid and key,
     * without parsing it.
     */
    @Override
    public String getStringByKey(String uid, String key) throws MCException {
    	
        return cache.getCachedString(uid, "HOTDISTRICT", key);
    }

    @Override
    public List<MerchantInfo> getMerchantsByRegion(String uid, String longitude,
                                                   String latitude, int sort, int skip, int region,
                                                   String cityCode) throws MCException {
    	
    	// Keys and values pair by index: sort goes out as page, skip as limit and region as
    	// cate_id, each as a decimal string.
    	String url= ApiEndpoints.actBusinessNearbyUrl();
    	String[] keys=new String[]{"uid","lat","lng","page","limit","cate_id","city"};
    	String[] values=new String[]{uid,longitude,latitude,sort+"",skip+"",region+"",cityCode};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	List<MerchantInfo> merchantInfos=new ArrayList<MerchantInfo>();
    	
    	try {
			
    		JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
    		merchantInfos=parseMerchants(responseStr);
			
			// The page counter starts at 1 here, unlike the start=0 test in getActionInfos. The
			// first page is stored under NEARBYMERCHANTS with region as a decimal string, so
			// region 3 is read back by getMerchantListByKey with key "3".
			if(responseStr != null && responseStr.length() > 0 && 1 == sort){//第一页的请求，缓存网络数据
				cache.setCacheTime(uid, "NEARBYMERCHANTS", region+"", responseStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return merchantInfos;
    }
    
    /**
     * Parses the first page stored by getMerchantsByRegion; key must be the same decimal string of
     * region that was used there.
     */
    @Override
    public List<MerchantInfo> getMerchantListByKey(String uid, String key) throws MCException {
    	
        return parseMerchants(cache.getCachedString(uid, "NEARBYMERCHANTS", key));
    }

    @Override
    public List<MerchantInfo> getMerchantsByCategory(String uid, String longitude,
                                                     String latitude, int sort, int skip, int type,
                                                     String cityCode) throws MCException {
    	
    	// Same request shape as getMerchantsByRegion, sent to the actBusinessAttelistUrl endpoint
    	// with type as cate_id. Its first page, sort 1, is cached under ATTENTIONMERCHANTS / type
    	// for getMerchantListByOwner.
    	String url= ApiEndpoints.actBusinessAttelistUrl();
    	String[] keys=new String[]{"uid","lat","lng","page","limit","cate_id","city"};
    	String[] values=new String[]{uid,longitude,latitude,sort+"",skip+"",type+"",cityCode};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	List<MerchantInfo> merchantInfos=new ArrayList<MerchantInfo>();
    	
    	try {
			
    		JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			merchantInfos=parseMerchants(responseStr);
			
			if(responseStr != null && responseStr.length() > 0 && 1 == sort){//第一页的请求，缓存网络数据
				cache.setCacheTime(uid, "ATTENTIONMERCHANTS", type+"", responseStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return merchantInfos;
    }

    /**
     * Reads the ATTENTIONMERCHANTS entry, which getMerchantsByCategory and
     * getMerchantsByRegionDetailed both write.
     */
    @Override
    public List<MerchantInfo> getMerchantListByOwner(String uid, String key) throws MCException {
    	
        return parseMerchants(cache.getCachedString(uid, "ATTENTIONMERCHANTS", key));
    }
    
    /**
     * Null or empty text gives an empty list, and a JSON error, including a non-object element,
     * throws MCException(4) with no partial result.
     */
    private List<MerchantInfo> parseMerchants(String responseStr) throws MCException {
    	
    	List<MerchantInfo> merchantInfos=new ArrayList<MerchantInfo>();
    	
    	if(TextUtils.isEmpty(responseStr)) return merchantInfos;
    	
		try {
			JSONArray listn=new JSONArray(responseStr);
			
			if(listn != null) {
				for(int i=0; i<listn.length(); i++) {
					
					JSONObject objt=listn.getJSONObject(i);
					
					MerchantInfo info=parseMerchant(objt);
					
					merchantInfos.add(info);
				}
				
				return merchantInfos;
			}
			
		} catch (JSONException e) {
			throw new MCException(4);
		}
    	
    	return merchantInfos;
    }
    
    /**
     * Has no try block. Its JSON reads are all opt calls, which return empty strings or null for
     * missing keys instead of throwing.
     */
    private MerchantInfo parseMerchant(JSONObject jobt) throws MCException {
    	
    	MerchantInfo merchantDetail=new MerchantInfo();
    	
		merchantDetail.setId(jobt.optString("business_id"));
		merchantDetail.setName(jobt.optString("name"));
		merchantDetail.setPhotoUrl(jobt.optString("s_photo_url"));
		merchantDetail.setAddress(jobt.optString("address"));
		merchantDetail.setCity(jobt.optString("city"));
		merchantDetail.setRegions(jobt.optString("regions"));
		
		JSONArray jArr=jobt.optJSONArray("categories");
		
		String categories="";
		//分类json数组
		if(jArr != null) {
			// The category strings are joined with single spaces and no trailing space:
			// ["a","b","c"] gives "a b c", a single item gives just that item, and a missing or
			// empty array leaves an empty string.
			for(int i=0; i<jArr.length(); i++) {
				String category=jArr.optString(i);
				categories+=category;
				
				if(i != jArr.length()-1)  categories+=" ";
			}
		}
		merchantDetail.setCategories(categories);
		merchantDetail.setLatitude(jobt.optString("latitude"));
		merchantDetail.setLongitude(jobt.optString("longitude"));
		merchantDetail.setAvgPrice(jobt.optString("avg_price"));
		merchantDetail.setDistance(jobt.optString("distance"));
		merchantDetail.setFocusCount(jobt.optString("atte_num"));
		merchantDetail.setTelephone(jobt.optString("telephone"));
		merchantDetail.setOngoingActionCount(jobt.optString("act_ing_num"));
		merchantDetail.setFinishedActionCount(jobt.optString("act_complete_num"));
		// This second call replaces the value set from atte_num above, so only business_focus_num
		// ends up in focusCount.
		merchantDetail.setFocusCount(jobt.optString("business_focus_num"));
		merchantDetail.setFocusStatus(jobt.optString("is_focus"));
		
		return merchantDetail;
	}

    @Override
    public MerchantInfo getMerchantInfo(String uid, String longitude,
                                        String latitude, String key) throws MCException {
    	
    	// The reply object itself is the merchant, not a list. It is parsed first and then stored
    	// whole under MERCHANTINFO / key, the business id, for getMerchantByKey.
    	String url= ApiEndpoints.actBusinessInfoUrl();
    	String[] keys=new String[]{"uid","lat","lng","business_id"};
    	String[] values=new String[]{uid,longitude,latitude,key};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	MerchantInfo info=null;
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
			
			info=parseMerchant(jobt);
			
			// An empty object {} has length 0 and is not cached.
			if(jobt != null && jobt.length() > 0)  cache.setCacheTime(uid, "MERCHANTINFO", key, jobt.toString());
		} catch (JSONException e) {
			// A non-JSON reply leaves info null and skips caching.
			e.printStackTrace();
		}
    	
    	return info;
    }
    
    @Override
    public MerchantInfo getMerchantByKey(String uid, String key) throws MCException {
    	
		// Parses the MERCHANTINFO text that getMerchantInfo stored under the same key. Text that
		// is not a JSON object, such as an empty string, makes the swallowed JSONException leave
		// the result null.
		MerchantInfo merchantDetail=null;
		
        String responseStr=cache.getCachedString(uid, "MERCHANTINFO", key);
        
        try {
			merchantDetail=parseMerchant(new JSONObject(responseStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return merchantDetail;
    }

    @Override
    public List<MerchantInfo> getMerchantsByRegionDetailed(String uid, String l,
                                                           String region, int latitude, int longitude,
                                                           int regionValue, String cityCode, String type,
                                                           String regionCode, String searchKey, String sort)
            throws MCException {
    	
    	// Keys and values pair by index: the int parameter named latitude goes out as page,
    	// longitude as limit and regionValue as cate_id. searchKey and sort go out as keyword and
    	// sort.
    	String url= ApiEndpoints.actBusinessFilterUrl();
    	String[] keys=new String[]{"uid","lat","lng","page","limit","cate_id","city","region","category","keyword","sort"};
    	String[] values=new String[]{uid,l,region,latitude+"",longitude+"",regionValue+"",cityCode,type,regionCode,searchKey,sort};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	List<MerchantInfo> merchantInfos=new ArrayList<MerchantInfo>();
    	
    	try {
			
    		JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			merchantInfos=parseMerchants(responseStr);
			
			// The first page is latitude equal to 1. It is written to ATTENTIONMERCHANTS under
			// regionValue, the category getMerchantsByCategory also writes, so a matching sub-key
			// from either method replaces the other's entry.
			if(responseStr != null && responseStr.length() > 0 && 1 == latitude){//第一页的请求，缓存网络数据
				cache.setCacheTime(uid, "ATTENTIONMERCHANTS", regionValue+"", responseStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return merchantInfos;
    }

    @Override
    public String getStringForPair(String uid, String business) throws MCException {
    	
    	// Sends uid and business as uid and business_id to the focus endpoint and returns the
    	// reply as received, without the urlDecode step that most calls here apply.
    	String url= ApiEndpoints.actBusinessFocusUrl();
    	String[] keys=new String[]{"uid","business_id"};
    	String[] values=new String[]{uid,business};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
        return responseStr;
    }

    @Override
    public String getHashString(String uid, String business) throws MCException {
    	
    	// Same request as getStringForPair, sent to the actBusinessCancelUrl endpoint; the reply
    	// is also returned undecoded.
    	String url= ApiEndpoints.actBusinessCancelUrl();
    	String[] keys=new String[]{"uid","business_id"};
    	String[] values=new String[]{uid,business};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
        return responseStr;
    }

    @Override
    public List<NearbyPeaple> getNearbyPeople(String business, String lastone,
                                              String num, String latitude, String longitude)
            throws MCException {
    	
    	// Pages by a lastone_time cursor and a count rather than a page index, and does not touch
    	// the cache.
    	String url= ApiEndpoints.actBusinessFanslistUrl();
    	String[] keys=new String[]{"business_id","lastone_time","number","lat","lng"};
    	String[] values=new String[]{business,lastone,num,latitude,longitude};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
        return parseNearbyPeople(responseStr);
    }
    
    /**
     * Unlike the other list parsers, this takes the whole reply. A reply that is not an object, or
     * that has no list array, throws MCException(4), because getJSONArray fails where optString
     * would return an empty string.
     */
    private List<NearbyPeaple> parseNearbyPeople(String responseStr) throws MCException {
		
		List<NearbyPeaple> nearbyPeaples=new ArrayList<NearbyPeaple>();
		
		try {
			
			JSONObject listn=new JSONObject(responseStr);
			
			JSONArray listArray=null;
			
			if(listn != null) {
				listArray=listn.getJSONArray("list");
			}
			
			if(listArray != null) {
				for(int i=0; i<listArray.length(); i++) {

					JSONObject jobt=listArray.getJSONObject(i);

					NearbyPeaple nearbyPeaple = parseNearbyPerson(jobt);

					nearbyPeaples.add(nearbyPeaple);
				}

				return nearbyPeaples;
			}
		} catch (JSONException e) {
			throw new MCException(4);
		}
		
		return nearbyPeaples;
	}
	
	/**
	 * Function:解析商家粉丝json节点
	 * @param jobt
	 * @return
	 */
	private NearbyPeaple parseNearbyPerson(JSONObject jobt) {
		
		// Every read is an opt call, so missing keys give empty strings; sex and age are the two
		// numeric fields.
		NearbyPeaple nearbyPeaple=new NearbyPeaple();
		
		nearbyPeaple.setUid(jobt.optString("uid"));
		nearbyPeaple.setAvatar(jobt.optString("avatar"));
		nearbyPeaple.setBirthday(jobt.optString("birthday"));
		nearbyPeaple.setNickname(jobt.optString("nickname"));
		// Like the other numeric fields, sex is read with parseIntSafe.
		nearbyPeaple.setSex(NumberUtils.parseIntSafe(jobt.optString("sex")));
		nearbyPeaple.setAge(NumberUtils.parseIntSafe(jobt.optString("age")));
		nearbyPeaple.setSignature2(jobt.optString("create_time"));
		nearbyPeaple.setCity(jobt.optString("distance"));
		
		return nearbyPeaple;
	}

    @Override
    public ActionInfo getActionInfoDetail(String uid, String id, String pageModel,
                                          String pageSize) throws MCException {
    	
    	// Keys and values pair by index, so id goes out as lat, pageModel as lng and pageSize as
    	// act_id. The reply object itself is parsed as one action with parseActionInfo.
    	String url= ApiEndpoints.actActivityGetInfoUrl();
    	String[] keys=new String[]{"uid","lat","lng","act_id"};
    	String[] values=new String[]{uid,id,pageModel,pageSize};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	ActionInfo info=null;
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
			
			info=parseActionInfo(jobt);
			
		} catch (JSONException e) {
			// A non-JSON reply makes this return null, while a partly readable object still yields
			// a partly filled ActionInfo.
			e.printStackTrace();
		}
    	
        return info;
    }

    @Override
    public String getIdString(String uid, String pageModel) throws MCException {
    	
    	// Sends pageModel as act_id to the participation endpoint and returns the decoded reply
    	// without parsing it.
    	String url= ApiEndpoints.actActivityPartUrl();
    	String[] keys=new String[]{"uid","act_id"};
    	String[] values=new String[]{uid,pageModel};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
        return responseStr;
    }

    @Override
    public String getJsonString(String uid, String pageModel) throws MCException {
    	
    	// Same request shape as getIdString, sent to the actUserFavUrl endpoint.
    	String url= ApiEndpoints.actUserFavUrl();
    	String[] keys=new String[]{"uid","act_id"};
    	String[] values=new String[]{uid,pageModel};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
        return responseStr;
    }

    @Override
    public String getEncodedString(String uid, String pageModel, String pageSize,
                                   String id) throws MCException {
    	
    	// Sends pageModel, pageSize and id as act_id, to_uid and part_id, and returns the decoded
    	// reply text.
    	String url= ApiEndpoints.actEnrollPassUrl();
    	String[] keys=new String[]{"uid","act_id","to_uid","part_id"};
    	String[] values=new String[]{uid,pageModel,pageSize,id};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
        return responseStr;
    }

    @Override
    public String getKeyString(String uid, String pageModel) throws MCException {
    	
    	// Sends pageModel as act_id to the actCancelPartUrl endpoint and returns the decoded
    	// reply.
    	String url= ApiEndpoints.actCancelPartUrl();
    	String[] keys=new String[]{"uid","act_id"};
    	String[] values=new String[]{uid,pageModel};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
        return responseStr;
    }

    @Override
    public String getStringByKeysExtended(String uid, String pageModel, String pageSize,
                                  String describe, String type) throws MCException {
    	
    	// Keys and values pair by index: pageSize carries the comment text as content, describe is
    	// sent as to_uid and type as cid.
    	String url= ApiEndpoints.actActivityAddCommentUrl();
    	String[] keys=new String[]{"uid","act_id","content","to_uid","cid"};
    	String[] values=new String[]{uid,pageModel,pageSize,describe,type};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
        return responseStr;
    }

    @Override
    public String getStringByKeys(String uid, String pageModel, String pageSize) 
    		throws MCException {
    	
    	// pageModel is sent as cid and pageSize as act_id; the reply is returned decoded and
    	// unparsed.
    	String url= ApiEndpoints.actActivityDelCommentUrl();
    	String[] keys=new String[]{"uid","cid","act_id"};
    	String[] values=new String[]{uid,pageModel,pageSize};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
        return responseStr;
    }

    @Override
    public List<ActionInfo> getActionInfoListByRange(String uid, String map,
                                                     String business, String lastoneTime) throws MCException {
    	
    	// Keys and values pair by index: map is the business_id, business is the lastone_time
    	// cursor and lastoneTime is the number of items. This shift is why the first-page test
    	// below checks business.
    	String url= ApiEndpoints.actOngoingListUrl();
    	String[] keys=new String[]{"uid","business_id","lastone_time","number"};
    	String[] values=new String[]{uid,map,business,lastoneTime};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionInfo> informations = new ArrayList<ActionInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
    		informations=parseActions(responseStr);
    		
    		if(responseStr != null) {
    			
    			// An empty lastone_time marks the first page. Only that page is cached, keyed by
    			// the business id passed as map, which getActionInfoListByName reads back.
    			if(responseStr.length() > 0 && TextUtils.isEmpty(business)){
    				cache.setCacheTime(uid, "MERCHANTACTIONLISTGOING", map, responseStr);
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionInfo> getActionInfoListByName(String uid, String map) throws MCException {
    	
        return parseActions(cache.getCachedString(uid, "MERCHANTACTIONLISTGOING", map));
    }

    @Override
    public List<ActionInfo> getActionInfoListByQuad(String uid, String map,
                                                    String business, String lastoneTime) throws MCException {
    	
    	// Same paging and caching as getActionInfoListByRange against the actCompletedListUrl
    	// endpoint; the first page is stored under MERCHANTACTIONLISTFINISHED / map for
    	// getActionInfoListByLabel.
    	String url= ApiEndpoints.actCompletedListUrl();
    	String[] keys=new String[]{"uid","business_id","lastone_time","number"};
    	String[] values=new String[]{uid,map,business,lastoneTime};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionInfo> informations = new ArrayList<ActionInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
    		informations=parseActions(responseStr);
    		
    		if(responseStr != null) {
    			
    			if(responseStr.length() > 0 && TextUtils.isEmpty(business)){
    				cache.setCacheTime(uid, "MERCHANTACTIONLISTFINISHED", map, responseStr);
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionInfo> getActionInfoListByLabel(String uid, String map) throws MCException {
    	
        return parseActions(cache.getCachedString(uid, "MERCHANTACTIONLISTFINISHED", map));
    }

    @Override
    public List<ActionDiscuss> getDiscussListFilter(String uid, String map,
                                                    String business, String lastoneTime) throws MCException {
    	
    	// Here map is the act_id. When business, the lastone_time cursor, is empty, a non-empty
    	// first page is stored under ACTION_DISCUSS_LIST / map for getDiscussListByName.
    	String url= ApiEndpoints.actCommentListUrl();
    	String[] keys=new String[]{"uid","act_id","lastone_time","number"};
    	String[] values=new String[]{uid,map,business,lastoneTime};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionDiscuss> informations = new ArrayList<ActionDiscuss>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			informations=parseDiscussList(responseStr);
			
			if(responseStr != null) {
				
				if(responseStr.length() > 0 && TextUtils.isEmpty(business)){
					cache.setCacheTime(uid, "ACTION_DISCUSS_LIST", map, responseStr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionDiscuss> getDiscussListByName(String uid, String map) throws MCException {
    	
        return parseDiscussList(cache.getCachedString(uid, "ACTION_DISCUSS_LIST", map));
    }
    
    /**
     * Used by the comment fetches, their cache readers and parseActionInfo. Empty text gives an
     * empty list and malformed JSON gives MCException(4).
     */
    private List<ActionDiscuss> parseDiscussList(String responseStr) throws MCException {
    	
    	List<ActionDiscuss> discussList=new ArrayList<ActionDiscuss>();
    	
    	if(TextUtils.isEmpty(responseStr)) return discussList;
    	
		try {
			JSONArray listn=new JSONArray(responseStr);
			
			if(listn != null) {
				for(int i=0; i<listn.length(); i++) {
					
					JSONObject objt=listn.getJSONObject(i);
					
					ActionDiscuss info=parseDiscuss(objt);
					
					discussList.add(info);
				}
				
				return discussList;
			}
			
		} catch (JSONException e) {
			throw new MCException(4);
		}
    	
    	return discussList;
    }
	
	/**
	 * Function:解析活动评论节点
	 * @param jobt
	 * @return
	 * @throws MCException
	 */
	private ActionDiscuss parseDiscuss(JSONObject jobt) throws MCException {
		
		// is_auth and level are the two numeric fields and pass through NumberUtils.parseIntSafe;
		// all other fields are copied as text.
		ActionDiscuss discuss=new ActionDiscuss();
		
		try {
			discuss.setDiscussId(jobt.optString("id"));
			discuss.setUserName(jobt.optString("uid"));
			discuss.setAvatar(jobt.optString("nickname"));
			discuss.setCreateTime(jobt.optString("avatar"));
			discuss.setToUid(jobt.optString("to_uid"));
			discuss.setNickname(jobt.optString("to_nickname"));
			discuss.setImageUrl(jobt.optString("content"));
			discuss.setReplyTo(jobt.optString("act_id"));
			discuss.setReason(jobt.optString("create_time"));
			discuss.setLikeCount(NumberUtils.parseIntSafe(jobt.optString("is_auth")));
			discuss.setReplyCount(NumberUtils.parseIntSafe(jobt.optString("level")));
			discuss.setRemark(jobt.optString("act_title"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return discuss;
	}

    @Override
    public List<ActionLive> getLiveList(String uid, String map, String business,
                                        String lastoneTime) throws MCException {
    	
    	// Same paging as getDiscussListFilter; the first page is cached under ACTION_LIVE_LIST /
    	// map for getLiveListByName.
    	String url= ApiEndpoints.actLiveListUrl();
    	String[] keys=new String[]{"uid","act_id","lastone_time","number"};
    	String[] values=new String[]{uid,map,business,lastoneTime};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionLive> informations = new ArrayList<ActionLive>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			informations=parseLives(responseStr);
			
			if(responseStr != null) {
				
				if(responseStr.length() > 0 && TextUtils.isEmpty(business)){
					cache.setCacheTime(uid, "ACTION_LIVE_LIST", map, responseStr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionLive> getLiveListByName(String uid, String map) throws MCException {
    	
        return parseLives(cache.getCachedString(uid, "ACTION_LIVE_LIST", map));
    }

    @Override
    public String requestSignFull(String uid, String name, String room,
                                  String map, String business, String pageSize, String filePath) throws MCException {
    	
    	String url="";
    	String responseStr="";
    	
    	// Uploads filePath through ImageUploadUtil with the flag true, and sends name, room, map,
    	// business and pageSize as type, lat, lng, act_id and shoot_time. The reply is returned
    	// without urlDecode.
    	url=ApiEndpoints.actUploadLiveUrl();
		String[] keys=new String[]{"uid","type","lat","lng","act_id","shoot_time"};
		
		String[] values=new String[]{uid,name,room,map,business,pageSize};
		
		responseStr=ImageUploadUtil.uploadImage(url, filePath, true, keys, values);
    	
        return responseStr;
    }

    @Override
    public List<ActionPartInfo> getActionPartListPaged(String uid, String map,
                                                       String business, String pageSize) throws MCException {
    	
    	// Shares the participant endpoint with getPersonList, but parses each item into
    	// ActionPartInfo through parsePart and caches nothing.
    	String url= ApiEndpoints.actParticipantUrl();
    	String[] keys=new String[]{"uid","act_id","lastone_time","number"};
    	String[] values=new String[]{uid,map,business,pageSize};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionPartInfo> informations = new ArrayList<ActionPartInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			informations=parsePartList(responseStr);
		} catch (JSONException e) {
			// A non-JSON reply leaves the empty list created above.
			e.printStackTrace();
		}
    	
        return informations;
    }
    
    /**
     * Shared by getActionPartListPaged, getActionNumberInfo, getActionPartList and
     * getActionPartListByKey. Empty text gives an empty list and malformed JSON gives
     * MCException(4).
     */
    private List<ActionPartInfo> parsePartList(String responseStr) throws MCException {
    	
    	List<ActionPartInfo> actions=new ArrayList<ActionPartInfo>();
    	
    	if(TextUtils.isEmpty(responseStr)) {
    		return actions;
    	}
    	
		try {
			JSONArray listn=new JSONArray(responseStr);
			
			if(listn != null) {
				for(int i=0; i<listn.length(); i++) {
					
					JSONObject objt=listn.getJSONObject(i);
					
					ActionPartInfo action=parsePart(objt);
					
					actions.add(action);
				}
				
				return actions;
			}
			
		} catch (JSONException e) {
			throw new MCException(4);
		}
    	
    	return actions;
    }
	
	/**
	 * Function:解析活动参与者json节点
	 * @param jobt
	 * @return
	 * @throws MCException
	 */
	private ActionPartInfo parsePart(JSONObject jobt) throws MCException {
		
		// sex, age, is_pass, beans, bean_type and flag are read as numbers through parseIntSafe. A
		// throwing setter stops the remaining fields, and the partly filled object is returned.
		ActionPartInfo info=new ActionPartInfo();
		
		try {
			
			info.setPartId(jobt.optString("id"));
			info.setPartName(jobt.optString("uid"));//使用UID
			info.setNickname(jobt.optString("nickname"));
			info.setAvatar(jobt.optString("avatar"));//头像URL
			info.setSign(jobt.optString("create_time"));//报名时间
			info.setLinkUrl(jobt.optString("hx_id"));
			info.setGender(NumberUtils.parseIntSafe(jobt.optString("sex")));
			info.setAge(NumberUtils.parseIntSafe(jobt.optString("age")));

			info.setDistance(jobt.optString("distance"));
			info.setTitle(jobt.optString("birthday"));//生日
			info.setContent(jobt.optString("phone"));
			info.setPassStatus(NumberUtils.parseIntSafe(jobt.optString("is_pass")));
			
			info.setPrice(NumberUtils.parseIntSafe(jobt.optString("beans")));
			info.setStatus(NumberUtils.parseIntSafe(jobt.optString("bean_type")));
			info.setActionId(jobt.optString("act_id"));
			info.setActionTitle(jobt.optString("act_title"));
			info.setFooter(jobt.optString("title"));
			info.setReason(jobt.optString("content"));

			info.setAppealStatus(NumberUtils.parseIntSafe(jobt.optString("flag")));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}

    @Override
    public List<Person> getPersonList(String uid, String map, String business,
                                      String lastoneTime) throws MCException {
    	
    	// Same request as getActionPartListPaged, but each item is parsed into a Person through
    	// parsePersonItem.
    	String url= ApiEndpoints.actParticipantUrl();
    	String[] keys=new String[]{"uid","act_id","lastone_time","number"};
    	String[] values=new String[]{uid,map,business,lastoneTime};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<Person> informations = new ArrayList<Person>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			informations=parsePersonList(responseStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }
    
    private List<Person> parsePersonList(String responseStr) throws MCException {
    	
    	List<Person> actions=new ArrayList<Person>();
    	
    	if(TextUtils.isEmpty(responseStr)) {
    		return actions;
    	}
    	
		try {
			JSONArray listn=new JSONArray(responseStr);
			
			if(listn != null) {
				for(int i=0; i<listn.length(); i++) {
					
					JSONObject objt=listn.getJSONObject(i);
					
					Person action=parsePersonItem(objt);
					
					actions.add(action);
				}
				
				return actions;
			}
			
		} catch (JSONException e) {
			throw new MCException(4);
		}
    	
    	return actions;
    }
	
	/**
	 * Function:解析活动参与用户json节点
	 * @param jobt
	 * @return
	 * @throws MCException
	 */
	private Person parsePersonItem(JSONObject jobt) throws MCException {
		
		// Reads more fields than parsePerson: sex, age and beans are read as numbers and the rest
		// as text.
		Person info=new Person();
		
		try {
			info.setUid(jobt.optString("uid"));
			info.setNickName(jobt.optString("nickname"));
			info.setAvatar(jobt.optString("avatar"));
			info.setHobby(jobt.optString("hx_id"));

			info.setSex(NumberUtils.parseIntSafe(jobt.optString("sex")));
			info.setAge(NumberUtils.parseIntSafe(jobt.optString("age")));
			info.setBirthDay(jobt.optString("birthday"));
			info.setExtraInfo(jobt.optString("phone"));

			info.setOnlineTime(NumberUtils.parseIntSafe(jobt.optString("beans")));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}

    @Override
    public ActionNumberInfo getActionNumberInfo(String uid, String map) throws MCException {
    	
    	// The reply carries the action's own fields at its top level and its participants in list;
    	// both go into one ActionNumberInfo.
    	String url= ApiEndpoints.actMembersUrl();
    	String[] keys=new String[]{"uid","act_id"};
    	String[] values=new String[]{uid,map};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	ActionNumberInfo info=new ActionNumberInfo();
    	
		List<ActionPartInfo> persons = new ArrayList<ActionPartInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
			
			// This inner try keeps a failing field from stopping the participant list below from
			// being parsed.
			try {
				
				info.setCode(jobt.optString("act_id"));
				info.setName(jobt.optString("act_title"));
				info.setTotalCount(NumberUtils.parseIntSafe(jobt.optString("act_type")));
				info.setFreeCount(NumberUtils.parseIntSafe(jobt.optString("cost_type")));
				info.setPaidCount(NumberUtils.parseIntSafe(jobt.optString("bean_type")));
				info.setMaxCount(NumberUtils.parseIntSafe(jobt.optString("beans")));
				info.setImageUrl(jobt.optString("begin_time"));
				info.setDescription(jobt.optString("end_time"));
				info.setUsedCount(NumberUtils.parseIntSafe(jobt.optString("obj_gender")));
				info.setStartDate(jobt.optString("business_id"));
				info.setEndDate(jobt.optString("business_name"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			
    		
    		persons=parsePartList(jobt.optString("list"));
    		
    		info.setPartList(persons);
    		
		} catch (JSONException e) {
			// If the reply is not JSON, the empty ActionNumberInfo is returned with no part list
			// set. A malformed list instead throws MCException(4) out of parsePartList.
			e.printStackTrace();
		}
    	
        return info;
    }

    @Override
    public List<ActionDiscuss> getDiscussListByAction(String uid, String pageModel,
                                                      String pageSize) throws MCException {
    	
    	// No act id is sent, and pageModel is the lastone_time cursor. An empty cursor marks the
    	// first page, which is cached under ACTION_DYNAMIC_DISCUSS_LIST / "0" for
    	// getActionDiscussList.
    	String url= ApiEndpoints.actNoticeCommentUrl();
    	String[] keys=new String[]{"uid","lastone_time","number"};
    	String[] values=new String[]{uid,pageModel,pageSize};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionDiscuss> informations = new ArrayList<ActionDiscuss>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			informations=parseDiscussList(responseStr);
			
			if(responseStr != null) {
				
				if(responseStr.length() > 0 && TextUtils.isEmpty(pageModel)){
					cache.setCacheTime(uid, "ACTION_DYNAMIC_DISCUSS_LIST", "0", responseStr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionDiscuss> getActionDiscussList(String uid) throws MCException {
    	
        return parseDiscussList(cache.getCachedString(uid, "ACTION_DYNAMIC_DISCUSS_LIST", "0"));
    }

    @Override
    public List<ActionPartInfo> getActionPartList(String uid, String map,
                                                  String business) throws MCException {
    	
    	// map and business are the lastone_time cursor and the count; nothing is cached.
    	String url= ApiEndpoints.actNoticePartUrl();
    	String[] keys=new String[]{"uid","lastone_time","number"};
    	String[] values=new String[]{uid,map,business};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	List<ActionPartInfo> persons = new ArrayList<ActionPartInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
			
			persons=parsePartList(jobt.optString("list"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return persons;
    }

    @Override
    public List<ActionPartInfo> getActionPartListByKey(String uid, String map,
                                                       String business) throws MCException {
    	
    	// Same request shape as getActionPartList, sent to the actNoticeComplaintUrl endpoint, and
    	// also uncached.
    	String url= ApiEndpoints.actNoticeComplaintUrl();
    	String[] keys=new String[]{"uid","lastone_time","number"};
    	String[] values=new String[]{uid,map,business};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	List<ActionPartInfo> persons = new ArrayList<ActionPartInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
			
			persons=parsePartList(jobt.optString("list"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return persons;
    }

    @Override
    public String getDetailString(String uid, String map, String business,
                                  String pageSize, String text) throws MCException {
    	
    	// Sends map, business, pageSize and text as to_uid, act_id, title and content, and returns
    	// the decoded reply.
    	String url= ApiEndpoints.actComplaintAddUrl();
    	String[] keys=new String[]{"uid","to_uid","act_id","title","content"};
    	String[] values=new String[]{uid,map,business,pageSize,text};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	return responseStr;
    }

    @Override
    public List<ActionInfo> getActionInfoListByTriple(String uid, String map,
                                                      String business) throws MCException {
    	
    	// map is the lastone_time cursor and business the count. An empty cursor caches the first
    	// page under USER_ACTION_LIST / "2", which getActionInfoListByCode reads back.
    	String url= ApiEndpoints.actUserLaunchUrl();
    	String[] keys=new String[]{"uid","lastone_time","number"};
    	String[] values=new String[]{uid,map,business};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionInfo> informations = new ArrayList<ActionInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
    		informations=parseActions(responseStr);
    		
    		if(responseStr != null) {
    			
    			if(responseStr.length() > 0 && TextUtils.isEmpty(map)){
    				cache.setCacheTime(uid, "USER_ACTION_LIST", "2", responseStr);
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionInfo> getActionInfoListByCode(String uid) throws MCException {
    	
        return parseActions(cache.getCachedString(uid, "USER_ACTION_LIST", "2"));
    }

    @Override
    public List<ActionInfo> getActionInfoListFilter(String uid, String map,
                                                    String business) throws MCException {
    	
    	// Same shape as getActionInfoListByTriple, with sub-key "3", read back by
    	// getActionInfoList.
    	String url= ApiEndpoints.actUserPartUrl();
    	String[] keys=new String[]{"uid","lastone_time","number"};
    	String[] values=new String[]{uid,map,business};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionInfo> informations = new ArrayList<ActionInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
    		informations=parseActions(responseStr);
    		
    		if(responseStr != null) {
    			
    			if(responseStr.length() > 0 && TextUtils.isEmpty(map)){
    				cache.setCacheTime(uid, "USER_ACTION_LIST", "3", responseStr);
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionInfo> getActionInfoList(String uid) throws MCException {
    	
        return parseActions(cache.getCachedString(uid, "USER_ACTION_LIST", "3"));
    }

    @Override
    public List<ActionInfo> getActionInfoListSorted(String uid, String map,
                                                    String business) throws MCException {
    	
    	// Same shape again, with sub-key "4", read back by getActionInfoListByType.
    	String url= ApiEndpoints.actUserSignUrl();
    	String[] keys=new String[]{"uid","lastone_time","number"};
    	String[] values=new String[]{uid,map,business};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionInfo> informations = new ArrayList<ActionInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
    		informations=parseActions(responseStr);
    		
    		if(responseStr != null) {
    			
    			if(responseStr.length() > 0 && TextUtils.isEmpty(map)){
    				cache.setCacheTime(uid, "USER_ACTION_LIST", "4", responseStr);
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionInfo> getActionInfoListByType(String uid) throws MCException {
    	
        return parseActions(cache.getCachedString(uid, "USER_ACTION_LIST", "4"));
    }

    @Override
    public List<ActionInfo> getActionInfoListPaged(String uid, String map,
                                                   String business) throws MCException {
    	
    	// Same shape again, with sub-key "5", read back by getActionInfoListByOwner.
    	String url= ApiEndpoints.actUserFavoriteUrl();
    	String[] keys=new String[]{"uid","lastone_time","number"};
    	String[] values=new String[]{uid,map,business};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
		List<ActionInfo> informations = new ArrayList<ActionInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
    		informations=parseActions(responseStr);
    		
    		if(responseStr != null) {
    			
    			if(responseStr.length() > 0 && TextUtils.isEmpty(map)){
    				cache.setCacheTime(uid, "USER_ACTION_LIST", "5", responseStr);
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        return informations;
    }

    @Override
    public List<ActionInfo> getActionInfoListByOwner(String uid) throws MCException {
    	
        return parseActions(cache.getCachedString(uid, "USER_ACTION_LIST", "5"));
    }

    /**
     * Empty text gives an empty list and malformed JSON, including a non-object element, gives
     * MCException(4).
     */
    private List<FlashDateInfo> parseFlashDates(String responseStr) throws MCException {
		
    	List<FlashDateInfo> flashDateInfos=new ArrayList<FlashDateInfo>();
    	
    	if(TextUtils.isEmpty(responseStr)) return flashDateInfos;
    	
		try {
			JSONArray listn=new JSONArray(responseStr);
			
			if(listn != null) {
				for(int i=0; i<listn.length(); i++) {
					
					JSONObject objt=listn.getJSONObject(i);
					
					FlashDateInfo info=parseFlashDate(objt);
					
					flashDateInfos.add(info);
				}
				
				return flashDateInfos;
			}
			
		} catch (JSONException e) {
			throw new MCException(4);
		}
    	
    	return flashDateInfos;
	}
	
	/**
	 * Function:解析闪约json节点
	 * @param jobt
	 * @return
	 * @throws MCException
	 */
	private FlashDateInfo parseFlashDate(JSONObject jobt) throws MCException {
		
		// sex, beans and class_one are read as numbers through parseIntSafe; the other fields are
		// copied as text.
		FlashDateInfo information = new FlashDateInfo();
		
		try {
			
			information.setId(jobt.optString("id"));
			information.setTitle(jobt.optString("act_id"));
			information.setSubtitle(jobt.optString("act_title"));
			information.setImageUrl(jobt.optString("uid"));
			information.setLinkUrl(jobt.optString("avatar"));
			information.setContent(jobt.optString("nickname"));
			information.setCount(NumberUtils.parseIntSafe(jobt.optString("sex")));
			information.setStartTime(jobt.optString("location"));
			information.setWidth(NumberUtils.parseIntSafe(jobt.optString("beans")));

			information.setHeight(NumberUtils.parseIntSafe(jobt.optString("class_one")));
			information.setEndTime(jobt.optString("cate_icon"));
			information.setExtra(jobt.optString("send_time"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return information;
	}

    @Override
    public List<FlashDateInfo> getFlashDatesSimple(String uid, String type,
                                                   String lon, String lat, String sex, String num)
            throws MCException {
    	
    	// num fills lastone_time, so an empty num marks the first page. That page is stored with
    	// putCache under ACTIONGANGGING, keyed by sex and lat.
    	String url= ApiEndpoints.gangingListLowerUrl();
    	String[] keys=new String[]{"uid","lat","lng","area_type","sex","lastone_time"};
    	String[] values=new String[]{uid,type,lon,lat,sex,num};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	List<FlashDateInfo> information = new ArrayList<FlashDateInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			information=parseFlashDates(responseStr);
			
			if(responseStr != null) {
				
				if(responseStr.length() > 0 && TextUtils.isEmpty(num)){
					cache.putCache(uid, "ACTIONGANGGING", sex, lat, responseStr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return information;
    }

    @Override
    public FlashDateInfo getFlashDate(String uid, String lon, String lat)
            throws MCException {
    	
    	// The whole reply object is parsed as one FlashDateInfo. A non-JSON reply returns an empty
    	// FlashDateInfo rather than null.
    	String url= ApiEndpoints.gangingAddLowerUrl();
    	String[] keys=new String[]{"uid","lat","lng"};
    	String[] values=new String[]{uid,lon,lat};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	FlashDateInfo information = new FlashDateInfo();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
			information=parseFlashDate(jobt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return information;
    }

    @Override
    public List<FlashDateInfo> getFlashDates(String uid, String type, String lon,
                                             String lat, String subgroupId, int count, int number)
            throws MCException {
    	
    	// count fills start and number fills number, as decimal strings. start 0 is the first
    	// page, stored with putCache under ACTIONRANKING and keyed by lat and subgroupId.
    	String url= ApiEndpoints.actActivityRankUrl();
    	String[] keys=new String[]{"uid","lat","lng","sex","act_type","start","number"};
    	String[] values=new String[]{uid,type,lon,lat,subgroupId,count+"",number+""};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	List<FlashDateInfo> information = new ArrayList<FlashDateInfo>();
    	
    	try {
			JSONObject jobt=new JSONObject(responseStr);
    		
    		responseStr=jobt.optString("list");
    		
			information=parseFlashDates(responseStr);
			
			if(responseStr != null) {
				
				if(responseStr.length() > 0 && 0 == count){
					cache.putCache(uid, "ACTIONRANKING", lat, subgroupId, responseStr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return information;
    }

    @Override
    public String getLabelString(String uid, String getPath, String time,
                                 String token) throws MCException {
    	
    	// Same keys as getEncodedString, sent to the actEnrollPassCopyUrl endpoint; the decoded
    	// reply is returned unparsed.
    	String url= ApiEndpoints.actEnrollPassCopyUrl();
    	String[] keys=new String[]{"uid","act_id","to_uid","part_id"};
    	String[] values=new String[]{uid,getPath,time,token};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	return responseStr;
    }

    @Override
    public String getQueryString(String uid, String listKey) throws MCException {
    	
    	// listKey is sent as cid; the decoded reply is returned unparsed.
    	String url= ApiEndpoints.actComplaintAgreeUrl();
    	String[] keys=new String[]{"uid","cid"};
    	String[] values=new String[]{uid,listKey};
    	
    	String responseStr=HttpUtil.postWithArrays(url, keys, values, true);
    	
    	responseStr=HttpUtil.urlDecode(responseStr);
    	
    	return responseStr;
    }
}
