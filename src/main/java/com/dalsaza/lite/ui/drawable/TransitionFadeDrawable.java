/*
 * Wraps an icon with zero inset and uses alpha to pick a tint instead of an opacity. Each alpha
 * maps to a colour between fromColor and toColor, which is applied with SRC_IN. The filter cache
 * is passed in, so several drawables can share it.
 */
package com.dalsaza.lite.ui.drawable;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.util.SparseArrayCompat;

/** An icon whose colour fades from one to the other as its alpha goes from 0 to 255; filters are cached by colour. */
public class TransitionFadeDrawable extends InsetDrawable {
    private final int fromColor;
    private final int toColor;
    private final SparseArrayCompat<ColorFilter> filters;

    public TransitionFadeDrawable(Drawable icon, int fromColor, int toColor, SparseArrayCompat<ColorFilter> filters) {
        super(icon, 0);
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.filters = filters;
        // Starts the tint at fromColor, because alpha 0 blends with fraction 0.
        setAlpha(0);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha 255 gives fraction 1 and so toColor, while 128 gives about half of each colour.
        int color = ColorUtils.blendARGB(fromColor, toColor, alpha / 255f);
        // A colour that was already seen reuses its filter, so each alpha step creates at most one
        // new filter.
        if (filters.get(color) == null) filters.put(color, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        setColorFilter(filters.get(color));
    }
}
