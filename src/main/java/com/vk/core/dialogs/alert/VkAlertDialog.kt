package com.vk.core.dialogs.alert

import android.content.Context
import android.support.v7.app.AlertDialog

/** The app's alert dialogs (support library, in the activity's theme). */
class VkAlertDialog {
    /**
     * Adds nothing: all of AlertDialog.Builder applies as it is.
     */
    class Builder(context: Context) : AlertDialog.Builder(context)
}
