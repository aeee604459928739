package com.vk.core.simplescreen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen shown inside an activity: its view lies over the activity's content until it finishes. The topmost
 * screen gets the back key (back(Activity), called by the host activity).
 */
public abstract class BaseScreen {
    private Activity activity;
    private View view;
    /** The screen that showed this one (showScreen), if any. */
    protected BaseScreen parent;

    public abstract View createView(LayoutInflater inflater);

    public void show(Activity activity) {
        // Set before createView so that createView can use getActivity().
        this.activity = activity;
        view = createView(activity.getLayoutInflater());
        // The tag lets back() find the screen among the content's children.
        view.setTag(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    }

    public void showScreen(BaseScreen screen) {
        screen.parent = this;
        // Shown in the same activity above this one, which stays beneath it.
        screen.show(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public void finish() {
        // Finishing twice or before show does nothing, so onDestroy runs once per removal.
        if (view == null || view.getParent() == null) return;
        ((ViewGroup) view.getParent()).removeView(view);
        onDestroy();
    }

    /** True when the screen took the back key; else back finishes it. */
    public boolean handleBackPress() {
        return false;
    }

    public void onDestroy() {
    }

    public void setToolbarPaddingTop(int top) {
    }

    /** Gives the back key to the activity's topmost screen; false when none is shown. */
    public static boolean back(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child is the topmost, so the search runs from the end.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            Object tag = content.getChildAt(i).getTag();
            if (tag instanceof BaseScreen) {
                if (!((BaseScreen) tag).handleBackPress()) ((BaseScreen) tag).finish();
                // true even when the screen just finished: the key is spent.
                return true;
            }
        }
        return false;
    }
}
