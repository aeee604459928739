/*
 * Holds the post's attached documents in the order added and redraws the whole list in the view
 * after each change; documents arrive from the loaded post or from the picker's activity result.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.app.Activity
import android.content.Intent
import com.dalsaza.lite.attachments.DocumentAttachment
import com.vk.dto.common.Attachment
import com.vk.newsfeed.posting.PostingPresenter
import org.json.JSONObject

/** The documents attached to the post. */
class AttachmentsPostingPresenter(private val posting: PostingPresenter, private val view: AttachmentsPostingViewController) {
    val items = ArrayList<DocumentAttachment>()

    fun add(doc: DocumentAttachment) {
        items.add(doc)
        view.setItems(items)
    }

    fun remove(attachment: Attachment) {
        // Removes the first equal element; an attachment not in the list leaves it unchanged but
        // still redraws.
        items.remove(attachment)
        view.setItems(items)
    }

    /** A document picked in the documents screen. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PICK_DOC && resultCode == Activity.RESULT_OK && data != null) add(DocumentAttachment(JSONObject(data.getStringExtra("doc"))))
    }

    companion object {
        const val PICK_DOC = 31
    }
}
