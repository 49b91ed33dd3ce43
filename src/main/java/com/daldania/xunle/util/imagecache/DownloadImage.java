/*
 * Loads images for views off the calling thread and keeps them in a memory cache and a file cache.
 * display tags the view with its URL, records an ImageRequest in pendingRequests and submits a
 * DownloadTask to the fixed thread pool. On a worker, getBitmap looks in memory, then on disk,
 * then the network, and the bitmap is optionally turned into a circle. The result goes back
 * through a ResultHandler bound to the thread that called display, which hands it to the callback
 * or sets it on an ImageView and then drops the pending entry. After clear() shuts the pool down,
 * later submissions to it are rejected.
 */
package com.daldania.xunle.util.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadImage {
    public static String TAG = "DownloadImage";
    private int threadsPerCore = 2;//每核线程数
    /**
     * The pool has two threads per available processor, so four cores give eight concurrent
     * downloads.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * threadsPerCore);
    private ImageCache memoryCache;// 内存缓存
    private ExternalImageCache fileCache;// 文件缓存
    /**
     * Keys are the string form of an ImageRequest's hash code; entries are added in display and
     * removed in ResultHandler.handleMessage, always while holding this map's lock.
     */
    private Map<String, ImageRequest> pendingRequests;
    private ImageRequest lastRequest;

    public DownloadImage() {
        memoryCache = new ImageCache();
        fileCache = new ExternalImageCache();
        pendingRequests = new HashMap<String, ImageRequest>();
    }

    public void display(String url, ImageView imageView) {
        display(url, imageView, null);
    }

    public void display(String url, View view, LoadCallback callback) {
        display(url, view, callback, DrawableRefactor.ORIENT);
    }

    /**
     * 获取url图片或将url图片转换为drawableRefactor设置的图片
     */
    public void display(String url, View view, LoadCallback callback, DrawableRefactor drawableRefactor) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // A tag that already starts with "vague:" keeps that prefix and takes the new URL, so a
        // view reused for another image stays marked. Other views get the bare URL, which
        // ImageLoader.imageLoaded later compares with the loaded URL.
        Object tag = view.getTag();
        if (tag != null && tag.toString().startsWith("vague:")) {
            view.setTag("vague:" + url);
        } else {
            view.setTag(url);
        }
        // Each call makes a new request object and so a new hash-code key; the same view asked for
        // twice gives two requests and two downloads.
        lastRequest = new ImageRequest();
        lastRequest.target = view;
        lastRequest.callback = callback;

        if (pendingRequests != null) {
            synchronized (pendingRequests) {
                if (!pendingRequests.containsKey(url)) {
                    Log.i(TAG, "put," + url);
                    String requestKey = Integer.toString(lastRequest.hashCode());
                    if (pendingRequests.containsKey(requestKey)) {
                        return;
                    }
                    pendingRequests.put(requestKey, lastRequest);
                    submit(url, lastRequest, drawableRefactor);
                }

            }
        }
    }

    /**
     * 清空下载队列并关闭线程池
     */
    public void clear() {
        synchronized (pendingRequests) {
            pendingRequests.clear();
            executor.shutdownNow();
        }
    }

    private void submit(String url, ImageRequest req, DrawableRefactor drawableRefactor) {
        // Built here, on the thread that called display, so the Handler is bound to that thread's
        // Looper and its results are delivered there rather than on the pool thread.
        ResultHandler handler = new ResultHandler(url, req);
        executor.submit(new DownloadTask(handler, url, drawableRefactor));
    }

    /**
     * 返回结果处理
     */
    private class ResultHandler extends Handler {

        private String url;
        private ImageRequest request;

        public ResultHandler(String url, ImageRequest request) {
            this.url = url;
            this.request = request;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // A callback takes precedence and receives the bitmap even when it is null; only
                // without a callback is a non-null bitmap set directly, and only on an ImageView.
                if (request.callback != null) {
                    request.callback.imageLoaded(request.target, (Bitmap) msg.obj, url);
                } else {
                    if (msg.obj != null) {
                        Bitmap bm = (Bitmap) msg.obj;
                        if (bm != null && request.target instanceof ImageView) {
                            ((ImageView) request.target).setImageBitmap(bm);
                        }
                    }
                }

                if (pendingRequests != null) {
                    Log.i(TAG, "remove," + url);
                    // Uses the same hash-code key that display stored, so the entry for exactly
                    // this request is removed.
                    String requestKey = Integer.toString(request.hashCode());
                    synchronized (pendingRequests) {
                        pendingRequests.remove(requestKey);
                    }
                    Log.i(TAG, "size," + pendingRequests.size());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载图片
     */
    private class DownloadTask implements Callable {
        private String url;
        private Handler handler;
        private DrawableRefactor refactor;

        @Override
        public Object call() throws Exception {
            return download();
        }

        public DownloadTask(Handler h, String s, DrawableRefactor refactor) {
            this.url = s;
            this.handler = h;
            this.refactor = refactor;
        }

        public String download() throws Exception {
            Bitmap bitmap = getBitmap(url);
            // The circle shape is applied only for CIRCLE and a non-null bitmap; a failed load
            // reaches the handler as a null message object.
            Bitmap result = refactor == DrawableRefactor.CIRCLE && bitmap != null
                    ? toCircle(MainApplication.configureLogging(), bitmap)
                    : bitmap;
            Message msg = handler.obtainMessage(0, result);
            handler.sendMessage(msg);

            return url;
        }
    }

    /**
     * 从内存、文件缓存或网络获取图片
     */
    public Bitmap getBitmap(String url) {
        // Lookup order is memory, then file, then network. A file hit is copied into memory so the
        // next call is served from memory; a network hit is written to both caches. If all three
        // come back empty, null is returned and nothing is cached.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            bitmap = fileCache.get(url);
            if (bitmap == null) {
                bitmap = ImageDownloader.downloadBitmap(url);
                if (bitmap != null) {
                    Log.v("DownloadImage", "getBitmap 网络中图片：" + url);
                    memoryCache.put(url, bitmap);
                    fileCache.cacheBitmap(bitmap, url);
                }
            } else {
                Log.w("DownloadImage 文件缓存中图片：", "" + url);
                memoryCache.put(url, bitmap);
            }
        } else {
            Log.w("DownloadImage 内存图片：", "" + url);
        }
        return bitmap;
    }

    /**
     * 添加到内存和文件缓存
     */
    public void put(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        fileCache.cacheBitmap(bitmap, url);
    }

    /**
     * 获取内存或者文件缓存
     */
    public Bitmap peek(String url) {
        // Same memory-then-file lookup as getBitmap but never goes to the network and does not
        // copy file hits into memory, so it can be called on the UI thread to test for a cached
        // image.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            bitmap = fileCache.get(url);
            if (bitmap == null) {
                Log.w(TAG, "下载图片：" + url);
            } else {
                Log.w(TAG, "文件中图片：" + url);
            }
        } else {
            Log.w(TAG, "内存中图片：" + url);
        }
        return bitmap;
    }

    /**
     * 移除内存和文件缓存
     */
    public void remove(String url) {
        memoryCache.remove(url);
        fileCache.remove(url);
    }

    /**
     * 更改图片样式
     */
    public enum DrawableRefactor {
        ORIENT,
        CIRCLE
    }

    public interface LoadCallback {
        public void imageLoaded(View view, Bitmap bm, String url);
    }

    private class ImageRequest {
        public View target;
        public LoadCallback callback;
    }

    /**
     * 将bitmap绘制为圆形头像
     */
    public static Bitmap toCircle(Context context, Bitmap bitmap) {
        // The mask is a copy of the map_item_view drawable, so the output has that resource's size
        // rather than the input bitmap's.
        int radius = DensityUtil.dpToPx(context, -1f);
        Bitmap circlePic = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_item_view);
        Bitmap bitmapCopy = circlePic.copy(Bitmap.Config.ARGB_8888, true);
        if (!circlePic.isRecycled()) {
            circlePic.recycle();
            System.gc();
        }
        Canvas canvas = new Canvas(bitmapCopy);
        Paint paint = new Paint();
        Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The source image is scaled to fit the mask inset by radius on each side, matching the
        // circle, which is also drawn radius smaller than half the mask width.
        Rect rectDec = new Rect(radius, radius, bitmapCopy.getWidth() - radius, bitmapCopy.getHeight() - radius);
        paint.setAntiAlias(true);
        // 透明背景
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xFF424242);// 灰色背景色

        // 圆形
        canvas.drawCircle(bitmapCopy.getWidth() / 2, bitmapCopy.getHeight() / 2, bitmapCopy.getWidth() / 2 - radius, paint);
        // 图片绘制在圆形
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN, only pixels where the grey circle was drawn receive the image, so
        // everything outside the circle stays transparent.
        canvas.drawBitmap(bitmap, rectSrc, rectDec, paint);
        return bitmapCopy;
    }

}
