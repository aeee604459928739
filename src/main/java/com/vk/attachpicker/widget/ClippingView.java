package com.vk.attachpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Property;

/**
 * The image that flies between a thumbnail and the viewer. It scales from its top left corner and is cut by
 * its clips: CLIP_LEFT from both sides, CLIP_TOP and CLIP_BOTTOM from the top and the bottom.
 */
public class ClippingView extends LocalImageView {
    public static final Property<ClippingView, Integer> CLIP_LEFT = clip(0), CLIP_TOP = clip(1), CLIP_BOTTOM = clip(2);
    private final int[] clips = new int[3];

    public ClippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A zero pivot makes scaling keep the top left corner on the rect the image flies from or
        // to.
        setPivotX(0);
        setPivotY(0);
    }

    private static Property<ClippingView, Integer> clip(final int side) {
        return new Property<ClippingView, Integer>(Integer.class, "clip" + side) {
            @Override
            public Integer get(ClippingView view) {
                return view.clips[side];
            }

            @Override
            public void set(ClippingView view, Integer value) {
                view.clips[side] = value;
                // Invalidates on every animated step so the new clip is drawn.
                view.invalidate();
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In unscaled view pixels. With width 200 and CLIP_LEFT 20, columns 20 to 180 stay
        // visible.
        canvas.clipRect(clips[0], clips[1], getWidth() - clips[0], getHeight() - clips[2]);
        super.onDraw(canvas);
    }
}
