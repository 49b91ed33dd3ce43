/*
 * Holds app-wide system state. refreshSystem and reloadSystem query the UserRepository with the
 * installed package's version name and code and keep the result in currentState, which
 * getCurrentState returns, but only refreshSystem also sends the server time to SecurityUtil.
 * Config maps come from the repository through getSystemInfo or getSystemDetail. The busy flag is
 * only stored and is set by callers, and clearCache empties the same cache the constructor
 * registers as a repository listener.
 */
package com.daldania.xunle.mediator;

import android.content.Context;
import android.content.pm.PackageManager;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.user2.UserInfo;
import com.daldania.xunle.model.user2.UserRepository;
import com.daldania.xunle.util.SecurityUtil;

import java.util.Map;

public class SystemMediator {
	private static final String logTag = "SystemMediator";
	private UserRepository systemService;
	private UserInfo currentState;
	private boolean busy = false;
	private ListCacheStore cache;

	public SystemMediator(UserRepository systemService, ListCacheStore cache) {
		this.systemService = systemService;
		this.cache = cache;
		this.systemService.addListener(this.cache);
	}

	/**
	 * currentState becomes whatever fetchUser returns, including null. If the call throws, the
	 * previous state is kept. A positive system time is passed on as the server time, while
	 * zero, negative or null state leaves the server time as it was.
	 */
	public void refreshSystem(String address, Context context) throws MCException {
		currentState = systemService.fetchUser(address, getVersionName(context), getVersionCode(context));
		if(currentState != null && currentState.getSystemTime() > 0){
			SecurityUtil.setServerTime(currentState.getSystemTime());
		}
	}

	public void reloadSystem(String address, Context context) throws MCException {
		// Unlike refreshSystem, this never updates the server time. If the query throws,
		// currentState keeps its previous value.
		currentState = systemService.queryUser(address, getVersionName(context), getVersionCode(context));
	}

	public Map<String, String> getSystemInfo(String key) throws MCException {
		Map<String, String> ret = systemService.loadConfig(key);

		return ret;
	}

	public Map<String, String> getSystemDetail(String key) {
		return systemService.readLocalConfig(key);
	}

	public UserInfo getCurrentState() {
		return this.currentState;
	}

	public boolean getBusy() {
		return this.busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * 获取当前手机内程序的版本号
	 * 
	 * @param context
	 * @return
	 */
	public int getVersionCode(Context context) {
		// 版本号
		int versionCode = -1;
		try {
			//程序包名
			String pkname = "com.daldania.xunle";
			
			// The package name is fixed, so this reads that package's version whatever the
			// context's own package is. If the package is not found, the error is logged and -1 is
			// returned.
			versionCode = context.getPackageManager().getPackageInfo(pkname, 0).versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logError(logTag, e.getMessage());
		}
		return versionCode;
	}

	/**
	 * 获取当前手机内程序的版本号
	 * 
	 * @param context
	 * @return
	 */
	public String getVersionName(Context context) {
		// 版本号
		String versionName = "";
		try {
			//程序包名
			String pkname = "com.daldania.xunle";
			
			// If the package is not found, the error is logged and the empty default is returned,
			// so the repository calls above receive an empty version name.
			versionName = context.getPackageManager().getPackageInfo(pkname, 0).versionName;
			
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logError(logTag, e.getMessage());
		}
		return versionName;
	}

	public void clearCache() {
		// Clears the store that the repository also reports to as a listener.
		this.cache.clearCache();

	}

}
