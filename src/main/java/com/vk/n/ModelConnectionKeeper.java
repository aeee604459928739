package com.vk.n;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** Keeps the model download's connection, so cancel() can stop it. */
class ModelConnectionKeeper implements Consumer<Disposable> {
    private final MasksController controller;

    ModelConnectionKeeper(MasksController controller) {
        this.controller = controller;
    }

    @Override
    public void accept(Disposable connection) {
        // Each new subscription's connection is passed on; nothing here disposes an older one.
        controller.setModelDisposable(connection);
    }
}
