package com.vk.newsfeed.posting.viewpresenter.text

import com.dalsaza.lite.UserProfile
import com.vk.newsfeed.posting.PostingPresenter

private val MENTION = Regex("(?:^|\\s)@(\\w+)$")

/** The post's text; a word starting with @ before the cursor asks for mentions, a picked one replaces it. */
class TextPostingPresenter(private val posting: PostingPresenter, private val view: TextPostingView) {
    var text = ""
        private set
    private var cursor = 0

    fun setText(text: String) = view.setText(text)

    fun onTextChanged(text: String, cursor: Int) {
        this.text = text
        // A negative cursor, when there is no selection, counts as the end of the text.
        this.cursor = if (cursor < 0) text.length else cursor
        // null when no @word ends at the cursor.
        posting.onMentionQuery(MENTION.find(text.substring(0, this.cursor))?.groupValues?.get(1))
    }

    /** Puts the mention markup ([id1|Anna Petrova]) in place of the @word. */
    fun insertMention(profile: UserProfile) {
        // Searches back from just before the cursor; with no @, nothing is replaced.
        val start = text.lastIndexOf('@', cursor - 1)
        if (start >= 0) view.replace(start, cursor, "[id${profile.uid}|${profile.fullName}] ")
    }
}
