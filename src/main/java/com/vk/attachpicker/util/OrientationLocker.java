package com.vk.attachpicker.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** Keeps the activity in its current orientation between lock and unlock, or always once setLocked(true). */
public class OrientationLocker {
    private boolean locked;

    public void lock(Activity activity) {
        // Locks to whatever orientation is current at this call.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public void unlock(Activity activity) {
        // While setLocked(true) holds, unlock leaves the orientation locked.
        if (!locked) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
