package com.vk.core.fragments;

import android.content.Intent;
import android.view.View;

/** FragmentImpl with more short names of the screens built on it, joined once each to the support Fragment's own. */
public class BaseFragment extends FragmentImpl {
    /** getString() */
    public String c(int resId) {
        return getString(resId);
    }

    /** isHidden() */
    public boolean B() {
        return isHidden();
    }

    /** getView() */
    public View E() {
        return getView();
    }

    /** Closes the screen with that result for its caller. */
    public void b(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
        getActivity().finish();
    }
}
