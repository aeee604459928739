/*
 * Maps storage model classes to triggers and, for dialog replacements, turns each batch of old/new
 * pairs into refresh calls on one shared StorageTriggerHandler. getTrigger builds a fresh trigger
 * on every call from a lambda keyed by class, so all triggers from one factory share the handler
 * it was given. The account and dialog triggers keep no state; they only decide which handler
 * calls a batch needs.
 */
package com.vk.im.engine.internal.storage_trigger_impl

import com.vk.im.engine.internal.storage.StorageTrigger
import com.vk.im.engine.internal.storage.StorageTriggerFactory
import com.vk.im.engine.internal.storage.models.DialogStorageModel
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel
import com.vk.im.engine.internal.storage.models.StorageModelReplacement
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.account.AccountInfo
import com.vk.im.engine.models.dialogs.DialogsFilter

class StorageTriggerFactoryImpl(private val handler: StorageTriggerHandler) : StorageTriggerFactory {

    /**
     * Lookup is by exact Class, so a subclass of a listed model gets no trigger.
     */
    private val triggers = mapOf<Class<*>, () -> StorageTrigger<*>>(
        DialogsCountStorageModel::class.java to { DialogsCountStorageTrigger(handler) },
        DialogStorageModel::class.java to { DialogStorageTrigger(handler) },
        AccountInfo::class.java to { AccountInfoStorageTrigger(handler) }
    )

    @Suppress("UNCHECKED_CAST")
    override fun <T> getTrigger(clazz: Class<T>): StorageTrigger<T>? {
        // Yields null for any class not in the map; the cast is unchecked, so the trigger's type
        // rests on each key being paired with a trigger for that same model.
        return triggers[clazz]?.invoke() as StorageTrigger<T>?
    }

    private class AccountInfoStorageTrigger(
        private val handler: StorageTriggerHandler
    ) : StorageTrigger<AccountInfo> {

        override fun onModelsReplaced(
            replacements: Collection<StorageModelReplacement<AccountInfo>>
        ) {
            // Every batch, even an empty one, causes the invalidation; the replacements are not
            // read.
            handler.invalidateAccountInfo()
        }
    }

    private class DialogStorageTrigger(
        private val handler: StorageTriggerHandler
    ) : StorageTrigger<DialogStorageModel> {

        override fun onModelsReplaced(
            replacements: Collection<StorageModelReplacement<DialogStorageModel>>
        ) {
            // An unread counter dropped to zero
            val unreadCountChanged = replacements.any {
                val old = it.old
                val new = it.new
                (old == null || old.unreadCount != new.unreadCount) && new.unreadCount == 0 ||
                    old?.localUnreadCount != new.localUnreadCount && new.localUnreadCount == 0
            }
            if (unreadCountChanged) {
                handler.invalidateDialogsCount(DialogsFilter.UNREAD)
            }

            // Requests changed
            val requestsCountChanged = replacements.any {
                // On both sides the local status, when set, overrides the server status.
                val old = it.old?.run { localMsgRequestStatus ?: msgRequestStatus }
                val new = it.new.run { localMsgRequestStatus ?: msgRequestStatus }

                // Matches a dialog with no earlier status, a move out of PENDING, or any dialog
                // now PENDING, even if it was PENDING before.
                old == null || old == MsgRequestStatus.PENDING && new != MsgRequestStatus.PENDING ||
                    new == MsgRequestStatus.PENDING
            }
            if (requestsCountChanged) {
                handler.invalidateDialogsCount(DialogsFilter.REQUESTS)
            }

            // Request status changed
            for (replacement in replacements) {
                val old = replacement.old?.run { localMsgRequestStatus ?: msgRequestStatus }
                val new = replacement.new.run { localMsgRequestStatus ?: msgRequestStatus }

                // A dialog with no earlier status raises no event; only a known status that
                // differs, such as leaving PENDING, is reported, once per replacement.
                if (old != null && old != new) {
                    handler.notifyRequestChanged(
                        dialogId = replacement.new.id,
                        oldStatus = old,
                        newStatus = new
                    )
                }
            }
        }
    }
}
