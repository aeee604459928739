/*
 * Java-callable setters that forward to put, replacing any earlier value stored under the key.
 */
package com.vk.core.extensions;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

public final class SparseArrayExt {
    public static void set(SparseBooleanArray array, int key, boolean value) {
        array.put(key, value);
    }

    public static void set(SparseIntArray array, int key, int value) {
        array.put(key, value);
    }
}
