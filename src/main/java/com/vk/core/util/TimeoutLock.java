package com.vk.core.util;

import android.os.SystemClock;

/** Once locked, stays locked for the given time (ms), e.g. to drop repeated taps. */
public class TimeoutLock {
    private final long timeout;
    private long lockedUntil;

    public TimeoutLock(long timeout) {
        this.timeout = timeout;
    }

    public boolean isLocked() {
        // uptimeMillis doesn't jump with wall-clock changes, but it stops during deep sleep.
        return SystemClock.uptimeMillis() < lockedUntil;
    }

    public void lock() {
        // Locking again extends the lock from now.
        lockedUntil = SystemClock.uptimeMillis() + timeout;
    }
}
