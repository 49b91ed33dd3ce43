/*
 * Builds API objects on demand and keeps them in a map by string key. getRest returns the stored
 * instance for a key and creates it through createRest on first use, so each key maps to one
 * shared instance per RestManager. Callers must cast the Object result to the type createRest
 * pairs with that key.
 */
package com.daldania.xunle.mediator;

import android.content.Context;
import android.util.Log;

import com.daldania.xunle.account.AccountServiceImpl;
import com.daldania.xunle.account.ActionServiceImpl;
import com.daldania.xunle.account.AuthApi;
import com.daldania.xunle.account.ChatMessageApi;
import com.daldania.xunle.account.FindVideoApi;
import com.daldania.xunle.account.FriendRingManager;
import com.daldania.xunle.account.GroupRemoteRepository;
import com.daldania.xunle.account.MessageBoxApi;
import com.daldania.xunle.account.NearbyApi;
import com.daldania.xunle.account.PublishApi;
import com.daldania.xunle.account.RewardService;
import com.daldania.xunle.account.SocialRepository;
import com.daldania.xunle.account.SystemInfoApi;

import java.util.HashMap;
import java.util.Map;

public class RestManager {
	public static final String friendRingRestKey = "FriendRingRest";
	public static final String messageRestKey = "MessageRest";
	public static final String authRestKey = "AuthRest";
	public static final String dynamicRestKey = "DaynamicRest";
	public static final String findVideoRestKey = "FindVideoRest";
	public static final String friendRestKey = "FriendRest";
	public static final String nearByRestKey = "NearByRest";
	public static final String systemRestKey = "SystemRest";
	public static final String transactionRestKey = "TransactionRest";
	public static final String userRestKey = "UserRest";
	public static final String reportRestKey = "ReportRest";
	public static final String groupRestKey = "GroupRest";
	public static final String actionRestKey = "ActionRest";
	
	public String logTag = "RestManager";
	/**
	 * Keyed by the constants above. getRest adds entries here and nothing removes them.
	 */
	Map<String, Object> restCache = new HashMap<String, Object>();
	private Context context;
	
	public RestManager(Context context){
		this.context = context;
	}

	public Object getRest(String restKey) {
		Object re = restCache.get(restKey);
		// An unknown key makes createRest log and return null. The null is stored, and because it
		// reads back as null, every later call for that key tries again and logs again.
		if (re == null) {
			re = createRest(restKey);
			restCache.put(restKey, re);
		}
		return re;
	}

	/**
	 * Matching compares exact strings in order, so a key resolves only if it equals a constant's
	 * value character for character; for example, dynamicRestKey is "DaynamicRest". A null restKey
	 * throws NullPointerException at the first equals call.
	 */
	private Object createRest(String restKey) {
		Object re = null;
		if (restKey.equals(friendRingRestKey)) {
			re = new FriendRingManager();
		} else if (restKey.equals(messageRestKey)) {
			re = new MessageBoxApi();
		} else if (restKey.equals(authRestKey)) {
			re = new AuthApi();
		} else if (restKey.equals(dynamicRestKey)) {
			re = new PublishApi();
		} else if (restKey.equals(findVideoRestKey)) {
			re = new FindVideoApi();
		} else if (restKey.equals(friendRestKey)) {
			re = new SocialRepository();
		} else if (restKey.equals(nearByRestKey)) {
			re = new NearbyApi();
		} else if (restKey.equals(systemRestKey)) {
			re = new SystemInfoApi();
		} else if (restKey.equals(transactionRestKey)) {
			re = new RewardService();
		} else if (restKey.equals(userRestKey)) {
			re = new AccountServiceImpl();
		} else if (restKey.equals(reportRestKey)) {
			re = new ChatMessageApi();
		} else if (restKey.equals(groupRestKey)) { 
			re = new GroupRemoteRepository();
		} else if (restKey.equals(actionRestKey)) {
			re = new ActionServiceImpl();
		}else {
			Log.e(logTag, "cann't initMediator" + restKey);
		}
		return re;
	}

}
