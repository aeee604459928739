/*
 * Turns replaced dialog counts into engine events: for each replacement whose count differs from
 * the one it replaced, it sends a count-changed event through the handler.
 */
package com.vk.im.engine.internal.storage_trigger_impl

import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.events.OnDialogsCountChangedEvent
import com.vk.im.engine.internal.storage.StorageTrigger
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel
import com.vk.im.engine.internal.storage.models.StorageModelReplacement

/** Tells the subscribers of the app's engine each stored dialog count that changed. */
class DialogsCountStorageTrigger(private val handler: StorageTriggerHandler) : StorageTrigger<DialogsCountStorageModel> {

    override fun onModelsReplaced(replacements: Collection<StorageModelReplacement<DialogsCountStorageModel>>) {
        for (r in replacements) {
            // A filter stored for the first time always counts as changed, because a null old
            // count differs from any Int; a count going from 5 to 5 sends nothing.
            if (r.old?.count != r.new.count) {
                ImEngineHolder.get().environment().sendEvent(handler, OnDialogsCountChangedEvent(null, r.new.filter, r.new.count))
            }
        }
    }
}
