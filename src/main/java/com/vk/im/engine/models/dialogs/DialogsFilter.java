package com.vk.im.engine.models.dialogs;

/** Which dialogs a list shows: all, the unread ones, or the message requests. */
public enum DialogsFilter {
    /**
     * Stored by name as the dialogs_count key, so a renamed constant loses its count.
     */
    MAIN, UNREAD, REQUESTS
}
