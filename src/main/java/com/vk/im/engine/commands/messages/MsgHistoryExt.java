package com.vk.im.engine.commands.messages;

import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.messages.MsgHistory;

/** A history with the names of its dialog's peer and its messages' authors. */
public class MsgHistoryExt {
    public final MsgHistory history;
    public final ProfilesSimpleInfo profiles;

    /**
     * Package-private, so only this package's commands make one.
     */
    MsgHistoryExt(MsgHistory history, ProfilesSimpleInfo profiles) {
        this.history = history;
        this.profiles = profiles;
    }
}
