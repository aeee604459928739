/*
 * Pins or unpins a message at the API. It then refreshes and stores the dialog and notifies
 * subscribers through DialogsGetByIdCmd.changed.
 */
package com.vk.im.engine.commands.dialogs;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;

/** Pins a message in its dialog, or unpins the pinned one (msgId 0). */
public class MsgPinCmd extends ImCmd<Boolean> {
    private final int dialogId;
    private final int msgId;

    public MsgPinCmd(int dialogId, int msgId) {
        this.dialogId = dialogId;
        this.msgId = msgId;
    }

    @Override
    public Boolean execute(ImEnvironment env) throws Exception {
        // msgId 0 picks messages.unpin, which takes no message_id; any other id goes to
        // messages.pin, and both requests get peer_id next.
        ApiRequest<Object> r = msgId == 0 ? new ApiRequest<>("messages.unpin") : new ApiRequest<>("messages.pin").param("message_id", msgId);
        r.param("peer_id", dialogId).execSync();
        return DialogsGetByIdCmd.changed(env, this, dialogId);
    }
}
