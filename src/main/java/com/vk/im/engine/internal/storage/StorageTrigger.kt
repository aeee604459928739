package com.vk.im.engine.internal.storage

import com.vk.im.engine.internal.storage.models.StorageModelReplacement

/** Runs after models of one class are replaced in the storage. */
interface StorageTrigger<T> {
    /**
     * Called once per replace, after its transaction committed, with every model written.
     */
    fun onModelsReplaced(replacements: Collection<StorageModelReplacement<T>>)
}
