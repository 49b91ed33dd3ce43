/*
 * Static helpers that turn images from resources, byte arrays, streams and files into bitmaps,
 * shrink large files while decoding, rotate them to match their EXIF orientation, compress them to
 * JPEG bytes, grab frames from video, and size a layout from a dimension string. The file loaders
 * decode twice on one file descriptor: first for bounds only, to choose inSampleSize with one of
 * three calculators, then for pixels. rotateByExif or loadScaledRotated then reorients the result,
 * recycling the unrotated bitmap when a new one is made. Compressing with reclaim, rotating and
 * thumbnail extraction all recycle the bitmap they are given, so callers must drop their
 * reference. getBracedSize and getSizeString write "{w,h}" and "wxh" strings, and applyImageSize
 * reads both forms. Most failures are printed and become null or a default rather than being
 * thrown.
 */
package com.daldania.xunle.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup.LayoutParams;

import com.belrevex.mobile.core.log.api.Trace;
import com.daldania.xunle.core.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * Pixel bound used when choosing a sample size for file decodes.
	 */
	private static final int DEFAULT_MAX_WIDTH = 640;
	private static final int DEFAULT_MAX_HEIGHT = 640;
	/**
	 * Long-side size and short-side floor, in dp, of the box chosen by applyImageSize.
	 */
	private static final int IMAGE_MAX_SIZE = 150;
	private static final int IMAGE_MIN_SIZE = 60;

	/**
	 * Used only by loadVideoThumbnail for a debug line.
	 */
	private static final Trace LOG = Trace.register(BitmapUtil.class);

	/**
	 * Encodes as JPEG at fixed quality 60. A null bitmap yields an empty array, not null.
	 */
	public static byte[] compressToBytes(Bitmap bitmap, boolean reclaim) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(CompressFormat.JPEG, 60, os);
			if (reclaim) {
				// After reclaim the caller's bitmap is recycled and must not be drawn or read
				// again.
				bitmap.recycle();
				System.gc();
			}
		}
		byte[] b = os.toByteArray();
		try {
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Same as compressToBytes but with a caller-chosen JPEG quality, which Bitmap.compress takes
	 * in the range 0 to 100.
	 */
	public static byte[] compressToBytesWithQuality(Bitmap bitmap, int quality,
			boolean reclaim) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(CompressFormat.JPEG, quality, os);
			if (reclaim) {
				bitmap.recycle();
				System.gc();
			}
		}
		byte[] b = os.toByteArray();
		try {
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	public static Bitmap loadBitmap(Context context, int resId) {
		return decodeResource(context, resId, Config.RGB_565);
	}

	public static BitmapDrawable loadBitmapDrawable(Context context, int resId,
			Config conf) {
		return new BitmapDrawable(decodeResource(context, resId, conf));
	}

	/**
	 * Decodes a raw resource stream at full size in the given config. The purgeable and shareable
	 * flags let older platforms drop and re-decode pixel memory, and newer ones ignore them.
	 */
	public static Bitmap decodeResource(Context context, int resId, Config conf) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = conf;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeStream(
				context.getResources().openRawResource(resId), null, options);
	}

	/**
	 * Writes into the caller's Options, forcing RGB_565 over any config the caller set, while
	 * keeping fields such as inSampleSize. A null array throws at data.length.
	 */
	public static Bitmap decodeBytesWithOptions(byte[] data, Options options) {
		options.inPreferredConfig = Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);

	}

	public static Bitmap decodeStream(InputStream is) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeStream(is, null, options);
	}

	/**
	 * Full-size RGB_565 decode, using 2 bytes per pixel with no alpha. Bytes that are not an image
	 * give null from BitmapFactory.
	 */
	public static Bitmap decodeBytes(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inPreferredConfig = Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		return BitmapFactory.decodeByteArray(data, 0, data.length, options);

	}

	/**
	 * Sampled decode with no orientation fix; loadScaledRotated and loadFileRotated add rotation.
	 */
	public static Bitmap loadFileBitmap(String path) {
		return loadScaledFile(path, DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);
	}

	/**
	 * Measures the sampled, EXIF-rotated decode, not the file's own pixel size, in the "{w,h}"
	 * form that applyImageSize parses.
	 */
	public static String getBracedSize(String path) {
		final Bitmap bm = loadScaledFile(path, DEFAULT_MAX_WIDTH,
				DEFAULT_MAX_HEIGHT);

		if (bm == null) {
			return null;
		}

		Bitmap rotatedResizedBitmap = rotateByExif(path, bm);

		if (rotatedResizedBitmap != null) {
			int w = rotatedResizedBitmap.getWidth();
			int h = rotatedResizedBitmap.getHeight();
			return String.format("{%d,%d}", w, h);
		} else {
			// Rotation failed, so a 100x100 default is reported.
			return String.format("{%d,%d}", 100, 100);
		}

	}

	/**
	 * Same measurement as getBracedSize, written as "wxh", for example "480x640" after a 90 degree
	 * rotation of a 640x480 decode.
	 */
	public static String getSizeString(String path) {
		final Bitmap bm = loadScaledFile(path, DEFAULT_MAX_WIDTH,
				DEFAULT_MAX_HEIGHT);

		if (bm == null) {
			return null;
		}

		Bitmap rotatedResizedBitmap = rotateByExif(path, bm);

		if (rotatedResizedBitmap != null) {
			int w = rotatedResizedBitmap.getWidth();
			int h = rotatedResizedBitmap.getHeight();
			return String.format("%dx%d", w, h);
		} else {
			return String.format("%dx%d", 100, 100);
		}

	}

	/**
	 * A null bitmap is reported as "100x100", matching the fallback of the size-string helpers.
	 */
	public static String describeSize(Bitmap bm) {
		int w, h;
		if (bm != null) {
			w = bm.getWidth();
			h = bm.getHeight();
		} else {
			w = 100;
			h = 100;
		}

		return String.format("%dx%d", w, h);
	}

	/**
	 * Decodes a file with a power-of-two sample size from calcInSampleSize. Returns null when the
	 * file cannot be opened or decoded.
	 */
	public static Bitmap loadSampledFile(String path) {
		Bitmap res = null;
		File src = new File(path);
		FileInputStream is = null;

		try {
			is = new FileInputStream(src);

			if (is == null)
				return res;

			BitmapFactory.Options options = new BitmapFactory.Options();

			// Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// 32 KB scratch buffer handed to the decoder instead of its own default.
			options.inTempStorage = new byte[32 * 1024];
			try {
				BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
				// If this pass throws, inSampleSize keeps its default, which the decoder treats as
				// 1, and the image decodes at full size.
				options.inSampleSize = calcInSampleSize(options,
						DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);
				DebugLog.logError("MC",
						"calculateInSampleSize : " + options.inSampleSize);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Must be reset, or the second pass would again return only bounds and give null.
			options.inJustDecodeBounds = false;

			try {
				res = BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return res;
	}

	/**
	 * Two-pass decode like loadSampledFile, but the sample size comes from calcSampleSizeFloat,
	 * which rounds to the nearest ratio instead of a power of two.
	 */
	public static Bitmap loadScaledFile(String path, float maxWidth,
			float maxHeight) {
		Bitmap res = null;
		File src = new File(path);
		FileInputStream is = null;

		try {
			is = new FileInputStream(src);

			if (is == null)
				return res;

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;

			try {
				BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);

				// The sample size is always computed against the default bounds.
				options.inSampleSize = calcSampleSizeFloat(options,
						DEFAULT_MAX_WIDTH, DEFAULT_MAX_HEIGHT);

				DebugLog.logError("MC",
						"calculateInSampleSize : " + options.inSampleSize);
			} catch (IOException e) {
				e.printStackTrace();
			}

			options.inJustDecodeBounds = false;

			try {
				res = BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return res;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return res;
	}

	/**
	 * Close failures are printed, not thrown, so the finally blocks that call this never replace
	 * an earlier result.
	 */
	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Sample size derived from the shorter side, scaled up by 1.5.
	public static int calcSampleSize(Options options) {
		// A side at or under 640 leaves size at 1. A square image takes the first branch. Example:
		// 1920 wide by 1080 high gives round(1080/640)=2, then 2*1.5 gives 3. 1080 wide by 1920
		// high also gives 3 through the width branch.
		int size = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height <= width && height > DEFAULT_MAX_HEIGHT) {
			size = (int) Math.round(Math.round(height / (float) DEFAULT_MAX_HEIGHT)
					* 1.5);
			DebugLog.logError("MC", "height : " + height);
		} else if (width < height && width > DEFAULT_MAX_WIDTH) {
			size = (int) Math.round(Math.round(width / (float) DEFAULT_MAX_WIDTH) * 1.5);
			DebugLog.logError("MC", "width : " + width);
		}

		return size;
	}

	/**
	 * Rounds the short side over its bound. Example: 4000x3000 with bounds 640 gives
	 * round(3000/640)=round(4.69)=5. 700x650 gives round(1.02)=1.
	 */
	public static int calcSampleSizeFloat(Options options, float maxWidth,
			float maxHeight) {
		int size = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height <= width && height > maxHeight) {
			size = Math.round(height / maxHeight);
			DebugLog.logError("MC", "height : " + height);
		} else if (width < height && width > maxWidth) {
			size = Math.round(width / maxWidth);
			DebugLog.logError("MC", "width : " + width);
		}

		return size;
	}

	public static int calcInSampleSize(Options options, int maxWidth,
			int maxHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: 4000x3000 with 640 bounds halves to 2000 and 1500. The loop doubles to 2
		// (1500>640), then 4 (750>640), and stops at 375, returning 4.
		if (height > maxHeight || width > maxWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > maxHeight
					&& (halfWidth / inSampleSize) > maxWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Decodes with calcSampleSize, center-crops to exactly w by h, then applies EXIF rotation.
	 * Returns null if the file is missing or the decode fails.
	 */
	public static Bitmap loadThumbnail(String path, int w, int h) {
		Bitmap res = null;
		File src = new File(path);
		FileInputStream is = null;

		try {
			is = new FileInputStream(src);

			if (is == null)
				return res;

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;

			try {
				// A bounds-only decode returns null here; res is replaced by the second decode.
				res = BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
				options.inJustDecodeBounds = false;

				options.inSampleSize = calcSampleSize(options);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				res = BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
				// extractThumbnail scales and center-crops to w by h and recycles the decoded full
				// bitmap.
				res = ThumbnailUtils.extractThumbnail(res, w, h,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rotation runs after the crop, so for a 90 or 270 degree file the result is h by w.
			res = rotateByExif(path, res);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return res;
	}

	/**
	 * Returns null for an empty path. kind is passed straight to createVideoThumbnail to pick the
	 * size of frame it produces.
	 */
	public static Bitmap loadVideoThumbnail(String path, int w, int h,
			int kind) {
		Bitmap res = null;
		Bitmap org;

		if (!StringUtil.isEmpty(path)) {
			org = ThumbnailUtils.createVideoThumbnail(path, kind);

			if (LOG.isDebugEnabled() && org != null) {
				LOG.debug(String.format("w:%d h:%d", org.getWidth(),
						org.getHeight()));
			}

			// The original frame is recycled, so only the w by h crop survives.
			res = ThumbnailUtils.extractThumbnail(org, w, h,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		return res;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees. Flipped or transposed orientations, a
	 * missing tag and unreadable files all give 0.
	 */
	public static int readExifRotation(String path) {

		int degrees = 0;
		try {
			ExifInterface exifReader = new ExifInterface(path);

			int orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				degrees = 0;
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degrees;
	}

	/**
	 * Sampled, rotated and JPEG-encoded at quality 60. The rotated bitmap is recycled after
	 * encoding. Returns null if decoding fails, and an empty array if rotation fails.
	 */
	public static byte[] loadRotatedJpegBytes(String path) {
		final Bitmap bm = loadScaledFile(path, DEFAULT_MAX_WIDTH,
				DEFAULT_MAX_HEIGHT);

		if (bm == null) {
			return null;
		}

		Bitmap rotatedResizedBitmap = rotateByExif(path, bm);

		return BitmapUtil.compressToBytes(rotatedResizedBitmap, true);
	}

	/**
	 * Rotates bm by the EXIF angle. With no rotation, bm itself is returned. Any exception,
	 * including a null bm with a non-zero angle, returns null.
	 */
	public static Bitmap rotateByExif(String path, Bitmap bm) {
		Bitmap rotatedResizedBitmap = null;
		try {
			int degrees = readExifRotation(path);

			if (degrees != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degrees);
				// The true flag filters pixels while they are transformed by the rotation matrix.
				rotatedResizedBitmap = Bitmap.createBitmap(bm, 0, 0,
						bm.getWidth(), bm.getHeight(), matrix, true);

				if (bm != rotatedResizedBitmap) {
					DebugLog.logInfo("BitmapUtil", "resizedBitmap != bitmap");
					// The source is recycled once a separate rotated copy exists, so callers must
					// use only the returned bitmap.
					bm.recycle();
					System.gc();
				}
			} else {
				rotatedResizedBitmap = bm;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rotatedResizedBitmap;
	}

	/**
	 * Same rotation as rotateByExif, but exceptions from createBitmap reach the caller instead of
	 * turning into null. The bounds arguments are passed to loadScaledFile.
	 */
	public static Bitmap loadScaledRotated(String path, float maxWidth,
			float maxHeight) {
		final Bitmap bm = loadScaledFile(path, maxWidth, maxHeight);

		Bitmap rotatedResizedBitmap = null;
		if (bm == null) {
			return null;
		}

		int degrees = readExifRotation(path);

		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			rotatedResizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);

			if (bm != rotatedResizedBitmap) {
				DebugLog.logInfo("BitmapUtil", "resizedBitmap != bitmap");

				bm.recycle();
				System.gc();
			}
		} else {
			rotatedResizedBitmap = bm;
		}

		return rotatedResizedBitmap;
	}

	/**
	 * Power-of-two sampled decode followed by EXIF rotation; null when the file cannot be decoded.
	 */
	public static Bitmap loadFileRotated(String path) {
		final Bitmap bm = loadSampledFile(path);

		if (bm == null) {
			return null;
		}

		return rotateByExif(path, bm);
	}

	/**
	 * 获取视频某一帧的图片
	 * 
	 * @param path
	 *            视频的位置
	 * @param second
	 *            帧的位置（毫秒）
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrame(String path, int width, int height,
			long second) {

		// MediaMetadataRetriever needs API 10, so older devices get no frame.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			return ThumbnailUtils.extractThumbnail(null, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(path);
			// getFrameAtTime takes microseconds, hence the multiplication. CLOSEST_SYNC returns
			// the nearest sync frame, which may lie before or after the requested time.
			bitmap = retriever
					.getFrameAtTime(
							second * 1000,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			// The full frame is recycled and replaced by a width by height center crop.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			// On failure the method returns whatever bitmap was already assigned, which is null if
			// no frame was fetched.
			DebugLog.logDebug(TAG, "Failed to getVideo Thumbnail AtTime:"
					+ second, e);
		} finally {
			// The retriever is released on every path after it is created.
			try { retriever.release(); } catch (java.io.IOException e) { /* already released */ }
		}

		return bitmap;
	}

	/**
	 * 获取视频某一帧的图片
	 * 
	 * @param path
	 *            视频的位置
	 * @param second
	 *            帧的位置（毫秒）
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getVideoFrameAt(String path, long second) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
			return ThumbnailUtils.extractThumbnail(null, 100, 100,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(path);
			bitmap = retriever
					.getFrameAtTime(
							second * 1000,
							MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		} catch (Exception e) {
			DebugLog.logDebug(TAG, "Failed to getVideo Thumbnail AtTime:"
					+ second, e);
		} finally {
			try { retriever.release(); } catch (java.io.IOException e) { /* already released */ }
		}

		return bitmap;
	}

	/**
	 * Returns evenly spaced millisecond offsets starting at 0, at most one per whole second of
	 * video. Returns null when maxCount is 0 or the duration cannot be read.
	 */
	public static long[] getVideoFrames(Context ctx, String path, int maxCount) {
		if (maxCount == 0) {
			return null;
		}

		long[] frames = null;
		// MediaPlayer.create returns null when the source cannot be prepared. The exception that
		// follows is caught, so null is returned.
		MediaPlayer mp = MediaPlayer.create(ctx, Uri.parse(path));
		try {
			int duration = mp.getDuration();
			DebugLog.logDebug("BitmapUtil", duration + "");
			if (duration > 0) {
				// At most one frame per second of video.
				maxCount = (duration / 1000 <= maxCount) ? duration / 1000
						: maxCount;

				frames = new long[maxCount];

				// Step is duration/maxCount. Example: 10500 ms with 5 frames gives 0, 2100, 4200,
				// 6300 and 8400.
				for (int i = 0, flag = 0; i < frames.length; i++, flag += duration
						/ maxCount) {
					frames[i] = flag;
				}

			}
		} catch (Exception e) {
			DebugLog.logDebug("BitmapUtil", "Failed to getFrames", e);
		} finally {
			if (mp != null) {
				mp.release();
			}
		}

		return frames;

	}

	/**
	 * Parses "w,h", "wxh" or "w*h", with optional braces and spaces, and sets receiverlp to a box
	 * whose long side is 150 dp and short side is at least 60 dp. An empty string leaves
	 * receiverlp unchanged.
	 */
	public static LayoutParams applyImageSize(Context ctx,
			LayoutParams receiverlp, String sSize) {

		if (!StringUtil.isEmpty(sSize)) {
			int finalw = 60;
			int finalh = 60;
			sSize = sSize.replace("{", "");
			sSize = sSize.replace("}", "");
			sSize = sSize.replaceAll(" ", "").trim();
			String[] sSizes = new String[2];
			// Separators are checked in order and a later match wins, so "*" beats "x", which
			// beats ",".
			if (sSize.contains(",")) {
				sSizes = sSize.split("\\,");
			}

			if (sSize.contains("x")) {
				sSizes = sSize.split("x");
			}

			if (sSize.contains("*")) {
				sSizes = sSize.split("\\*");
			}

			// With no separator the array still holds two nulls, so 120 by 150 is used.
			if (sSizes[0] == null) {
				sSizes[0] = "120";
			}

			if (sSizes[1] == null) {
				sSizes[1] = "150";
			}

			// Any part that is not a plain integer makes Integer.valueOf throw
			// NumberFormatException.
			int w = Integer.valueOf(sSizes[0]);
			int h = Integer.valueOf(sSizes[1]);

			// Landscape example: 400,300 gives width 150 and height (int)(0.75*150)=112. A height
			// under 60 is raised to 60.
			if (w > h) {
				finalw = IMAGE_MAX_SIZE;
				finalh = (int) (h * 1.0 / w * 1.0 * IMAGE_MAX_SIZE);
				if (finalh < IMAGE_MIN_SIZE) {
					finalh = IMAGE_MIN_SIZE;
					finalw = IMAGE_MAX_SIZE;
				}
			} else if (w < h) {
				// Portrait example: 100x1000 gives height 150 and width 15, which is raised to 60.
				finalh = IMAGE_MAX_SIZE;
				finalw = (int) (w * 1.0 / h * 1.0 * IMAGE_MAX_SIZE);
				if (finalw < IMAGE_MIN_SIZE) {
					finalw = IMAGE_MIN_SIZE;
				}

			} else if (w == h) {
				// Square sizes take a fixed 100 by 100.
				finalw = 100;
				finalh = 100;
			}

			DebugLog.logDebug(TAG, "imagesize : w : " + finalw + " h : "
					+ finalh);
			// The dp sizes are passed through DensityUtil.dpToPx before being written to
			// receiverlp.
			receiverlp.width = DensityUtil.dpToPx(ctx, finalw);
			receiverlp.height = DensityUtil.dpToPx(ctx, finalh);
		}
		return receiverlp;
	}
}
