package com.dalsaza.lite.fragments;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/** Smooth-scrolls until the target row sits in the middle of the list. */
public class SmoothCenterScroller extends LinearSmoothScroller {
    public SmoothCenterScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
    }
}
