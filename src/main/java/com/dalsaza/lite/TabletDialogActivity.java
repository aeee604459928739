package com.dalsaza.lite;

import android.view.ViewGroup;

/** The fragment host shown as a dialog on tablets: the screen sets the width, applyLayout sizes the window. */
public class TabletDialogActivity extends VKActivity {
    private int width;

    public void setWidth(int width) {
        this.width = width;
    }

    public void applyLayout() {
        // A width of 0 or less fills the screen, and the height always does. Call setWidth first.
        getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
