/*
 * A recycler row for a document attachment: bindAttachment shows the document's extension in the
 * preview and its title below, and keeps the attachment so onClick can open it in the row's
 * context.
 */
package com.vk.newsfeed.holders.attachments

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.DocumentAttachment
import com.vk.dto.common.Attachment

/** A document's thumbnail: its type in a frame, its title under it; a tap opens the document. */
class DocumentThumbnailHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.posting_doc, parent, false)), View.OnClickListener {
    private var doc: Attachment? = null

    fun setPadding(padding: Int) = itemView.setPadding(padding, padding, padding, padding)

    fun bindAttachment(attachment: Attachment) {
        doc = attachment
        // The cast throws for any attachment that is not a DocumentAttachment.
        val d = attachment as DocumentAttachment
        itemView.findViewById<TextView>(R.id.doc_preview).text = d.ext
        itemView.findViewById<TextView>(R.id.doc_title).text = d.title
    }

    override fun onClick(v: View?) {
        // Before any bind doc is null, and a click does nothing.
        doc?.open(itemView.context)
    }
}
