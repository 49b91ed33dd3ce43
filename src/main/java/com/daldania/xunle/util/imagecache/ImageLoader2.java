/*
 * Shows local-file thumbnails in ImageViews. A process-wide instance holds a size-bounded bitmap
 * cache, a two-thread decode pool and a main-thread Handler. displayImage answers from the cache
 * or shows a placeholder. It then decodes on the pool, caches the result and posts it back, and
 * the view's tag guards against recycled views.
 */
package com.daldania.xunle.util.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.daldania.xunle.util.BitmapUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of local image files, decoded off the UI thread and kept in a small memory cache.
 */
public class ImageLoader2 {

    private static ImageLoader2 instance;

    /**
     * The 4 MiB bound is counted in bitmap bytes, e.g. a 200x200 ARGB_8888 thumbnail counts
     * 160,000 bytes, so about 26 such fit before the least recently used ones are evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * At most two decodes run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so the posted setImageBitmap runs on the UI thread whichever
     * thread decoded.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader2() {
    }

    public static synchronized ImageLoader2 getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    /**
     * Shows the placeholder, then the w x h thumbnail of localPath once decoded, unless the view
     * was given another path meanwhile.
     */
    public void displayImage(final ImageView imageView, final String localPath, int placeholderRes,
                             final int w, final int h) {
        // The size is part of the key, so "/a.jpg" at 120x120 and at 60x60 are cached as separate
        // entries.
        final String key = localPath + "_" + w + "x" + h;
        // The tag is set before the cache lookup, so any decode still running for the view's
        // earlier key fails the tag check later.
        imageView.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholderRes);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapUtil.loadThumbnail(localPath, w, h);
                // A failed decode leaves the placeholder and caches nothing, so the next call
                // tries again.
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A list view may have been rebound to another path while decoding; the
                        // bitmap is only shown if the tag still matches.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
