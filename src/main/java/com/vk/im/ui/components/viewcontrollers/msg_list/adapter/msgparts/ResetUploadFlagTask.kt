/*
 * A Runnable that, when run, stores false for its attachment id in UploadVc's upload-flag map.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

internal class ResetUploadFlagTask(private val attachId: Int) : Runnable {

    override fun run() {
        UploadVc.getUploadFlags().put(attachId, false)
    }
}
