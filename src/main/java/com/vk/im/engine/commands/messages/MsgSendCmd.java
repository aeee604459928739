/*
 * Sends a text at the API and builds the sent message locally from the id the API returns. It then
 * hands the message to subscribers in an OnMsgSendEvent and returns it.
 */
package com.vk.im.engine.commands.messages;

import com.dalsaza.lite.auth.VKAccountManager;
import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.events.OnMsgSendEvent;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;

import java.util.Collections;

/** Sends a text message; subscribers get it in OnMsgSendEvent. */
public class MsgSendCmd extends ImCmd<Msg> {
    private final int peerId;
    private final String text;

    public MsgSendCmd(int peerId, String text) {
        this.peerId = peerId;
        this.text = text;
    }

    @Override
    public Msg execute(ImEnvironment env) throws Exception {
        // messages.send answers with the new message's id, and that id becomes the local message's
        // id.
        int id = new ApiRequest<Integer>("messages.send").param("peer_id", peerId).param("message", text).execSync();
        // The author is the current account's uid and the time is the device's clock in
        // milliseconds. The attachments are "[]", an empty JSON array, since only text is sent.
        Msg msg = new MsgFromUser(id, peerId, VKAccountManager.getCurrent().uid, System.currentTimeMillis(), text, "[]");
        env.sendEvent(this, new OnMsgSendEvent(this, Collections.singletonList(msg)));
        return msg;
    }
}
