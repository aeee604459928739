package com.vk.core.extensions;

import android.util.SparseBooleanArray;

public final class SparseArrayExt {
    public static void set(SparseBooleanArray array, int key, boolean value) {
        array.put(key, value);
    }
}
