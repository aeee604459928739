package com.dalsaza.lite.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.util.SparseArrayCompat;

/** An icon whose colour fades from one to the other as its alpha goes from 0 to 255; filters are cached by colour. */
public class TransitionFadeDrawable extends Drawable {
    private final Drawable icon;
    private final int fromColor;
    private final int toColor;
    private final SparseArrayCompat<ColorFilter> filters;

    public TransitionFadeDrawable(Drawable icon, int fromColor, int toColor, SparseArrayCompat<ColorFilter> filters) {
        this.icon = icon;
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.filters = filters;
        setAlpha(0);
    }

    @Override
    public void setAlpha(int alpha) {
        int color = ColorUtils.blendARGB(fromColor, toColor, alpha / 255f);
        if (filters.get(color) == null) filters.put(color, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        setColorFilter(filters.get(color));
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        icon.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public ColorFilter getColorFilter() {
        return icon.getColorFilter();
    }

    @Override
    public void draw(Canvas canvas) {
        icon.setBounds(getBounds());
        icon.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return icon.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return icon.getIntrinsicHeight();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
