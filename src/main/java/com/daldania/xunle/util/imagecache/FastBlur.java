package com.daldania.xunle.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Same blur as AsyncFastBlur, run on the calling thread with the result returned directly.
 */
public class FastBlur {

    private static float horizontalRadius = 10;
    private static float verticalRadius = 10;
    private static int passes = 7;

    /**
     * Cost grows with passes times pixel count. Allocates two int buffers the size of the image
     * and a new ARGB_8888 bitmap.
     */
    public static Drawable blur(Bitmap original) {
        int[] currentPixels;
        int width;
        int height;

        width = original.getWidth();
        height = original.getHeight();

        int[] pix = new int[width * height];
        int[] resultPixels = new int[width * height];

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        original.getPixels(pix, 0, width, 0, 0, width, height);

        currentPixels = pix;
        // Each box pass transposes, so pairs with swapped dimensions blur rows, then columns. With
        // the two weighted passes the image is transposed sixteen times and ends in row order.
        for (int n = 0; n < passes; n++) {
            boxBlurPass(currentPixels, resultPixels, width, height, horizontalRadius);
            boxBlurPass(resultPixels, currentPixels, height, width, verticalRadius);
        }

        weightedBlurPass(currentPixels, resultPixels, width, height, horizontalRadius);
        weightedBlurPass(resultPixels, currentPixels, height, width, verticalRadius);

        result.setPixels(currentPixels, 0, width, 0, 0, width, height);

        Drawable d = new BitmapDrawable(result);


        return d;
    }

    private static void boxBlurPass(int [] bmpin, int[] bmpout, int w, int h, float radius) {
        // row start index
        int wi = 0;

        // radius float to int
        radius = (int) radius;

        // Literally radius * 2 + 1, but we pre compute it to avoid recalculating it every iteration)
        int widthScaled = 1 + ((int) radius << 1);

        // Sums never exceed 255*widthScaled, which the 256*widthScaled table covers. Radius 10
        // gives 21*256 = 5376 entries.
        int[] divLUT = new int[widthScaled * 0x100];
        for (int i = 0; i < widthScaled * 0x100; i++) {
            divLUT[i] = i / widthScaled;
        }

        // Calculate pass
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
                int c = bmpin[wi + clamp(x, 0, w - 1)];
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
                // clampedX is the pixel entering the window and clampedY the one leaving it.
                // Clamping repeats the edge pixel.
                int clampedY = (x - (int) radius < 0) ? 0 : x - (int) radius;

                int cadd = bmpin[wi + clampedX];
                int csub = bmpin[wi + clampedY];

                sumA += ((cadd >> 24) & 0xff) - ((csub >> 24) & 0xff);
                // The difference is shifted as a whole and keeps its sign, since subtraction binds
                // before >>.
                sumR += (cadd & 0xff0000) - (csub & 0xff0000) >> 16;
                sumG += (cadd & 0x00ff00) - (csub & 0x00ff00) >> 8;
                sumB += (cadd & 0x0000ff) - (csub & 0x0000ff);
            }

            // Advance the index
            wi += w;
        }
    }

    /**
     * Uses only the fractional radius. At 10 the weight is 1 and this pass is a transposing copy.
     * Row ends are copied unchanged.
     */
    private static void weightedBlurPass(int [] bmpin, int[] bmpout, int w, int h, float radius) {
        radius = radius - (int) radius;
        float weight = 1.0f / (1.0f + (radius * 2));
        float a, r, g, b;
        int c, left, middle, right;

        int hi = 0;

        for (int i = 0; i < h; i++) {
            bmpout[i] = bmpin[hi];
            int x = i + h;
            for (int j = 1; j < (w - 1); j++) {
                left = hi + j - 1;
                middle = hi + j;
                right = hi + j + 1;

                a = (int) ((((bmpin[left]>>24) & 0xFF) + ((bmpin[right]>>24) & 0xFF)) * radius);
                a += ((bmpin[middle]>>24) & 0xFF);
                a *= weight;
                a = (int) a;

                r = (int) ((((bmpin[left]>>16) & 0xFF) + ((bmpin[right]>>16) & 0xFF)) * radius);
                r += ((bmpin[middle]>>16) & 0xFF);
                r *= weight;
                r = (int) r;

                g = (int) ((((bmpin[left]>>8) & 0xFF) + ((bmpin[right]>>8) & 0xFF)) * radius);
                g += ((bmpin[middle]>>8) & 0xFF);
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

    private static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
}
