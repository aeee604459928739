package com.vk.im.engine.models.attaches

import org.json.JSONArray

/** Something attached to a message, with the address it opens. */
interface Attach {
    val localId: Int
    val url: String
}

enum class AttachSyncState {
    DONE, UPLOADING;

    /**
     * True only while UPLOADING.
     */
    fun isInProgress() = this == UPLOADING
}

/** A picture's local file path or remote URL. */
class ImageList(val url: String?)

class AttachDoc(
    override val localId: Int, override val url: String, val extension: String, val size: Long,
    val remoteImageList: ImageList, val localImageList: ImageList = ImageList(null),
    val syncState: AttachSyncState = AttachSyncState.DONE
) : Attach

/** A stickers product given as a gift. */
class AttachGiftStickersProduct(override val localId: Int, override val url: String, val imageList: ImageList) : Attach

/** From the API's form: [{type: "doc", doc: {ext, size, url, preview}} or {type: "gift_stickers", gift_stickers: {url, image}}]. */
fun parseAttaches(a: JSONArray, msgId: Int): List<Attach> = (0 until a.length()).mapNotNull { i ->
    val type = a.getJSONObject(i).getString("type")
    // The payload sits under the key that type names.
    val o = a.getJSONObject(i).getJSONObject(type)
    // For example, message 57's third attachment (i = 2) gets 5702. Ids stay distinct only while a
    // message has fewer than 100 attachments.
    val localId = msgId * 100 + i
    // Unknown types give null, which mapNotNull drops, so indexes in the list may skip.
    when (type) {
        "doc" -> AttachDoc(localId, o.optString("url"), o.optString("ext"), o.optLong("size"), ImageList(o.optString("preview", null)))
        "gift_stickers" -> AttachGiftStickersProduct(localId, o.optString("url"), ImageList(o.optString("image", null)))
        else -> null
    }
}
