package com.vk.core.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Property;
import android.widget.TextView;

public class DrawableUtils {
    /** A drawable's alpha (0..255), for animators. */
    public static final Property<Drawable, Integer> ALPHA = new Property<Drawable, Integer>(Integer.class, "alpha") {
        @Override
        public Integer get(Drawable drawable) {
            return drawable.getAlpha();
        }

        @Override
        public void set(Drawable drawable, Integer alpha) {
            drawable.setAlpha(alpha);
        }
    };

    /** Puts that drawable, tinted with that colour, at the start of the text. */
    public static void setTintedDrawable(TextView view, int drawableRes, int colorRes) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(tint(view.getContext(), drawableRes, colorRes), null, null, null);
    }

    /** A copy of the drawable tinted with the colour. */
    public static Drawable tint(android.content.Context context, int drawableRes, int colorRes) {
        // mutate keeps the tint off other drawables from the same resource, which share state.
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setTint(ContextCompat.getColor(context, colorRes));
        return drawable;
    }

    /**
     * The same as tint.
     */
    public static Drawable getTintedDrawable(android.content.Context context, int drawableRes, int colorRes) {
        return tint(context, drawableRes, colorRes);
    }
}
