package com.daldania.xunle.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image file cache on external storage, keyed by URL.
 */
public class ExternalImageCache {
	private int MEGABYTE = 1024 * 1024;
	private static final int MIN_FREE_MB = 10;
	private static final String CACHE_SUFFIX = ".cache";
	private static final String TEMP_DIR = "xunleba/xunle/temp/";
	private static final int CACHE_LIMIT_FACTOR = 10;

	/**
	 * Cleaning runs each time an instance is created.
	 */
	public ExternalImageCache() {
		cleanIfNeeded(getCacheDirectory());
	}

	private boolean cleanIfNeeded(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// There is no file in the directory, so no need to clean
		if (files == null) {
			return true;
		}

		// External media is not mounted, so it cannot be cleaned
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		int size = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				size += files[i].length();
			}
		}

		// Clean when the cache exceeds its limit or little space is free;
		// about 40% of the files are deleted
		if (size > MEGABYTE * CACHE_LIMIT_FACTOR
				|| CACHE_LIMIT_FACTOR > getFreeSpaceMb()) {
			// About 40% plus one, with 10 files giving 5 deletions. Files are deleted oldest
			// first, and only regular files.
			int delNum = (int) ((files.length * 0.4) + 1);
			// Sort files with least recently modified FIRST
			Arrays.sort(files, new LastModifiedComparator());
			Log.i("ImageFileCache", "清理缓存文件");
			for (int i = 0; i < delNum; i++) {
				// With no more files than delNum, for example 1 file and delNum 1, nothing is
				// deleted.
				if (files != null && files.length > delNum
						&& files[i].isFile()) {
					files[i].delete();
				}
			}
		}

		// True only when more than MIN_FREE_MB (10) is free after cleaning.
		return (getFreeSpaceMb() > MIN_FREE_MB);
	}

	public Bitmap get(String url) {
		String path = getCacheDirectory() + "/" + toFileName(url);
		File file = new File(path);
		// A name that resolves outside the cache folder, for example through "..", is rejected.
		if (!isInCacheDirectory(file)) {
			return null;
		}
		boolean isFileExist = file.exists();
		Bitmap bitmap = null;
		try {
			if (isFileExist) {
				bitmap = BitmapFactory.decodeFile(path);

				// An undecodable file is deleted so later lookups do not decode it again. Null is
				// then returned.
				if (bitmap == null) {
					file.delete();
				} else {
					// Refreshing the modified time keeps recently read files away from the
					// oldest-first cleanup.
					touch(path);
					return bitmap;
				}
			}
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		}
		return bitmap;
	}

	public static String getCacheDirectory() {
		return getExternalTempDirectory();
	}

	/**
	 * 以url为Key，保存图片到SD卡
	 * 
	 * @param url
	 *            URL地址，作为保存文件的名字
	 * @param bitmap
	 *            定义参数文件
	 */
	public void saveBitmap(String url, Bitmap bitmap) {
		try {

			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {// 判断是否存在sd卡

				String fileDirectory = getExternalTempDirectory();

				Log.v("", "fileDirectory === " + fileDirectory);
				File filePath = new File(fileDirectory);
				if (!filePath.exists()) {
					filePath.mkdirs();// 没有就创建文件目录

				}
				Log.v("", "path.exists() === " + filePath.exists());

				String fileName = toFileName(url);

				File file = new File(fileDirectory + "/" + fileName);

				// An existing file is never overwritten.
				if (!file.exists() && isInCacheDirectory(file)) {
					try {
						file.createNewFile();
						OutputStream fos = new FileOutputStream(file);
						// 保存位图为.png格式。
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public static String getExternalTempDirectory() {
		String tempDir = null;
		File ff = Environment.getExternalStorageDirectory();
		String aa = ff.getParent() + "/" + ff.getName();
		tempDir = aa + "/" + TEMP_DIR;
		return tempDir;
	}

	/**
	 * generate key
	 * 
	 * @param url
	 *            The image URL.
	 * @return The cache file name, with ".jpg" replaced by ".tmp".
	 */
	private String toFileName(String url) {

		String str[] = url.split("/");
		String name = "";
		if (url.startsWith("http://qzapp.qlogo.cn/qzapp/")) {
			name = url.substring("http://qzapp.qlogo.cn/qzapp/".length())
					.replace(".jpg", ".tmp");
		} else {
			name = str[str.length - 1].replace(".jpg", ".tmp");
		}

		return name;
	}

	public void touch(String url) {
		File file = new File(url);
		file.setLastModified(System.currentTimeMillis());
	}

	/** Stores the bitmap under the given url if enough space is free. */
	public void cacheBitmap(Bitmap bitmap, String url) {
		if (bitmap == null) {
			return;
		}
		// Saving needs at least 10 MB free.
		if (MIN_FREE_MB <= getFreeSpaceMb()) {
			saveBitmap(url, bitmap);
		}

	}

	/**
	 * @return The free space on external storage in megabytes.
	 */
	private int getFreeSpaceMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplying as double avoids int overflow. For example, 2,000,000 blocks * 4096 bytes =
		// 8,192,000,000, which is about 7812 MB.
		double bytesAvailable = (double) stat.getAvailableBlocks()
				* stat.getBlockSize();
		return (int) (bytesAvailable / MEGABYTE);
	}

	/**
	 * Removes the identified file from the external media.
	 * 
	 * @param url
	 * @return True if the file existed and was deleted.
	 */
	public boolean remove(String url) {
		String path = (getCacheDirectory() + "/" + toFileName(url));
		File file = new File(path);
		if (file.exists() && isInCacheDirectory(file)) {
			return file.delete();
		}
		return false;
	}

	private boolean isInCacheDirectory(File file) {
		try {
			String base = new File(getCacheDirectory()).getCanonicalPath();
			// The separator is appended so that a sibling folder sharing the prefix, such as
			// "temp2", and the base folder itself do not match.
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private class LastModifiedComparator implements Comparator<Object> {
		public int compare(Object object1, Object object2) {
			return compareByModified((File) object1, (File) object2);
		}

		public int compareByModified(File file1, File file2) {
			// Ascending order by modified time, so the oldest file comes first.
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
