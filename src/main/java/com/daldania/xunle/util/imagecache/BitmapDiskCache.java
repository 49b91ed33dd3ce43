package com.daldania.xunle.util.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk based LRU cache for bitmaps.
 * <p>
 * Images are stored in the cache folder given when the cache is created, each
 * file prefixed with "cache_" and named after its URL-encoded key.
 * <p>
 * The LRU map keeps every stored file and its key. When the number of files
 * or their total size grows above the limits, the files that have been
 * accessed least recently are deleted.
 * <p>
 * Cache files are not deleted when the app closes. Entries whose files still
 * exist are added back to the LRU map when they are looked up again.
 * <p>
 * Bitmaps are written with a compression format and quality, JPEG at quality
 * 70 by default.
 */
public class BitmapDiskCache {

	private static final int INITIAL_CAPACITY = 32;

	private static final float LOAD_FACTOR = 0.75f;

	private final Map<String, String> lruMap;

	private final File cacheDir;
	private static final String CACHE_PREFIX = "cache_";
	private static final int EVICTION_BATCH = 4;
	/**
	 * Up to 32 * 2 = 64 files.
	 */
	private final int maxFileCount = INITIAL_CAPACITY * 2;
	private long maxSizeBytes = 1024 * 1024 * 5;

	private int fileCount = 0;
	private int cacheSize = 0;

	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private int compressQuality = 70;

	private final int bufferSize = 1024 * 4;

	/**
	 * Only files with the cache prefix are listed, so other files in the same folder are never
	 * deleted.
	 */
	private static final FilenameFilter CACHE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(CACHE_PREFIX);
		}
	};

	private BitmapDiskCache(final File dir, final long maxSizeBytes) {
		// Access order (the true flag) makes iteration start at the least recently used entry, and
		// every get on the map moves that entry to the end. The map is synchronized, but steps
		// that must happen together lock on it explicitly.
		this.lruMap = Collections
				.synchronizedMap(new LinkedHashMap<String, String>(
						INITIAL_CAPACITY, LOAD_FACTOR, true));

		this.cacheDir = dir;
		this.maxSizeBytes = maxSizeBytes;
	}

	/**
	 * Creates a new instance of a disk based LRU cache.
	 * 
	 * @param context
	 *            - The application context.
	 * @param dir
	 *            - The directory where cache files will be stored.
	 * @param maxSizeBytes
	 *            - The max size the cache is allowed to grow to.
	 * @return The cache, or null if the directory is not a writable
	 *         directory.
	 */
	public static BitmapDiskCache create(final Context context,
			final File dir, final long maxSizeBytes) {
		// mkdir creates only the last folder level. If the parent is missing, the check below
		// fails and null is returned.
		if (!dir.exists()) {
			dir.mkdir();
		}

		if (!(dir.isDirectory() && dir.canWrite())) {
			return null;
		}
		return new BitmapDiskCache(dir, maxSizeBytes);
	}

	/**
	 * Places a bitmap in the cache, unless the key is already cached.
	 * 
	 * @param filename
	 *            - The unique name of the file.
	 * @param data
	 *            - The bitmap to cache.
	 */
	public void put(final String filename, final Bitmap data) {
		synchronized (lruMap) {
			// This lookup counts as an access, so an existing key becomes most recent and its file
			// is not rewritten.
			if (lruMap.get(filename) == null) {
				try {

					final String file = getCacheFilePath(cacheDir, filename);
					boolean added = writeBitmap(data, file);

					// An entry is recorded only when compress reports success.
					if (added) {
						recordEntry(filename, file);
						// Trimming runs after recording, so the new file counts toward both
						// limits. Being most recent, it is evicted last.
						trimToSize();
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}

		}
	}

	private void recordEntry(final String key, final String file) {
		lruMap.put(key, file);
		fileCount = lruMap.size();
		File ff = new File(file);
		long l = ff.length();
		cacheSize += (int) l;
	}

	private void trimToSize() {
		int numTrimmed = 0;
		// At most EVICTION_BATCH (4) files are removed per call, so a single put can leave the
		// cache above its limits.
		while (numTrimmed < EVICTION_BATCH
				&& (fileCount > maxFileCount || cacheSize > maxSizeBytes)) {

			// The first entry in iteration order is the least recently accessed one.
			final Map.Entry<String, String> entry = lruMap.entrySet().iterator()
					.next();
			File ff = new File(entry.getValue());
			// The length is read before deleting, because a deleted file reports 0.
			long l = ff.length();

			lruMap.remove(entry.getKey());
			ff.delete();

			fileCount = lruMap.size();
			cacheSize -= (int) l;
			numTrimmed += 1;
		}
	}

	/**
	 * Retrieves a bitmap from the cache. A file that exists on disk but is
	 * not yet in the LRU map is added to it.
	 * 
	 * @param filename
	 *            - The unique name of the file.
	 * @return The bitmap, or null if non-existent.
	 */
	public Bitmap get(final String filename) {
		synchronized (lruMap) {
			try {
				String file = lruMap.get(filename);

				if (file != null) {
					// decodeFile gives null if the file was removed or cannot be decoded.
					Bitmap bitmap = BitmapFactory.decodeFile(file);
					return bitmap;
				} else {
					file = getCacheFilePath(cacheDir, filename);
					if (!new File(file).exists()) {
						return null;
					}

					// A file left on disk from an earlier run is adopted before decoding. It stays
					// recorded even if decoding fails, and no trimming happens here.
					recordEntry(filename, file);
					final Bitmap bitmap = BitmapFactory.decodeFile(file);

					return bitmap;
				}
			} catch (OutOfMemoryError e) {
			}
			return null;
		}
	}

	/**
	 * Checks if a bitmap has already been cached, without loading the image.
	 * 
	 * If the key is not in the LRU map, but the file exists, it is added to
	 * the map.
	 * 
	 * @param filename
	 *            - The unique name of the file.
	 * @return True if it has been cached already, false otherwise.
	 */
	public boolean isCached(final String filename) {
		// A prefixed file already on disk counts as cached and is added to the map, which updates
		// the counters.
		if (!lruMap.containsKey(filename)) {
			final String file = getCacheFilePath(cacheDir, filename);

			if (new File(file).exists()) {
				recordEntry(filename, file);
				return true;
			}
			return false;

		}

		return true;
	}

	/**
	 * Clears all the cache files.
	 */
	public void clear() {
		synchronized (lruMap) {
			deleteCacheFiles(cacheDir);
			lruMap.clear();
			fileCount = 0;
			cacheSize = 0;
		}
	}

	/**
	 * @param context
	 *            - The application context.
	 * @param uniqueName
	 *            - The name to the cache directory.
	 */
	public static void clearCache(final Context context,
			final String uniqueName) {
		deleteCacheFiles(getCacheFile(context, uniqueName));
	}

	/**
	 * Deletes all the cache files in the given directory.
	 * 
	 * @param dir
	 *            - The directory containing files to delete.
	 */
	private static void deleteCacheFiles(final File dir) {
		File[] files = dir.listFiles(CACHE_FILTER);
		// listFiles returns null when the directory does not exist
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * Gets the base cache directory the files are stored in.
	 * 
	 * @param context
	 *            - The application context.
	 * @param uniqueName
	 *            - The name to the cache directory.
	 * @return The directory where files should be placed.
	 */
	public static File getCacheFile(final Context context,
			final String uniqueName) {
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Makes and returns the path to the cache file: the cache prefix followed
	 * by the URL-encoded filename with all '*' removed.
	 * 
	 * @param dir
	 *            Directory to store cache files.
	 * 
	 * @param filename
	 *            - The unique name of the file.
	 * @return The path of the cache file, or null if encoding failed.
	 */
	public static String getCacheFilePath(final File dir, final String filename) {
		String name = null;
		try {
			// '*' is stripped because URLEncoder leaves it unescaped. For example, "a*b/c.jpg"
			// becomes "ab%2Fc.jpg", giving "cache_ab%2Fc.jpg". Encoding '/' keeps the file
			// directly inside dir.
			name = dir.getAbsolutePath() + File.separator + CACHE_PREFIX
					+ URLEncoder.encode(filename.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return name;

	}

	/**
	 * @param filname
	 *            - The unique name of the file.
	 * @return The path of the cache file in this cache's directory.
	 */
	public String getPath2(final String filname) {
		return getCacheFilePath(cacheDir, filname);
	}

	/**
	 * Sets the compression format and quality settings. JPEG at quality 70 is
	 * used by default.
	 * 
	 * @param format
	 * @param quality
	 */
	public void setCompression(final Bitmap.CompressFormat format,
			final int quality) {
		compressFormat = format;
		compressQuality = quality;
	}

	/**
	 * Compresses the contents of the Bitmap to disk.
	 * 
	 * @param bitmap
	 *            - The bitmap to write.
	 * @param filename
	 *            - The output file name.
	 * @throws IOException
	 *             - Problems writing to the file.
	 * @throws FileNotFoundException
	 *             - Target file could not be opened.
	 */
	private boolean writeBitmap(final Bitmap bitmap, final String filename)
			throws IOException, FileNotFoundException {

		OutputStream out = null;

		try {
			out = new BufferedOutputStream(new FileOutputStream(filename),
					bufferSize);
			// The stream is closed in finally even when compress fails or throws.
			return bitmap.compress(compressFormat, compressQuality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}

	}
}
