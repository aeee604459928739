package com.dalsaza.lite.api;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

/** A request's callback bound to a fragment: nothing runs once the fragment has left its activity. */
public abstract class SimpleCallback<T> {
    private final Fragment fragment;

    public SimpleCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    public abstract void onSuccess(T result);

    /** A failed request shows its error as a toast. */
    public void onError(VKApiExecutionException error) {
        // fail calls this only while the fragment still has an activity for the toast.
        Toast.makeText(fragment.getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public final void deliver(T result) {
        // getActivity is null once the fragment is detached. The result is then dropped without
        // calling onError.
        if (fragment.getActivity() != null) onSuccess(result);
    }

    public final void fail(VKApiExecutionException error) {
        if (fragment.getActivity() != null) onError(error);
    }
}
