/*
 * Turns models into engine events and hands them to the environment's sendEvent.
 */
package com.vk.im.engine;

import com.vk.im.engine.events.OnAccountInfoUpdateEvent;
import com.vk.im.engine.models.account.AccountInfo;

/** Sends the engine's events made from models. */
public class ImEventHelper {
    private final ImEnvironment env;

    ImEventHelper(ImEnvironment env) {
        this.env = env;
    }

    /**
     * The event's cause is null, and the source goes only to sendEvent, which ignores it.
     */
    public void send(Object source, AccountInfo info) {
        env.sendEvent(source, new OnAccountInfoUpdateEvent(null, info));
    }
}
