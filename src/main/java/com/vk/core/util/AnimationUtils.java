package com.vk.core.util;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtils {
    public static final TimeInterpolator defaultInterpolator = new DecelerateInterpolator();
}
