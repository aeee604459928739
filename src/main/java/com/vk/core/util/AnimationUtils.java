/*
 * Holds shared interpolators and helpers that set one on an animator. The public fields are used
 * directly, while the helpers apply a private interpolator and return the same animator so calls
 * can chain.
 */
package com.vk.core.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

/** The interpolators shared by the app's show/hide animations. */
public class AnimationUtils {
    /**
     * defaultInterpolator and showInterpolator are separate objects with the same default curve.
     */
    public static final TimeInterpolator defaultInterpolator = new DecelerateInterpolator();
    public static final TimeInterpolator showInterpolator = new DecelerateInterpolator();
    public static final TimeInterpolator hideInterpolator = new AccelerateInterpolator();
    /** Fast out, slow in: content and controls. */
    private static final TimeInterpolator interpolator = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    /** Panels sliding in decelerate harder. */
    private static final TimeInterpolator panelInterpolator = new DecelerateInterpolator(2f);

    public static <T> ObjectAnimator ofArgb(T target, Property<T, Integer> property, int... colors) {
        // ofArgb blends each colour channel, unlike animating the colours as plain ints.
        return ObjectAnimator.ofArgb(target, property, colors);
    }

    public static Animator withInterpolator(Animator animator) {
        animator.setInterpolator(interpolator);
        return animator;
    }

    public static Animator withPanelInterpolator(Animator animator) {
        animator.setInterpolator(panelInterpolator);
        return animator;
    }
}
