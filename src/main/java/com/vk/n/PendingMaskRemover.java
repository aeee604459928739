package com.vk.n;

import com.vk.dto.masks.Mask;

import java.lang.reflect.Field;

import io.reactivex.functions.Consumer;

/**
 * A mask download failed: the mask is no longer pending. Built from downloadMask's anonymous step, whose controller
 * and mask javac keeps in its fields this$0 and val$mask.
 */
class PendingMaskRemover implements Consumer<Object> {
    private final MasksController controller;
    private final Mask mask;

    PendingMaskRemover(Object download) throws ReflectiveOperationException {
        // These names must match the fields of downloadMask's step; if they don't, this
        // constructor throws NoSuchFieldException.
        controller = (MasksController) field(download, "this$0");
        mask = (Mask) field(download, "val$mask");
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field field = o.getClass().getDeclaredField(name);
        // The fields are not public, so access has to be forced.
        field.setAccessible(true);
        return field.get(o);
    }

    @Override
    public void accept(Object error) {
        controller.pendingMasks.remove(mask);
    }
}
