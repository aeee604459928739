/*
 * Records progress reports from an UploadProgressView into UploadVc's total and current arrays,
 * both keyed by the attachment's localId, so a later report for the same attachment writes over
 * the same keys.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import com.vk.core.extensions.SparseArrayExt
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.ui.views.msg.upload.UploadProgressView

internal class UploadProgressListener(private val attach: Attach)
    : UploadProgressView.ProgressListener {

    override fun onProgress(current: Int, total: Int) {
        SparseArrayExt.set(UploadVc.getTotalArray(), attach.localId, total)
        SparseArrayExt.set(UploadVc.getCurrentArray(), attach.localId, current)
    }
}
