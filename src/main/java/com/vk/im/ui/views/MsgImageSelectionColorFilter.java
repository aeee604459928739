/*
 * A colour filter that paints the vkim_selected colour over a picture, for a selected message.
 */
package com.vk.im.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;

import com.vk.im.ui.R;

/** The tint of a selected message's picture. */
public class MsgImageSelectionColorFilter extends PorterDuffColorFilter {
    public MsgImageSelectionColorFilter(Context context) {
        // SRC_ATOP draws the colour only over the image's opaque pixels, so transparent areas stay
        // clear.
        super(ContextCompat.getColor(context, R.color.vkim_selected), PorterDuff.Mode.SRC_ATOP);
    }
}
