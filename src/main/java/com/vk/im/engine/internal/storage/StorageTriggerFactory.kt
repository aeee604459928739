package com.vk.im.engine.internal.storage

/** Gives the trigger for a stored model class, or null when it has none. */
interface StorageTriggerFactory {
    /**
     * Asked once per replace call. Null means old rows are not even read.
     */
    fun <T> getTrigger(clazz: Class<T>): StorageTrigger<T>?
}
