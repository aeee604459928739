package com.vk.core.fragments;

import android.content.Intent;

/** FragmentImpl that can close its screen with a result for its caller. */
public class BaseFragment extends FragmentImpl {
    /** Closes the screen with that result for its caller. */
    public void finishWithResult(int resultCode, Intent data) {
        // Needs an attached fragment. The result is set before finish so that it reaches the
        // caller.
        getActivity().setResult(resultCode, data);
        getActivity().finish();
    }
}
