package com.dalsaza.lite.api;

import android.support.v4.app.Fragment;

/** A callback for requests whose answer carries nothing but success. */
public abstract class ResultlessCallback extends SimpleCallback<Object> {
    public ResultlessCallback(Fragment fragment) {
        super(fragment);
    }

    public abstract void onSuccess();

    @Override
    public final void onSuccess(Object result) {
        // Final, so subclasses answer only through onSuccess(); the result is dropped.
        onSuccess();
    }
}
