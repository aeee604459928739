package com.vk.im.ui.utils

import android.content.Intent
import android.content.IntentFilter

object IntentUtils {
    /** The system's broadcasts that the clock, time zone or date changed. */
    @JvmStatic
    fun createTimeChangedFilter() = IntentFilter(Intent.ACTION_TIME_CHANGED).apply {
        // ACTION_TIME_CHANGED alone misses time zone and date changes, so both are added.
        addAction(Intent.ACTION_TIMEZONE_CHANGED)
        addAction(Intent.ACTION_DATE_CHANGED)
    }
}
