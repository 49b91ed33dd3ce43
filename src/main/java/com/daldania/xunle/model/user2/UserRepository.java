/*
 * Declares user lookups that return UserInfo for a uid, a code and a version code, a token fetch,
 * and a String-to-String config map that is either loaded remotely or read locally; only
 * readLocalConfig declares no MCException.
 */
package com.daldania.xunle.model.user2;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;
import java.util.Map;

public interface UserRepository {
	void addListener(ListCacheStore callback);

	UserInfo fetchUser(String uid, String code, int versionCode) throws MCException;

	UserInfo queryUser(String uid, String code, int versionCode) throws MCException;

	String fetchToken(String uid) throws MCException;

	Map<String, String> loadConfig(String uid) throws MCException;

	Map<String, String> readLocalConfig(String uid);
}
