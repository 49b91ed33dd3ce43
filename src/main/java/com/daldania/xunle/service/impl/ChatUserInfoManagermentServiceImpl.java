/*
 * Tracks chat message keys with the time each was added, mirrored in the preference dictionary
 * "chat_msg_data" so they survive a restart. startService loads stored keys, drops entries older
 * than a week or with unparsable timestamps, writes the pruned dictionary back and registers the
 * service. addMessageKey adds a key in memory and persists it, while existsMsgKey checks memory
 * only.
 */
package com.daldania.xunle.service.impl;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.mobile.android.preference.DictionaryUtils;
import com.belrevex.mobile.core.config.api.IPreferenceManager;
import com.belrevex.mobile.core.log.api.Trace;
import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.belrevex.mobile.core.util.StringUtils;
import com.daldania.xunle.IXunleAppContext;
import com.daldania.xunle.service.IChatUserInfoManagementService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatUserInfoManagermentServiceImpl extends AbstractModule<IXunleAppContext> implements IChatUserInfoManagementService{
	
	private static final Trace log = Trace.register(ChatUserInfoManagermentServiceImpl.class);

	private static final String MSG_PREF_KEY = "chat_msg_data";
	
	/**
	 * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int before widening to
	 * long.
	 */
	private static final long MIS_IN_WEEK = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Holds the keys that were under a week old at load time plus any added since; nothing prunes
	 * it while the service runs.
	 */
	private Map<String,Long> msgKeys = new ConcurrentHashMap<String, Long>();
	
	@Override
	protected void initServiceDependency() {
		addRequiredService(IPreferenceManager.class);
	}

	@Override
	protected void startService() {
		// A missing preference is created empty, so addMessageKey later finds a dictionary to
		// clone.
		if (context.getService(IPreferenceManager.class).hasPreference(MSG_PREF_KEY)) {
			loadMsgKeyData(context.getService(IPreferenceManager.class).getPreference(MSG_PREF_KEY));
		} else {
			context.getService(IPreferenceManager.class).newPreference(MSG_PREF_KEY, new Hashtable<String, String>());
		}
		context.registerService(IChatUserInfoManagementService.class, this);
	}

	/**
	 * 加载消息键数据
	 */
	private void loadMsgKeyData(Dictionary<String, String> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		
		// Entries are removed from a clone so that the dictionary being enumerated is left
		// unchanged.
		Dictionary<String, String> cleanUpdate = DictionaryUtils.clone(data);
		
		for (Enumeration<String> enu = data.keys(); enu.hasMoreElements();) {
			String key = enu.nextElement();
			String timestamp = data.get(key);
			Long timeStamp = null;
			try {
				timeStamp = Long.valueOf(timestamp);
			} catch (Exception ex) {}
			// Example: a key stored eight days ago gives a difference above 604,800,000 and is
			// removed; a timestamp in the future gives a negative difference and is kept.
			if (timeStamp != null && System.currentTimeMillis() - timeStamp <= MIS_IN_WEEK) {
				msgKeys.put(key, timeStamp);
			} else {
				cleanUpdate.remove(key);
			}
		}
		
		AppUtils.getService(IPreferenceManager.class).putPreference(MSG_PREF_KEY, cleanUpdate);
	}

	@Override
	protected void stopService() {
		context.unregisterService(IChatUserInfoManagementService.class, this);
	}

	@Override
	public void addMessageKey(String key) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("Add chat user info:%s ", key));
		}

		// Blank keys and keys already present are ignored, so a repeated key keeps its first
		// timestamp and causes no write.
		if (StringUtils.isBlank(key) || msgKeys.containsKey(key)) {
			return ;
		}

		this.msgKeys.put(key, System.currentTimeMillis());

		// The stored dictionary is cloned, given the new key and put back, so each new key
		// rewrites the whole preference.
		Dictionary<String, String> msgKeyData = DictionaryUtils.clone(AppUtils.getService(IPreferenceManager.class).getPreference(MSG_PREF_KEY));
		msgKeyData.put(key, msgKeys.get(key).toString());
		AppUtils.getService(IPreferenceManager.class).putPreference(MSG_PREF_KEY, msgKeyData);
	}

	@Override
	public boolean existsMsgKey(String key) {
		return StringUtils.isBlank(key) ? false : msgKeys.containsKey(key);
 	}
	
}
