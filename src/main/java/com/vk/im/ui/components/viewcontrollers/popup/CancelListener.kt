/*
 * Turns an optional no-argument callback into a dialog cancel listener; a null callback makes
 * cancelling do nothing.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.content.DialogInterface

internal class CancelListener(private val callback: (() -> Unit)?)
    : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        callback?.invoke()
    }
}
