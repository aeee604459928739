package com.vk.newsfeed.posting.viewpresenter.attachments

import com.vk.dto.common.Attachment

/** Told of taps on an attachment's preview: on the attachment, or on its frame. */
interface AttachmentsPreviewInterfaces {
    fun onAttachmentFrameClick(attachment: Attachment)
    fun onAttachmentClick(attachment: Attachment)
}

/**
 * A preview that sends its taps to the listener it is given.
 */
interface AttachmentsPreviewHolder {
    fun setPreviewListener(clickListener: AttachmentsPreviewInterfaces)
}
