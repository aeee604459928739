package com.dalsaza.lite.attachments

import com.vk.dto.common.Attachment
import org.json.JSONObject

/** A document (docs.get item) attached to a post. */
class DocumentAttachment(val json: JSONObject) : Attachment() {
    val title: String = json.optString("title")
    /**
     * Compared as is, so only a lowercase "gif" plays.
     */
    val ext: String = json.optString("ext")
    override val url: String = json.optString("url")

    /** A GIF plays in place. */
    fun isPlayable() = ext == "gif"

    /**
     * Example: owner -5 and id 12 give doc-5_12.
     */
    override fun toString() = "doc${json.optInt("owner_id")}_${json.optInt("id")}"
}
