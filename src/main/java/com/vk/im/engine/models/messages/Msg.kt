package com.vk.im.engine.models.messages

/** A message: its id, the dialog (peer) it belongs to, its author, time (ms) and text. */
abstract class Msg(val id: Int, val peerId: Int, val fromId: Int, val time: Long, val body: String) {
    /** The id it is known by here (the server's id). */
    val localId get() = id
    /**
     * The same value as fromId: the author's id.
     */
    val from get() = fromId
}
