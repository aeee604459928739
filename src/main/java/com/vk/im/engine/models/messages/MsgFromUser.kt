package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.parseAttaches
import org.json.JSONArray
import org.json.JSONObject

/** What a message shows: its attachments, and content above (the text) or below them. */
interface WithUserContent {
    fun hasTopContent(): Boolean
    fun hasBottomContent(): Boolean
    /**
     * In the order of the array, minus types parseAttaches doesn't know.
     */
    val attachList: List<Attach>
}

/** A forwarded or replied-to message inside another. */
class NestedMsg

/** A message a user wrote: text and attachments (attachJson: the API's "attachments" array). */
class MsgFromUser(id: Int, peerId: Int, fromId: Int, time: Long, body: String, val attachJson: String = "[]") :
    Msg(id, peerId, fromId, time, body), WithUserContent {

    /** From the API's form: {id, peer_id, from_id, date (s), text, attachments}. */
    constructor(o: JSONObject) : this(o.getInt("id"), o.getInt("peer_id"), o.getInt("from_id"), o.getLong("date") * 1000,
        o.optString("text"), (o.optJSONArray("attachments") ?: JSONArray()).toString())

    /**
     * Parsed on first access and kept. An attachJson that isn't a JSON array throws here, not at
     * construction.
     */
    override val attachList by lazy { parseAttaches(JSONArray(attachJson), id) }

    /** The text is drawn above the attachments. */
    override fun hasTopContent() = body.isNotEmpty()

    /** Nothing (forwarded messages, keyboards) is drawn below them here. */
    override fun hasBottomContent() = false

    /**
     * Each element must be a message object. Its date in seconds becomes milliseconds, e.g. 1000 s
     * gives 1000000 ms.
     */
    companion object {
        /** The messages of an API array. */
        @JvmStatic
        fun parseList(a: JSONArray): List<Msg> = (0 until a.length()).map { MsgFromUser(a.getJSONObject(it)) }
    }
}
