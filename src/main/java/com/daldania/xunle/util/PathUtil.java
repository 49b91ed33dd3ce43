/*
 * Every getter goes through dir, which joins the external storage root, the prefix and a
 * subfolder, then runs mkdirs when the folder is absent, so each call can touch storage.
 */
package com.daldania.xunle.util;

import android.os.Environment;

import com.daldania.xunle.core.api.ApiEndpoints;

import java.io.File;

/**
 * App folders on external storage, under ApiEndpoints.xunlePathPrefix. Each getter returns a path
 * ending in "/" and creates the folder when it is missing.
 */
public class PathUtil {

	private static String dir(String sub) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ ApiEndpoints.xunlePathPrefix + sub;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	public static String getRootDirectory() {
		return dir("");
	}

	/**
	 * getAppRootPath, getBasePath and getCacheDirPath all return the root folder itself, not
	 * subfolders.
	 */
	public static String getAppRootPath() {
		return getRootDirectory();
	}

	public static String getBasePath() {
		return getRootDirectory();
	}

	public static String getCacheDirPath() {
		return getRootDirectory();
	}

	public static String getImageDirectory() {
		return dir("image/");
	}

	public static String getTempDirectory() {
		return dir("temp/");
	}

	public static String getLogDirectory() {
		return dir("log/");
	}

	public static String getMediaDirectory() {
		return dir("media/");
	}

	public static String getAudioDir() {
		return dir("audio/");
	}

	/**
	 * Despite the similar names, getImageDir uses "photo/" while getImageDirectory uses "image/",
	 * so they are two separate folders.
	 */
	public static String getImageDir() {
		return dir("photo/");
	}

	public static String getSavePath() {
		return dir("save/");
	}

	public static String getVideoDirectory() {
		return dir("video/");
	}
}
