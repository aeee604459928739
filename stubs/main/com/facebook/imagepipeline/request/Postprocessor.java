package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;

/** Stands in for Fresco's Postprocessor (Fresco is not served here): changes a loaded bitmap in place. */
public interface Postprocessor {
    /**
     * Fresco's interface also has getName and getPostprocessorCacheKey.
     */
    void process(Bitmap bitmap);
}
