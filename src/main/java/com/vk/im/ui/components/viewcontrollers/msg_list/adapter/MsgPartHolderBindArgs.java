package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.util.SparseIntArray;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;

/** What a part of a message is bound to: the message, the attachment, how it is drawn, upload progress by localId. */
public class MsgPartHolderBindArgs {
    public Msg msg;
    public NestedMsg nestedMsg;
    public Attach attach;
    public MsgListAdapterCallback callback;
    /** In a bubble with the message's other parts, its corners aligned with theirs. */
    public boolean inBubble;
    /**
     * MsgListAdapter sets it equal to inBubble.
     */
    public boolean alignCorners;
    public boolean selected;
    /**
     * Both are keyed by the attachment's localId. The adapter passes UploadVc's own arrays.
     */
    public SparseIntArray uploadProgressValues;
    public SparseIntArray uploadProgressMaxValues;
}
