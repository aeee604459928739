package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The view of one part of a message in the list. */
public abstract class MsgPartHolderBase {
    /**
     * Called once per holder. bind may then run many times as the row is reused.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void bind(MsgPartHolderBindArgs args);

    /** The view showing that attachment, if this part shows it. */
    public View getViewById(int localId) {
        return null;
    }

    /**
     * By default no progress is shown; parts with an upload override these.
     */
    public void updateProgress(int localId, int value, int max) {
    }

    public void hideProgress(int localId) {
    }

    protected void bindTime(MsgPartHolderBindArgs args, TextView view) {
        // HH:mm is the 24-hour clock in any locale, for example 09:05.
        view.setText(DateFormat.format("HH:mm", args.msg.getTime()));
    }
}
