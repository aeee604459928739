package com.vk.im.ui.components.dialogs_list.vc_models

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter

/** What a dialogs list shows: the dialogs of a filter, their users, and how many message requests wait. */
class DialogsListInfo(
    @JvmField val dialogs: List<Dialog>, @JvmField val filter: DialogsFilter, val profiles: ProfilesSimpleInfo, val requestsCount: Int
)

/** A list's scroll: the first row shown and its top (px); 0 and 0 when none is. */
class ScrollParams {
    @JvmField
    var position = 0

    @JvmField
    var offsetY = 0
}
