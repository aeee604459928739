package com.vk.core.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects that can't be parcelled across a screen's recreation: the object stays in memory and the
 * saved Bundle holds its number. After the process is gone, get() finds nothing.
 */
public class AppStateCache {
    private static final Map<Integer, Object> objects = new HashMap<>();
    private static int next;

    public static synchronized void put(Bundle state, String key, Object value) {
        // Numbers start at 1, so a missing key (getInt gives 0) finds nothing.
        objects.put(++next, value);
        state.putInt(key, next);
    }

    public static synchronized <T> T get(Bundle state, String key, Class<T> type) {
        Object value = objects.get(state.getInt(key));
        // A missing number, or an object of another type, gives null.
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
