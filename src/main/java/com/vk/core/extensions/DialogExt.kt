package com.vk.core.extensions

import android.app.Dialog

/** Whether there is a dialog and it is showing. */
fun Dialog?.isShown() = this != null && isShowing
