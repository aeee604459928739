/*
 * A solid rounded rectangle in the gift colour; the radius is in pixels, as GradientDrawable takes
 * it.
 */
package com.vk.im.ui.drawables;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.vk.im.ui.R;

/** The background of a gift's picture. */
public class MsgGiftFillerDrawable extends GradientDrawable {
    public MsgGiftFillerDrawable(Context context, int cornerRadius) {
        setColor(ContextCompat.getColor(context, R.color.vkim_gift));
        setCornerRadius(cornerRadius);
    }
}
