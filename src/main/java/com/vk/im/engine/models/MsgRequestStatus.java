package com.vk.im.engine.models;

/** A dialog's message request: none, waiting for the user's answer (PENDING), accepted or rejected. */
public enum MsgRequestStatus {
    /**
     * Stored by name in dialogs, so renaming a constant breaks stored rows.
     */
    NONE, PENDING, ACCEPTED, REJECTED
}
