/*
 * An error handler that deletes a mask's effect folder when its download fails; the first
 * constructor argument is ignored.
 */
package com.vk.n;

import com.vk.core.files.FileUtils;

import java.io.File;

import io.reactivex.functions.Consumer;

/** A failed mask download leaves no half-unpacked folder. */
class FailedMaskDirCleanup implements Consumer<Throwable> {
    private final File effectDir;

    FailedMaskDirCleanup(Object download, File effectDir) {
        this.effectDir = effectDir;
    }

    @Override
    public void accept(Throwable error) {
        FileUtils.delete(effectDir);
    }
}
