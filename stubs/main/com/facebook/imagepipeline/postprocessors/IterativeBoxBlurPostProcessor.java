package com.facebook.imagepipeline.postprocessors;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.Postprocessor;

/**
 * Stands in for Fresco's IterativeBoxBlurPostProcessor, whose blur runs native code that does not load on the JVM:
 * the same blur in plain Java, a box of blurRadius pixels each way, across then down, repeated iterations times.
 */
public class IterativeBoxBlurPostProcessor implements Postprocessor {
    private final int iterations;
    private final int radius;

    /**
     * No check here, unlike Fresco, which rejects iterations or radius below 1.
     */
    public IterativeBoxBlurPostProcessor(int iterations, int blurRadius) {
        this.iterations = iterations;
        this.radius = blurRadius;
    }

    @Override
    public void process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < iterations; i++) px = pass(pass(px, w, h, 1, 0), w, h, 0, 1);
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** Each pixel becomes the mean of the 2r+1 pixels around it along (dx, dy), edges repeated. */
    private int[] pass(int[] in, int w, int h, int dx, int dy) {
        int[] out = new int[in.length];
        int n = 2 * radius + 1;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int c = in[Math.min(h - 1, Math.max(0, y + k * dy)) * w + Math.min(w - 1, Math.max(0, x + k * dx))];
                    a += c >>> 24;
                    r += c >> 16 & 255;
                    g += c >> 8 & 255;
                    b += c & 255;
                }
                out[y * w + x] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
            }
        return out;
    }
}
