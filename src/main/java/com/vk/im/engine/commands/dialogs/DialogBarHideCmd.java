/*
 * Hides the bar at the API, then DialogsGetByIdCmd.changed refetches and stores the dialog and
 * sends OnCacheInvalidatedEvent.
 */
package com.vk.im.engine.commands.dialogs;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;

/** Hides the dialog's conversation bar. */
public class DialogBarHideCmd extends ImCmd<Boolean> {
    private final int dialogId;

    public DialogBarHideCmd(int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    public Boolean execute(ImEnvironment env) throws Exception {
        // If this call throws, nothing is refetched and no event is sent.
        new ApiRequest<>("messages.hideConversationBar").param("peer_id", dialogId).execSync();
        return DialogsGetByIdCmd.changed(env, this, dialogId);
    }
}
