/*
 * Grabs a frame thumbnail of the given kind from a video file, then scales and crops it to width
 * by height, recycling the intermediate bitmap.
 */
package com.daldania.xunle.util.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * 视频缩略图
 */
public class VideoThumbnails {
	public static Bitmap extractVideoThumbnail(String filePath, int width,
			int height, int mode) {
		Bitmap sourceBmp = ThumbnailUtils.createVideoThumbnail(filePath, mode);
		Bitmap ret = ThumbnailUtils.extractThumbnail(sourceBmp, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return ret;
	}
}
