package com.vk.im.engine.commands.dialogs;

import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;

/** Whether "delete for everyone" was ticked when messages were last deleted: the choice is offered again. */
public class DialogsDeleteForAllFlagGetCmd extends ImCmd<Boolean> {
    @Override
    public Boolean execute(ImEnvironment env) {
        // The "im" preferences, private mode (0); false until the flag is first written.
        return env.context.getSharedPreferences("im", 0).getBoolean("delete_for_all", false);
    }
}
