/*
 * Gives a new empty IntArrayList on each call, never a shared one.
 */
package com.vk.im.engine.utils.collection;

public final class IntCollectionExt {
    public static IntArrayList empty() {
        return new IntArrayList();
    }
}
