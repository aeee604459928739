package com.vk.im.ui.components.msg_list

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

/** What a chat's message list shows. */
class StateHistory {
    var history = MsgHistory()
    /**
     * Null until rows are built; refresh then shows none.
     */
    var entryList: AdapterEntryList? = null
    /**
     * The same object as entryList.
     */
    val entries get() = entryList
    /** The message to scroll to at the next refresh, -1 for none. */
    var scrollToMsgVkId = -1
    val dialog = DialogHolder()
    var profiles = ProfilesSimpleInfo()
    var deleteForAllChecked = false

    /** Just past the newest message loaded if newer ones exist, else Int.MAX_VALUE. */
    val weight get() = history.list.lastOrNull()?.takeIf { history.hasHistoryAfter }?.let { it.id + 1 } ?: Int.MAX_VALUE

    /**
     * The row list becomes a new list of the same entries. profiles and the dialog are taken as
     * the same objects.
     */
    fun copyFrom(o: StateHistory) {
        history = o.history.copy()
        entryList = o.entryList?.copy()
        scrollToMsgVkId = o.scrollToMsgVkId
        dialog.join(o.dialog.value)
        profiles = o.profiles
        deleteForAllChecked = o.deleteForAllChecked
    }
}

/** The dialog of a state, once known. */
class DialogHolder {
    var value: Dialog? = null
        private set

    fun join(dialog: Dialog?) {
        value = dialog
    }
}
