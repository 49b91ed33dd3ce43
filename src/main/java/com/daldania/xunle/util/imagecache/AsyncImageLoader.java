/*
 * Keeps one lazily created instance of this ImageLoader subclass behind a synchronized getter,
 * apart from every other ImageLoader instance.
 */
package com.daldania.xunle.util.imagecache;

/**
 * The time line's own ImageLoader, so its bind does not replace the target of the shared slots.
 */
public class AsyncImageLoader extends ImageLoader {

    private static AsyncImageLoader instance;

    public static synchronized AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }
}
