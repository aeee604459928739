/*
 * Adapts a document thumbnail holder for the attachment preview list. It reuses the thumbnail
 * holder's item view, stretches the preview inside it to fill that view, and sends clicks to an
 * optional preview listener. A click on the doc_frame goes to onAttachmentFrameClick and does
 * nothing while no listener is set. A click on the item goes to onAttachmentClick, or to the base
 * holder's handler when no listener is set.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.dto.common.Attachment
import com.vk.extensions.findView
import com.vk.newsfeed.holders.attachments.DocumentThumbnailHolder
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewHolder
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.DocumentAttachment

public open class DocThumbHolder(holder: DocumentThumbnailHolder, i: Int) : BaseHolder(
    holder.itemView, i), AttachmentsPreviewHolder {
    companion object

    private val thumbHolder: DocumentThumbnailHolder
    /**
     * Null until setPreviewListener is called. Both click paths read it at click time, so a
     * listener set after construction still takes effect.
     */
    private var previewListener: AttachmentsPreviewInterfaces? = null
    private val thumbFrame: AttachmentPreviewFrame

    init {
        this.thumbHolder = holder
        // The frame's click listener looks up the preview listener only when clicked. With no
        // listener set, a frame click is ignored.
        this.thumbFrame = AttachmentPreviewFrame(thumbHolder.itemView.findViewById(R.id.doc_frame) as FrameLayout, object : View.OnClickListener {
            override fun onClick(view: View?) {
                getPreviewListener()?.onAttachmentFrameClick(getItem())
            }
        })
        // Padding is removed and doc_preview is set to MATCH_PARENT in both directions so the
        // thumbnail fills the item view. If the layout has no doc_preview, this step is skipped.
        thumbHolder.setPadding(0)
        val previewView: View? = thumbHolder.itemView.findView(R.id.doc_preview)
        if (previewView != null) {
            val layoutParams = previewView.getLayoutParams()
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun bind(item: Attachment) {
        thumbHolder.bindAttachment(item)
        // Playable documents handle the click in the thumbnail holder itself
        if (item is DocumentAttachment && item.isPlayable()) {
            thumbHolder.itemView.setOnClickListener(thumbHolder as View.OnClickListener)
        } else {
            // The listener is reassigned on every bind, so an item view bound earlier to a
            // playable document does not keep the thumbnail's own listener.
            thumbHolder.itemView.setOnClickListener(this as View.OnClickListener)
        }
    }

    override fun setPreviewListener(clickListener: AttachmentsPreviewInterfaces) {
        this.previewListener = clickListener
    }

    /**
     * Passes the selection state to the wrapper around doc_frame.
     */
    public fun setFrameSelected(z: Boolean) {
        thumbFrame.setSelected(z)
    }

    protected fun getPreviewListener(): AttachmentsPreviewInterfaces? {
        return this.previewListener
    }

    public override fun onClick(view: View?) {
        val attachmentsPreviewListener = previewListener
        // Without a listener, the base holder's click handling runs. With one, the bound item is
        // reported as an attachment click instead.
        if (attachmentsPreviewListener == null) {
            super.onClick(view)
        } else {
            attachmentsPreviewListener.onAttachmentClick(getItem())
        }
    }
}
