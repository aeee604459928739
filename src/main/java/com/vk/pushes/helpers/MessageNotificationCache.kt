package com.vk.pushes.helpers

/** The messages shown in notifications, by notification id (the conversation's peer id), oldest first. */
object MessageNotificationCache {
    class Item(val title: String, val link: String?) {
        val lines = ArrayList<String>()
    }

    /**
     * Insertion order keeps conversations as first seen; a new message for a known id appends
     * without moving it.
     */
    val items = LinkedHashMap<Int, Item>()

    fun add(notificationId: Int, title: String, text: String, link: String?) {
        // Title and link come from the first message; later ones only add lines.
        items.getOrPut(notificationId) { Item(title, link) }.lines.add(text)
    }

    fun remove(notificationId: Int) {
        items.remove(notificationId)
    }
}
