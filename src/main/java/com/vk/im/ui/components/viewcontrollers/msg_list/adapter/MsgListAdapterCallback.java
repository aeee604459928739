/*
 * Receives taps from the list's part holders, each with the message and, for attachments, the
 * nested message and the attachment involved.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;

/** What the user does to the message list's rows. */
public interface MsgListAdapterCallback {
    /**
     * Called by the text holder's long tap.
     */
    void onMsgLongClick(Msg msg);

    void onAttachClick(Msg msg, NestedMsg nestedMsg, Attach attach);

    void onAttachLongClick(Msg msg, NestedMsg nestedMsg, Attach attach);

    void onAttachUploadClick(Msg msg, NestedMsg nestedMsg, Attach attach);
}
