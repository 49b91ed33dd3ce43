package com.daldania.xunle.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线程池中模糊图片，结果Drawable通过Handler返回
 */

public class AsyncFastBlur {

    /**
     * Pool of cores times threadsPerCore, created on the first blurAsync.
     */
    private static ExecutorService executor;
    private static int threadsPerCore = 2;//每核线程数
    /**
     * Box passes use the integer part of a radius and weightedBlurPass the fractional part. A
     * radius of 10 gives a 21-pixel box and a fraction of 0.
     */
    private static float horizontalRadius = 10;

    private static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * threadsPerCore);
        }
        return executor;
    }

    private static float verticalRadius = 10;
    private static int passes = 7;

    /**
     * The Drawable is sent from a pool thread, and handleMessage runs on the handler's Looper
     * thread. With a null handler the image is blurred and the result discarded.
     */
    public static void blurAsync(Bitmap original, Handler handler) {
        getExecutor().submit(new BlurTask(original, handler));

    }

    private static void blurBitmap(Bitmap original, Handler handler) {
        int[] currentPixels;
        int width;
        int height;

        width = original.getWidth();
        height = original.getHeight();

        // Two int buffers of width*height plus the result bitmap. A 1000x1000 image needs about 4
        // MB per buffer.
        int[] pix = new int[width * height];
        int[] resultPixels = new int[width * height];

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        original.getPixels(pix, 0, width, 0, 0, width, height);

        currentPixels = pix;
        // Each pass writes its output transposed, so the second call with width and height swapped
        // blurs the original columns and turns the image back. Sixteen transposes in all leave
        // currentPixels in row order.
        for (int n = 0; n < passes; n++) {
            boxBlurPass(currentPixels, resultPixels, width, height, horizontalRadius);
            boxBlurPass(resultPixels, currentPixels, height, width, verticalRadius);
        }

        weightedBlurPass(currentPixels, resultPixels, width, height, horizontalRadius);
        weightedBlurPass(resultPixels, currentPixels, height, width, verticalRadius);

        result.setPixels(currentPixels, 0, width, 0, 0, width, height);


        if (handler != null) {
            BitmapDrawable d = new BitmapDrawable(result);
            Message msg = new Message();
            msg.obj = d;
            handler.sendMessage(msg);
        }
    }

    private static void boxBlurPass(int[] bmpin, int[] bmpout, int w, int h, float radius) {
        // row start index
        int hi = 0;

        // radius float to int
        radius = (int) radius;

        // Literally radius * 2 + 1, but we pre compute it to avoid recalculating it every iteration)
        int widthScaled = 1 + ((int) radius << 1);

        // A channel sum is at most 255*widthScaled, so 256*widthScaled entries cover every sum.
        // Radius 10 gives 5376 entries for a maximum sum of 5355.
        int[] divLUT = new int[widthScaled * 0x100];
        for (int i = 0; i < widthScaled * 0x100; i++) {
            divLUT[i] = i / widthScaled;
        }

        // Calculate
        // Loop through all bitmap rows
        for (int y = 0; y < h; y++) {
            // Clear out the accumulators
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;

            // Start from -radius to +radius to account for the initial buffer of pixels,
            // otherwise we'd be half the radius out of alignment
            // Loop through that row, from left to right and add up all the color values
            for (int x = -(int) radius; x <= radius; x++) {
                // Add up all the color values in the area of interest, and store them into their respective accumulators
                // clamp to avoid index outside the bitmap
                int c = bmpin[hi + clamp(x, 0, w - 1)];
                sumA += (c >> 24) & 0xff;
                sumR += (c >> 16) & 0xff;
                sumG += (c >> 8) & 0xff;
                sumB += c & 0xff;
            }

            // Loop through the remaining pixels
            // Use the values calculated above (Avg = Sum / pixel count)
            for (int x = 0, yi = y; x < w; x++, yi += h) {
                // Set the output pixel
                bmpout[yi] = (divLUT[sumA] << 24)
                        | (divLUT[sumR] << 16)
                        | (divLUT[sumG] << 8)
                        | divLUT[sumB];

                // Now add the color values for the next iteration
                // and remove the ones that are falling out of range
                int clampedX = (x + (int) radius + 1 > w - 1) ? w - 1 : x + (int) radius + 1;
                // The window slides one pixel: the pixel at x+radius+1 enters and the one at
                // x-radius leaves. Both are clamped, so edge pixels repeat.
                int clampedY = (x - (int) radius < 0) ? 0 : x - (int) radius;

                int cadd = bmpin[hi + clampedX];
                int csub = bmpin[hi + clampedY];
                sumA += ((cadd >> 24) & 0xff) - ((csub >> 24) & 0xff);
                // Subtraction binds tighter than >>, so the masked difference is shifted as a
                // whole. The arithmetic shift keeps the sign, e.g. 0x100000 - 0x300000 >> 16 =
                // -32.
                sumR += (cadd & 0xff0000) - (csub & 0xff0000) >> 16;
                sumG += (cadd & 0x00ff00) - (csub & 0x00ff00) >> 8;
                sumB += (cadd & 0x0000ff) - (csub & 0x0000ff);
            }

            // Advance the index
            hi += w;
        }
    }

    /**
     * Only the fractional radius matters here. With 10 it is 0, the weight is 1 and the pass
     * becomes a transposing copy. A fraction of 0.5 would give weight 0.5, i.e. (left + right) / 4
     * + middle / 2.
     */
    private static void weightedBlurPass(int[] bmpin, int[] bmpout, int w, int h, float radius) {
        radius = radius - (int) radius;
        float weight = 1.0f / (1.0f + (radius * 2));
        float a, r, g, b;
        int c, left, middle, right;

        int hi = 0;

        for (int y = 0; y < h; y++) {
            // The first and last pixel of each row are copied unblurred into the transposed
            // output.
            bmpout[y] = bmpin[hi];
            int x = y + h;
            for (int i = 1; i < (w - 1); i++) {
                left = hi + i - 1;
                middle = hi + i;
                right = hi + i + 1;

                a = (int) ((((bmpin[left] >> 24) & 0xFF) + ((bmpin[right] >> 24) & 0xFF)) * radius);
                a += ((bmpin[middle] >> 24) & 0xFF);
                a *= weight;
                a = (int) a;

                r = (int) ((((bmpin[left] >> 16) & 0xFF) + ((bmpin[right] >> 16) & 0xFF)) * radius);
                r += ((bmpin[middle] >> 16) & 0xFF);
                r *= weight;
                r = (int) r;

                g = (int) ((((bmpin[left] >> 8) & 0xFF) + ((bmpin[right] >> 8) & 0xFF)) * radius);
                g += ((bmpin[middle] >> 8) & 0xFF);
                g *= weight;
                g = (int) g;

                b = (int) ((((bmpin[left]) & 0xFF) + ((bmpin[right]) & 0xFF)) * radius);
                b += ((bmpin[middle]) & 0xFF);
                b *= weight;
                b = (int) b;

                c = (((int) a) << 24) | (((int) r) << 16) | (((int) g) << 8) | ((int) b);
                bmpout[x] = c;

                x += h;
            }
            bmpout[x] = bmpin[hi + w - 1];
            hi += w;
        }
    }

    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }

    private static class BlurTask implements Runnable {
        private Bitmap bitmap;
        private Handler handler;

        public BlurTask(Bitmap b1, Handler h1) {
            this.bitmap = b1;
            this.handler = h1;
        }

        @Override
        public void run() {
            blurBitmap(bitmap, handler);
        }
    }
}
