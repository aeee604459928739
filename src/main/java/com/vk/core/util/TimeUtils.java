package com.vk.core.util;

public class TimeUtils {
    /** Now, in unix seconds. */
    public static int getCurrentTime() {
        // Truncated to whole seconds; an int holds this until 2^31 seconds past the epoch.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
