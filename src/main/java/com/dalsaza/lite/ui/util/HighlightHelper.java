package com.dalsaza.lite.ui.util;

import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/** Draws the eye to a view: tints its background, then fades the tint out. */
public class HighlightHelper {
    public static void highlight(View view) {
        ColorDrawable tint = new ColorDrawable(0x555181B8);
        view.setBackground(tint);
        ObjectAnimator fade = ObjectAnimator.ofInt(tint, "alpha", 255, 0);
        fade.setStartDelay(1500);
        fade.setDuration(1000);
        fade.start();
    }
}
