package com.vk.im.ui.components.dialogs_list.vc_impl

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.ui.components.dialogs_list.vc_models.DialogsListInfo

/** What the list shows: its state (see DialogsListVc), dialogs, their users and the requests count (emptyParams). */
class StateList {
    /**
     * A plain field for Java; clear() and update() leave it as it is.
     */
    @JvmField
    var state = 0

    @JvmField
    var emptyParams = 0

    @JvmField
    var profiles = ProfilesSimpleInfo()
    var dialogs = emptyList<Dialog>()

    /**
     * The requests count goes to emptyParams; dialogs and profiles are replaced whole by the
     * info's own objects.
     */
    fun update(info: DialogsListInfo) {
        dialogs = info.dialogs
        profiles = info.profiles
        emptyParams = info.requestsCount
    }

    /**
     * Back to what a new StateList holds, except state.
     */
    fun clear() {
        dialogs = emptyList()
        profiles = ProfilesSimpleInfo()
        emptyParams = 0
    }
}

/** Who types in each dialog, by its id. */
class StateComposing {
    var composing = emptyMap<Int, List<MsgComposing>>()
}
