/*
 * A solid GradientDrawable in the placeholder colour whose corners can be set one by one to match
 * a picture's.
 */
package com.vk.im.ui.drawables;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.vk.im.ui.R;

/** What a message's picture shows until it is there: a plain shape with the picture's corners. */
public class MsgImagePlaceholderDrawable extends GradientDrawable {
    public MsgImagePlaceholderDrawable(Context context) {
        // Zero radius gives square corners.
        this(context, 0);
    }

    public MsgImagePlaceholderDrawable(Context context, int cornerRadius) {
        setColor(ContextCompat.getColor(context, R.color.vkim_placeholder));
        setCornerRadius(cornerRadius);
    }

    public void setCornerRadii(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left.
        setCornerRadii(new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    public void setCornerRadius(int r) {
        // The cast selects the float overload; without it this method would call itself.
        setCornerRadius((float) r);
    }
}
