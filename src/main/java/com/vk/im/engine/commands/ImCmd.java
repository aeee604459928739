package com.vk.im.engine.commands;

import com.vk.im.engine.ImEnvironment;

/** A piece of engine work (reading or filling the storage, asking the API) with its result. */
public abstract class ImCmd<V> {
    /**
     * May throw anything; submitSyncNow passes runtime exceptions on and wraps checked ones.
     */
    public abstract V execute(ImEnvironment env) throws Exception;
}
