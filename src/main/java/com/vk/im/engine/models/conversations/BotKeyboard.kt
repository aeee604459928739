/*
 * Holds a bot keyboard as rows of buttons, with derived views for a grid layout and stream
 * serialization. flatButtons lists buttons row by row, and getButtonRow maps an index in that list
 * back to its row. spanCount gives a span count that every row's width divides.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

/**
 * Keyboard of a chat bot, laid out as rows of buttons.
 */
class BotKeyboard(
    val author: Member,
    val isOneTime: Boolean,
    val columnCount: Int,
    val buttons: List<List<BotButton>>
) : Serializer.StreamParcelableAdapter() {

    /**
     * A snapshot in row order taken once at construction.
     */
    val flatButtons = buttons.flatten()

    val rowCount: Int
        get() = buttons.size

    val spanCount: Int
        get() = spanCountDelegate.value

    private val spanCountDelegate = lazy {
        // Product of the row sizes: rows of 2 and 3 give 6, no rows give 1, and an empty row gives
        // 0. Computed on first read only.
        buttons.fold(1) { acc, row -> acc * row.size }
    }

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(author)
        s.writeBoolean(isOneTime)
        s.writeInt(columnCount)
        // The row count goes before the rows so a reader knows how many lists follow; this field
        // order is the stream format and a reader must take them in the same order.
        s.writeInt(buttons.size)
        for (row in buttons) {
            s.writeStreamParcelableList(row)
        }
    }

    // Finds the row holding the given position when all rows are laid out one after another
    fun getButtonRow(spanPosition: Int): List<BotButton> {
        var rowIndex = 0
        var rowEnd = buttons[0].size - 1

        // rowEnd is the flat index of the current row's last button; for rows of 2 and 3, position
        // 3 passes rowEnd 1, stops at rowEnd 4 and returns row 1. buttons must be non-empty and
        // the position below flatButtons.size, or indexing throws.
        while (spanPosition > rowEnd) {
            rowIndex++
            rowEnd += buttons[rowIndex].size
        }

        return buttons[rowIndex]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BotKeyboard) return false
        // flatButtons and spanCount derive from buttons, so the four constructor fields decide
        // equality, and hashCode mixes the same four.
        return author == other.author &&
            isOneTime == other.isOneTime &&
            columnCount == other.columnCount &&
            buttons == other.buttons
    }

    override fun hashCode(): Int {
        var result = author.hashCode()
        result = 31 * result + (if (isOneTime) 1 else 0)
        result = 31 * result + columnCount
        result = 31 * result + buttons.hashCode()
        return result
    }

    override fun toString(): String {
        return "BotKeyboard(author=$author, oneTime=$isOneTime, columnCount=$columnCount, " +
            "buttons=$buttons)"
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<BotKeyboard> = BotKeyboardCreator()
    }
}
