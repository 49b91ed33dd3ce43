/*
 * Builds a timestamped JPEG path in the image directory; generatePath must run before getPath,
 * which otherwise returns null.
 */
package com.daldania.xunle.util.media;

import com.daldania.xunle.util.PathUtil;

/**
 * 拍照功能
 */
public class ImagePathHolder {
	private static String path;

	private static String getFileNameFormCurrentTime() {
		return PathUtil.getImageDir()
				+ String.format("img_%d.jpg", System.currentTimeMillis());
	}

	public static void generatePath() {
		path = getFileNameFormCurrentTime();
	}

	public static String getPath() {
		return path;
	}
}
