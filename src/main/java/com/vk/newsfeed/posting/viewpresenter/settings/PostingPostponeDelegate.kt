/*
 * Chains a date dialog into a time dialog on one Calendar seeded from the given date or now, and
 * reports to the listener only after both are picked, so cancelling either reports nothing.
 */
package com.vk.newsfeed.posting.viewpresenter.settings

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.util.Calendar
import java.util.Date

/** Picks a postpone date: a date picker, then a time picker, starting from the date set or now. */
class PostingPostponeDelegate(private val context: Context) {
    private var listener: ((Date) -> Unit)? = null

    fun setOnDateSelectedListener(listener: (Date) -> Unit) {
        this.listener = listener
    }

    fun showDatePicker(date: Date?) {
        val c = Calendar.getInstance()
        c.time = date ?: Date()
        DatePickerDialog(context, { _, y, m, d ->
            c.set(y, m, d)
            // set(y, m, d) keeps the seed's hour and minute, so the time dialog opens on them; m
            // is zero-based, as Calendar expects.
            TimePickerDialog(context, { _, h, min ->
                c.set(Calendar.HOUR_OF_DAY, h)
                c.set(Calendar.MINUTE, min)
                listener?.invoke(c.time)
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show()
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }
}
