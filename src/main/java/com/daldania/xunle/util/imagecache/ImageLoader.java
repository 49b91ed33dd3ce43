/*
 * Wraps a DownloadImage for views and picks what is shown while an image loads. Each method first
 * calls peek; a hit is set at once, and a miss shows a placeholder, then starts a download through
 * display. Some paths pass this object as the LoadCallback, so imageLoaded decides where the
 * bitmap goes from the listener and target set by bind. The blurred variants run every bitmap
 * through AsyncFastBlur and set the Drawable it posts back.
 */
package com.daldania.xunle.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

public class ImageLoader implements DownloadImage.LoadCallback {

    /**
     * Up to three shared loaders, each with its own DownloadImage, caches and thread pool.
     */
    private static ImageLoader[] instances = new ImageLoader[3];
    private BitmapLoadListener listener = null;
    private View target;
    DownloadImage loader = new DownloadImage();

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instances[0] == null) {
            synchronized (ImageLoader.class) {
                if (instances[0] == null) {
                    instances[0] = new ImageLoader();
                }
            }
        }
        return instances[0];
    }

    public static ImageLoader getInstance(int i) {
        // An out-of-range index falls back to slot 0, so getInstance(5) returns the same object as
        // getInstance().
        if (i >= instances.length || i < 0) {
            i = 0;
        }
        if (instances[i] == null) {
            synchronized (ImageLoader.class) {
                if (instances[i] == null) {
                    instances[i] = new ImageLoader();
                }
            }
        }
        return instances[i];
    }

    /**
     * These fields are shared by every call on this instance, so binding one listener redirects
     * all later results that come back through imageLoaded.
     */
    public void bind(View target, BitmapLoadListener listener) {
        this.target = target;
        this.listener = listener;
    }

    @Override
    public void imageLoaded(View targetView, Bitmap bitmap, String url) {
        // With no listener the bound target only enables the check; the bitmap goes to targetView
        // from the request. A view whose tag now holds a different URL, or a "vague:" prefixed
        // one, does not match, so a recycled view keeps its newer image.
        if (listener == null && target != null) {
            // 检查View的tag是否仍对应该url
            if (targetView == null)
                return;

            if (url.equals(targetView.getTag())) {
                if (bitmap != null && targetView instanceof ImageView) {
                    ((ImageView) targetView).setImageBitmap(bitmap);
                }
            }
        } else if (listener != null) {
            listener.imageLoaded(bitmap, url);
        }
    }

    /**
     * Supplies a Bitmap to a listener
     */
    public interface BitmapLoadListener {
        /**
         * Called when an image has been loaded or retrieved from the local cache
         */
        void imageLoaded(Bitmap bitmap, String url);
    }

    public void displayWithPlaceholder(String url, ImageView imageView, int placeholemerId) {
        Bitmap cachedResult = this.loader.peek(url);
        if (cachedResult == null) {//内存和文件都没有命中缓存
            if (placeholemerId > 0) {
                imageView.setImageResource(placeholemerId);
            } else {
                imageView.setImageDrawable(null);
            }
            // Passing this routes the result through imageLoaded, which applies the tag check
            // above.
            this.loader.display(url, imageView, this);
        } else {//内存或文件里有这个图片缓存
            imageView.setImageBitmap(cachedResult);
        }
    }

    public void displayBlurred(final String url, final ImageView imageView, final Bitmap placeholder) {
        Bitmap cachedResult = this.loader.peek(url);
        if (cachedResult == null) {//内存和文件都没有命中缓存
            if (placeholder != null) {//先显示占位图片
                // The Handler is created on the calling thread, so the blurred placeholder is set
                // on that thread.
                AsyncFastBlur.blurAsync(placeholder, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Drawable drawable = (Drawable) msg.obj;
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
            // The download callback blurs the loaded bitmap before showing it, so the sharp image
            // is never set on the view.
            this.loader.display(url, imageView, new DownloadImage.LoadCallback() {
                @Override
                public void imageLoaded(View targetView, Bitmap bitmap, String url) {
                    AsyncFastBlur.blurAsync(bitmap, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Drawable drawable = (Drawable) msg.obj;
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
            });
        } else {//内存或文件里有这个图片缓存
            AsyncFastBlur.blurAsync(cachedResult, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Drawable drawable = (Drawable) msg.obj;
                    imageView.setImageDrawable(drawable);
                }
            });
        }
    }

    public void displayBlurredWithPlaceholder(final String url, final ImageView imageView, final Bitmap placeholder) {
        Bitmap cachedResult = this.loader.peek(url);
        if (cachedResult == null) {//内存和文件都没有命中缓存
            if (placeholder != null) {//先显示占位图片
                AsyncFastBlur.blurAsync(placeholder, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Drawable drawable = (Drawable) msg.obj;
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
            this.loader.display(url, imageView, new DownloadImage.LoadCallback() {
                @Override
                public void imageLoaded(View targetView, Bitmap bitmap, String url) {
                    AsyncFastBlur.blurAsync(bitmap, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Drawable drawable = (Drawable) msg.obj;
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
            });
        } else {//内存或文件里有这个图片缓存
            AsyncFastBlur.blurAsync(cachedResult, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Drawable drawable = (Drawable) msg.obj;
                    imageView.setImageDrawable(drawable);
                }
            });
        }
    }

    public void displayWithResource(String url, ImageView imageView, int placeholemerId) {
        Bitmap cachedResult = this.loader.peek(url);
        if (cachedResult == null) {//内存和文件都没有命中缓存
            if (placeholemerId > 0) {
                imageView.setImageResource(placeholemerId);
            } else {
                imageView.setImageResource(0);
            }
            // No callback is passed, so the ResultHandler sets the bitmap itself without the tag
            // check, and the bound listener is told only on the cache-hit path.
            this.loader.display(url, imageView);
        } else {//内存或文件里有这个图片缓存
            imageView.setImageBitmap(cachedResult);
            if (listener != null) {
                listener.imageLoaded(cachedResult, url);
            }
        }
    }

    public void display(String url, ImageView imageView) {
        this.displayWithResource(url, imageView, -1);
    }

    /**
     * Returns true only when peek found the image; on a miss the default bitmap is shown and false
     * returned while the download proceeds.
     */
    public boolean displayIfCached(String url, ImageView imageView, Bitmap defaultBitmap) {
        boolean cached = false;
        Bitmap cachedResult = this.loader.peek(url);
        if (cachedResult == null) {
            imageView.setImageBitmap(defaultBitmap);
            this.loader.display(url, imageView);
        } else {
            cached = true;
            imageView.setImageBitmap(cachedResult);
        }
        return cached;
    }

    public void displayCircle(String url, View imageView) {
        // Uses the CIRCLE style, so the bitmap is masked by DownloadImage.toCircle on the worker
        // before imageLoaded receives it.
        this.loader.display(url, imageView, this, DownloadImage.DrawableRefactor.CIRCLE);
    }

    public Bitmap getCachedBitmap(String url) {
        return this.loader.peek(url);
    }

    public void cacheBitmap(String url, Bitmap bitmap) {
        this.loader.put(url, bitmap);
    }

}
