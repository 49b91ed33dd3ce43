/*
 * Keeps decoded bitmaps in one process-wide LRU memory cache, and decodes image files at a reduced
 * sample size. getInstance lazily builds the single instance, and its constructor replaces the
 * static memoryCache, so addBitmap and getBitmap must be called on the object from getInstance.
 * The cache budget and each entry's cost are both counted in bytes.
 */
package com.daldania.xunle.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

public class BitmapCache {

    private static LruCache<String, Bitmap> memoryCache;
    private static BitmapCache instance;

    @SuppressLint("NewApi")
    private BitmapCache() {
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // An eighth of the heap limit in bytes. sizeOf also returns bytes, so the units match and
        // eviction starts once the stored bitmaps exceed this share.
        final int cacheSize = maxMemory / 8;

        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

            protected int getBitmapSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }

        };
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public void addBitmap(String key, Bitmap bitmap) {
        // An existing entry for the key is kept rather than replaced, and the lookup also marks
        // that entry as recently used.
        if (getBitmap(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    @SuppressLint("NewApi")
    public Bitmap getBitmap(String key) {
        return memoryCache.get(key);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (width > reqWidth) {
            // Example: width 1000 with reqWidth 300 rounds 3.33 to 3, so the decoder keeps roughly
            // every third pixel; any width at or below reqWidth stays at 1.
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options without allocating pixels; the
        // second pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

}
