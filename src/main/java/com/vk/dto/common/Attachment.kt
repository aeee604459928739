package com.vk.dto.common

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Something attached to a post; toString() is its API form ("doc1_5"). */
abstract class Attachment {
    /**
     * ACTION_VIEW with this address lets the system pick the app; startActivity throws if none
     * handles it.
     */
    abstract val url: String

    /** Opens it in the app that shows its kind. */
    fun open(context: Context) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
