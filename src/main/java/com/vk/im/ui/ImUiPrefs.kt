package com.vk.im.ui

import com.vk.core.util.AppContextHolder
import com.vk.im.engine.models.dialogs.DialogsFilter

/** The messages screens' saved settings: b() the dialogs list's filter (saved by a()). */
class ImUiPrefs {
    private val prefs get() = AppContextHolder.context.getSharedPreferences("im_ui", 0)

    fun b() = DialogsFilter.valueOf(prefs.getString("dialogs_filter", "MAIN")!!)

    fun a(filter: DialogsFilter) = prefs.edit().putString("dialogs_filter", filter.name).apply()

    companion object {
        @JvmField
        val b = ImUiPrefs()
    }
}
