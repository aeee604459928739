/*
 * Shows a picture clipped to a rounded rectangle with four separately set corners. setLocalImage
 * only stores the image; setRemoteImage then decodes its file or falls back to the placeholder.
 */
package com.vk.im.ui.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vk.im.engine.models.attaches.ImageList;

/**
 * A picture with rounded corners: its local image, else its placeholder (this host has no image pipeline to fetch
 * remote pictures).
 */
public class FrescoImageView extends ImageView {
    /**
     * Reused on each draw so no path is allocated per frame.
     */
    private final Path clip = new Path();
    /**
     * Holds an x and a y value per corner; the zeros give square corners until radii are set.
     */
    private float[] radii = new float[8];
    private Drawable placeholder;
    private ImageList local;

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(int r) {
        setCornerRadii(r, r, r, r);
    }

    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        radii = new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        // Forces a redraw so onDraw clips with the new radii.
        invalidate();
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        setImageDrawable(placeholder);
    }

    public void setBgFillDrawable(Drawable fill) {
        setBackground(fill);
    }

    public void setLocalImage(ImageList images) {
        local = images;
    }

    public void setRemoteImage(ImageList images) {
        // The file path is the stored ImageList's url; without one the placeholder is shown again.
        if (local != null && local.getUrl() != null) setImageBitmap(BitmapFactory.decodeFile(local.getUrl()));
        else setImageDrawable(placeholder);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt at the current size on each draw. The clip covers only what
        // super.onDraw draws; the background from setBgFillDrawable is drawn before onDraw and is
        // not clipped.
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radii, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
