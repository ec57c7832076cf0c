/*
 * Derives an average color and blurred copies from bitmaps. stackBlur runs boxBlur four times,
 * each pass blurring rows and writing them transposed so the next pass blurs the other axis, with
 * one buildSumLookup table shared by all passes.
 */
package com.opentable.utils;

import android.graphics.Bitmap;

public class ImageProcessing {

    /**
     * Uses image resize to determine the average color.
     * this is faster than using an average across all pixels
     *
     * @param bitmap Bitmap to be processed
     * @return int color
     */
    public static int getAverageColor(Bitmap bitmap) {
        Bitmap temp = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        return temp.getPixel(0, 0);
    }

    /*
     * Blurs the bitmap with repeated horizontal and vertical box blurs.
     * Returns null if the blur fails.
     */
    public static Bitmap stackBlur(Bitmap original, int radius) {
        try {
            int w = original.getWidth();
            int h = original.getHeight();

            int[] currentPixels = new int[w * h];
            original.getPixels(currentPixels, 0, w, 0, 0, w, h);
            int[] newPixels = new int[w * h];

            int[] sumLookupTable = buildSumLookup(radius);
            for (int i = 0; i < 2; i++) {
                // The first call blurs the rows of the w-by-h image into a transposed h-by-w
                // array; the second, with width and height swapped, blurs the former columns and
                // transposes back, so each loop ends with the result in currentPixels in w-by-h
                // order.
                boxBlur(currentPixels, newPixels, w, h, radius, sumLookupTable);
                boxBlur(newPixels, currentPixels, h, w, radius, sumLookupTable);
            }

            Bitmap.Config cfg = original.getConfig();
            // getConfig can return null, in which case RGB_565 is used.
            if (cfg == null)
                cfg = Bitmap.Config.RGB_565;
            return Bitmap.createBitmap(currentPixels, w, h, cfg);

        } catch (Exception e) {
            android.util.Log.e("ImgProc",
                    "Error: stackBlur failed: " + e.getLocalizedMessage());
        } catch (OutOfMemoryError e) {
            android.util.Log.e("ImgProc",
                    "Error: stackBlur failed: " + e.getLocalizedMessage());
        }
        return null;
    }

    /*
     * Blurs each row of src and writes it transposed into dst.
     */
    static void boxBlur(int[] src, int[] dst, int width, int height,
                        int radius, int[] sumLookupTable) {

        // The window spans radius pixels on each side of the centre; the row's first pixel is
        // counted radius+1 times to stand in for pixels before column 0. Pixels 1..radius are read
        // directly, so radius must be less than width.
        int subCount = radius + 1;

        int pos, sumA, sumG, sumR, sumB;

        pos = sumA = sumG = sumR = sumB = 0;

        int srcIndex = 0;
        int dstIndex;
        @SuppressWarnings("UnusedAssignment") int srcPixel = 0;

        for (int y = 0; y < height; y++) {
            sumA = sumG = sumR = sumB = 0;

            dstIndex = y;

            srcPixel = src[srcIndex];
            sumA += subCount * ((srcPixel >> 24) & 0xFF);
            sumR += subCount * ((srcPixel >> 16) & 0xFF);
            sumG += subCount * ((srcPixel >> 8) & 0xFF);
            sumB += subCount * (srcPixel & 0xFF);

            for (int i = 1; i <= radius; i++) {
                srcPixel = src[srcIndex + i];
                sumA += ((srcPixel >> 24) & 0xFF);
                sumR += ((srcPixel >> 16) & 0xFF);
                sumG += ((srcPixel >> 8) & 0xFF);
                sumB += (srcPixel & 0xFF);
            }

            for (int x = 0; x < width; x++) {
                // Each channel sum is divided by 2r+1 through the table; dstIndex starts at y and
                // steps by height, so pixel (x,y) lands at row x, column y of the output.
                dst[dstIndex] = (sumLookupTable[sumA] << 24)
                        | (sumLookupTable[sumR] << 16)
                        | (sumLookupTable[sumG] << 8) | sumLookupTable[sumB];
                dstIndex += height;

                // Slides the window by adding the pixel at x+radius+1, clamped to the last column,
                // and dropping the one at x-radius, clamped to column 0.
                pos = x + subCount;
                pos = pos < width ? pos : width - 1;
                srcPixel = src[srcIndex + pos];
                sumA += ((srcPixel >> 24) & 0xFF);
                sumR += ((srcPixel >> 16) & 0xFF);
                sumG += ((srcPixel >> 8) & 0xFF);
                sumB += (srcPixel & 0xFF);

                pos = x - radius;
                pos = pos > 0 ? pos : 0;

                srcPixel = src[srcIndex + pos];
                sumA -= ((srcPixel >> 24) & 0xFF);
                sumR -= ((srcPixel >> 16) & 0xFF);
                sumG -= ((srcPixel >> 8) & 0xFF);
                sumB -= (srcPixel & 0xFF);
            }
            srcIndex += width;
        }
    }

    private static int[] buildSumLookup(int radius) {

        // Sums reach at most 255*(2r+1), so the table has 256*(2r+1) entries; for example, radius
        // 2 gives divisor 5, and a sum of 637 maps to 127.
        int divisor = (radius * 2) + 1;
        int[] lookup = new int[256 * divisor];

        int len = lookup.length;
        for (int i = 0; i < len; i++) {
            lookup[i] = (i / divisor);
        }
        return lookup;
    }

}
