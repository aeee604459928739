package com.vk.core.dialogs

import android.app.ProgressDialog
import android.content.Context

/** The app's progress dialog. */
class VKProgressDialog(context: Context) : ProgressDialog(context)
