/*
 * Rebuilds a bot keyboard from a serializer stream: author, one-time flag, column count, then a
 * counted list of button rows.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/** Reads a BotKeyboard in the order its serializeTo writes it. */
class BotKeyboardCreator : Serializer.Creator<BotKeyboard>() {

    override fun createFromSerializer(s: Serializer): BotKeyboard {
        val author = s.readStreamParcelable(Member.CREATOR)!!
        val isOneTime = s.readBoolean()
        val columnCount = s.readInt()
        // The int read first is the row count, and each row is then read as its own list of
        // buttons, so 2 gives two rows.
        val buttons = List(s.readInt()) { s.readStreamParcelableList(BotButton.CREATOR)!! }
        return BotKeyboard(author, isOneTime, columnCount, buttons)
    }

    override fun newArray(size: Int) = arrayOfNulls<BotKeyboard>(size)
}
