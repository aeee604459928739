package com.vk.core.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/** The app's fragment base: it closes its screen with its host and is offered the back button first. */
public class FragmentImpl extends Fragment {
    /** The host's context: the app's fragments ask for it only while attached. */
    @android.support.annotation.NonNull
    @Override
    public Context getContext() {
        // The annotation only states the attached rule; the value comes from super unchanged.
        return super.getContext();
    }

    /** Closes the screen with its host. */
    public void finish() {
        // Does nothing when detached.
        if (getActivity() != null) getActivity().finish();
    }

    /** The back button, which the host offers the shown fragment first: true when taken. */
    public boolean onBackPressed() {
        // false leaves the back press to the host.
        return false;
    }
}
