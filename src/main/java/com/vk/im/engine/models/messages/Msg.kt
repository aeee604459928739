package com.vk.im.engine.models.messages

import org.json.JSONObject

/** A message: its id, the dialog (peer) it belongs to, its author, time (ms) and text. */
open class Msg(val id: Int, val peerId: Int, val fromId: Int, val time: Long, val body: String) {

    /** From the API's form: {id, peer_id, from_id, date (s), text}. */
    constructor(o: JSONObject) :
        this(o.getInt("id"), o.getInt("peer_id"), o.getInt("from_id"), o.getLong("date") * 1000, o.optString("text"))
}
