package com.vk.attachpicker.f;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** The viewer's root: hands every touch to the viewer's drag handling, taking the gesture over once a drag starts. */
class ViewerRootView extends FrameLayout {
    private final ViewerScreen screen;

    ViewerRootView(ViewerScreen screen, Activity activity) {
        super(activity);
        this.screen = screen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once handleTouch returns true, the gesture is taken from the children and its later
        // events come to onTouchEvent.
        return screen.handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        screen.handleTouch(ev);
        // Always true, so the rest of the gesture keeps coming here.
        return true;
    }
}
