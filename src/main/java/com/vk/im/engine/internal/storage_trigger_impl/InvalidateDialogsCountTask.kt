package com.vk.im.engine.internal.storage_trigger_impl

import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel
import com.vk.im.engine.models.dialogs.DialogsFilter

/**
 * Recounts the stored dialogs of the filter and stores the count (whose trigger tells subscribers). It works
 * on the storage of the app's engine, the one that made the handler.
 */
fun invalidateDialogsCountTask(handler: StorageTriggerHandler, filter: DialogsFilter): () -> Unit = {
    val storage = ImEngineHolder.get().environment().storage()
    val count = storage.dialogsStorage.count(filter)
    storage.dialogsStorage.countStorage.save(listOf(DialogsCountStorageModel(filter, count, storage.versionStorage.version)))
}
