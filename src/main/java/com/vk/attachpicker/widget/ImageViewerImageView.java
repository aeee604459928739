package com.vk.attachpicker.widget;

import android.content.Context;
import android.graphics.RectF;

/** A viewer page: the photo fitted in the page, zoomed about its centre as the viewer asks. */
public class ImageViewerImageView extends LocalImageView {
    private float scale = 1f;
    /** The viewer's current page. */
    int currentPosition;

    public ImageViewerImageView(Context context) {
        super(context);
    }

    public void setScale(float scale, boolean animated) {
        // Stored at once, so getScale returns the target scale even while the animation runs.
        this.scale = scale;
        if (animated) {
            animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public void resetScale() {
        setScale(1f, false);
    }

    public float getScale() {
        return scale;
    }

    /** Where the photo is drawn in the page, zoom included. */
    public RectF getDisplayRect() {
        RectF rect = computeDrawRect(getWidth(), getHeight(), getImageWidth(), getImageHeight(), true);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Scales about the view's centre, the default pivot. With width 1000, rect left 100 and
        // scale 2, the left edge is 500 + (100 − 500) × 2 = −300.
        return new RectF(cx + (rect.left - cx) * scale, cy + (rect.top - cy) * scale, cx + (rect.right - cx) * scale, cy + (rect.bottom - cy) * scale);
    }

    public boolean isImageLoaded() {
        return getDrawable() != null;
    }

    public void setCurrentPositionInImageViewer(int position) {
        currentPosition = position;
    }
}
