package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.os.Handler
import android.os.Looper
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import com.vk.im.engine.models.attaches.Attach

/** The uploads of attachments, by localId: whether each runs, and how far it has come of its total. */
object UploadVc {
    /**
     * One store for all lists, keyed by localId.
     */
    private val flags = SparseBooleanArray()
    private val current = SparseIntArray()
    private val total = SparseIntArray()
    private val main = Handler(Looper.getMainLooper())

    fun getUploadFlags() = flags

    fun getCurrentArray() = current

    fun getTotalArray() = total

    /** Records the progress; when over (current reaches total) the flag is reset. Returns whether it runs. */
    fun onProgress(attach: Attach, current: Int, total: Int): Boolean {
        UploadProgressListener(attach).onProgress(current, total)
        // The flag is cleared by a posted task, so it stays set until the main thread runs it. For
        // example, 50 of 100 runs and 100 of 100 ends.
        if (current < total) flags.put(attach.localId, true) else main.post(ResetUploadFlagTask(attach.localId))
        return current < total
    }
}
