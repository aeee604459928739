package com.vk.im.ui.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A part of a screen with its own view, made for a parent and torn down with it. */
public abstract class BaseViewController {
    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onDestroyView() {
    }

    /** Makes the view for parent (not added to it) and starts it. */
    public View a(ViewGroup parent) {
        View view = createView(LayoutInflater.from(parent.getContext()), parent);
        onStart();
        return view;
    }

    /** Stops it and tears its view down. */
    public void c() {
        onStop();
        onDestroyView();
    }
}
