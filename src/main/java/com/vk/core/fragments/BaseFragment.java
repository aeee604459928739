package com.vk.core.fragments;

import android.content.Intent;

/** FragmentImpl with more short names of the screens built on it, joined once each to the support Fragment's own. */
public class BaseFragment extends FragmentImpl {
    /** Closes the screen with that result for its caller. */
    public void b(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
        getActivity().finish();
    }
}
