package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer

/** A button of a bot keyboard: its label and the payload sent to the bot when pressed. */
data class BotButton(val label: String, val payload: String?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(label)
        // The payload may be null; the creator reads label and payload in this order.
        s.writeString(payload)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<BotButton>() {
            // The label is written non-null, and the !! throws if the stream holds null there.
            override fun createFromSerializer(s: Serializer) = BotButton(s.readString()!!, s.readString())
            override fun newArray(size: Int) = arrayOfNulls<BotButton>(size)
        }
    }
}
