/*
 * Caches bitmaps by key in two tiers. The first is a per-instance, access-ordered map of strong
 * references capped at 40 entries; the second is a soft-reference map that all instances share
 * through a static field. When the strong map overflows, its least recently used entry moves down
 * to the soft tier, and get moves a soft entry that is still live back up. Code that touches the
 * strong map locks on that map.
 */
package com.daldania.xunle.util.imagecache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

	private static final int maxSize = 40; // 超过40张图片就进行转存
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			20);
	/**
	 * Access order puts the least recently used key first. For example, the 41st distinct put
	 * makes the size 41, which is over 40, so the eldest entry moves to softCache and leaves this
	 * map.
	 */
	private HashMap<String, Bitmap> lruCache = new LinkedHashMap<String, Bitmap>(
			20, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			boolean remove = false;
			if (size() > maxSize) {
				ImageCache.softCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				remove = true;
			}
			return remove;
		};
	};

	/**
	 * 获取图片
	 * 
	 * @param key
	 */
	public Bitmap get(String key) {
		Bitmap bmp = null;
		if (lruCache != null && lruCache.size() > 0) {
			synchronized (lruCache) {
				try {
					// 如果找到的话，把元素移到linkedhashmap的最后面，从而保证在LRU算法中是最后被删除
					bmp = lruCache.get(key);
					if (bmp != null) {
						lruCache.remove(key);
						lruCache.put(key, bmp);
						return bmp;
					}
				} catch (java.lang.OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}

		// The empty-key check also keeps null away from ConcurrentHashMap, which rejects null
		// keys.
		if (softCache != null && !TextUtils.isEmpty(key)) {
			SoftReference<Bitmap> bmpRef = softCache.get(key);
			if (null != bmpRef) {
				try {
					bmp = bmpRef.get();
					if (null != bmp) {// 如果该软引用取出的value值不为空，则将其放回缓存，并return该value值
						synchronized (lruCache) {
							lruCache.put(key, bmp);
						}
						softCache.remove(key);
						return bmp;
					} else {
						// The bitmap has been garbage-collected, so the dead reference is dropped.
						softCache.remove(key);
					}
				} catch (java.lang.OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 放入图片
	 * 
	 * @param key
	 * @param bmp
	 */
	public void put(String key, Bitmap bmp) {
		if (bmp == null)
			return;
		synchronized (lruCache) {
			lruCache.put(key, bmp);
		}
	}

	/**
	 * 移除图片
	 * 
	 * @param key
	 */
	public void remove(String key) {
		synchronized (lruCache) {
			if (lruCache.containsKey(key)) {
				lruCache.remove(key);
			}
		}

		if (softCache.containsKey(key)) {
			softCache.remove(key);
		}
	}
}
