/*
 * Sends one analytics event per filter change, carrying the old filter, the new filter and the
 * change source by enum name.
 */
package com.vk.im.ui.reporters

import com.dalsaza.lite.data.Analytics
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.components.common.DialogsFilterChangeSource

object DialogsListReporter {
    /** Sends the analytics event of a filter change now. */
    fun reportFilterChange(from: DialogsFilter, to: DialogsFilter, source: DialogsFilterChangeSource) {
        // The parameters are enum names, so renaming a constant changes what gets reported.
        Analytics.track("im_dialogs_filter").addParam("from", from.name).addParam("to", to.name).addParam("source", source.name).send().flush()
    }
}
