package com.vk.newsfeed.items.posting.item

/** The profile's row that starts a post: its hint. */
class PostingItemPresenter(var hint: String) {
    fun setHintText(text: String) {
        // Only the stored hint changes; nothing here redraws a view.
        hint = text
    }
}
