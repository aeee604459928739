/*
 * FrameLayout whose background colour an ObjectAnimator can drive through a Property.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.util.Property;
import android.widget.FrameLayout;

/** A FrameLayout whose background colour can be animated (BG_COLOR). */
public class BgColorFrameLayout extends FrameLayout {
    /**
     * The property reads the cached int instead of the background drawable, so an animator's start
     * value is the last colour set.
     */
    public static final Property<BgColorFrameLayout, Integer> BG_COLOR = new Property<BgColorFrameLayout, Integer>(Integer.class, "bgColor") {
        @Override
        public Integer get(BgColorFrameLayout layout) {
            return layout.color;
        }

        @Override
        public void set(BgColorFrameLayout layout, Integer color) {
            // The field is written first so that later reads through get match the colour just
            // applied.
            layout.color = color;
            layout.setBackgroundColor(color);
        }
    };
    /**
     * Starts at 0 until BG_COLOR sets it; setBackgroundColor alone does not update it.
     */
    private int color;

    public BgColorFrameLayout(Context context) {
        super(context);
    }
}
