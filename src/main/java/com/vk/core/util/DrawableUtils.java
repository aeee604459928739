package com.vk.core.util;

import android.graphics.drawable.Drawable;
import android.util.Property;

public class DrawableUtils {
    /** A drawable's alpha (0-255), for animators. */
    public static final Property<Drawable, Integer> ALPHA = new Property<Drawable, Integer>(Integer.class, "alpha") {
        @Override
        public Integer get(Drawable drawable) {
            return drawable.getAlpha();
        }

        @Override
        public void set(Drawable drawable, Integer value) {
            drawable.setAlpha(value);
        }
    };
}
