package com.vk.im.engine.commands.dialogs;

import com.vk.im.engine.models.Source;

/** Which dialog to get, and from where (the cache unless told). */
public class DialogsGetByIdArgs {
    final int dialogId;
    final Source source;

    public DialogsGetByIdArgs(int dialogId, Source source) {
        this.dialogId = dialogId;
        this.source = source;
    }

    /**
     * Without a source, only the cache is read; no API call.
     */
    public DialogsGetByIdArgs(int dialogId) {
        this(dialogId, Source.CACHE);
    }
}
