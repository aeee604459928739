package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.dialogs.DialogsFilter

/** How many dialogs a filter shows, stamped with the storage version it was counted under. */
data class DialogsCountStorageModel(val filter: DialogsFilter, val count: Int, val version: Int)
