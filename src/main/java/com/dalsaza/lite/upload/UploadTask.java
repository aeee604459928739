package com.dalsaza.lite.upload;

import android.os.Parcelable;

import com.dalsaza.lite.ViewUtils;
import com.vk.instantjobs.PersistedArgs;

/** One upload: doUpload() does the work in the background (UploadUtils.start) and returns what the server saved. */
public abstract class UploadTask<S extends Parcelable> {
    volatile UploadUtils.Callback<S> callback;
    private volatile boolean cancelled;

    protected abstract S doUpload() throws Exception;

    void run() {
        Object outcome;
        try {
            outcome = doUpload();
        } catch (Exception e) {
            outcome = e;
        }
        onFinished(outcome);
    }

    /** The task ended with this result or error: the callback gets it once on the main thread unless cancelled. */
    @SuppressWarnings("unchecked")
    public void onFinished(Object outcome) {
        UploadUtils.Callback<S> cb = callback;
        callback = null;
        if (cb != null) ViewUtils.runOnUiThread(() -> {
            if (cancelled) return;
            if (outcome instanceof Exception) cb.onError((Exception) outcome);
            else cb.onDone((S) outcome);
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        onFinished(null);
    }

    /** Saves a task's arguments for the persisted job queue and makes the task from them (UploadUtils.restore). */
    public abstract static class ArgsWriter<T extends UploadTask<?>> {
        public void saveArgs(T task, PersistedArgs args) {
            args.putString("writer", getClass().getName());
        }

        protected abstract T restore(PersistedArgs args);
    }
}
