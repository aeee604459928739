/*
 * Binds the editor's attachments area: onViewCreated finds the list container and wires the add
 * button to open DocsPickerFragment for the user's documents under request code PICK_DOC; setItems
 * rebuilds one preview row per attachment, and the previews' taps come back through
 * AttachmentsPreviewInterfaces to open or remove an attachment.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.vk.dto.common.Attachment
import com.vk.navigation.Navigator
import com.vk.newsfeed.holders.attachments.DocumentThumbnailHolder
import com.vk.newsfeed.holders.zhukov.DocThumbHolder
import com.vk.newsfeed.posting.PostingContracts
import com.vk.newsfeed.posting.PostingFragment

/** The attachments: "add" picks one of the user's documents (the result comes through the main presenter); a tap opens one, a tap on its frame removes it. */
class AttachmentsPostingViewController(private val activity: FragmentActivity, private val uid: Int, private val fragment: PostingFragment) :
    PostingContracts.PartView<AttachmentsPostingPresenter>, AttachmentsPreviewInterfaces {
    private var presenter: AttachmentsPostingPresenter? = null
    private var list: LinearLayout? = null

    fun setPresenter(presenter: AttachmentsPostingPresenter) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View) {
        list = view.findViewById(R.id.posting_attachments)
        view.findViewById<View>(R.id.posting_add_doc).setOnClickListener {
            // Started from the fragment so the result arrives at that fragment's onActivityResult;
            // PostingPresenter.onActivityResult passes it on to AttachmentsPostingPresenter.
            Navigator(DocsPickerFragment::class.java).apply { args.putInt("owner_id", uid) }.openForResult(fragment, AttachmentsPostingPresenter.PICK_DOC)
        }
    }

    override fun onDestroyView() {
        list = null
    }

    fun setItems(items: List<Attachment>) {
        // Before onViewCreated or after onDestroyView there is no container, and the call does
        // nothing.
        val list = list ?: return
        list.removeAllViews()
        for (a in items) list.addView(DocThumbHolder(DocumentThumbnailHolder(list), 0).apply {
            setPreviewListener(this@AttachmentsPostingViewController)
            bindItem(a)
        }.itemView)
    }

    override fun onAttachmentClick(attachment: Attachment) = attachment.open(activity)

    override fun onAttachmentFrameClick(attachment: Attachment) {
        presenter?.remove(attachment)
    }
}
