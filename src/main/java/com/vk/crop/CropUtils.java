package com.vk.crop;

import android.graphics.RectF;

public class CropUtils {
    /** The largest rect of that aspect ratio (width / height) centred in width x height less the insets. */
    public static RectF fitRect(float aspectRatio, int width, int height, float left, float top, float right, float bottom) {
        float w = width - left - right, h = height - top - bottom;
        // If the free area is wider than the ratio, the height bounds the rect, else the width.
        // E.g. 1000x500 free at ratio 1 gives 500x500.
        if (w / h > aspectRatio) w = h * aspectRatio;
        else h = w / aspectRatio;
        // Centres the rect in the free area. In that example x = left + 250.
        float x = left + (width - left - right - w) / 2f, y = top + (height - top - bottom - h) / 2f;
        return new RectF(x, y, x + w, y + h);
    }
}
