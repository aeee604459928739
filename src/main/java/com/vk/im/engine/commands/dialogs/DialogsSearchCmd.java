package com.vk.im.engine.commands.dialogs;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.models.dialogs.DialogsPage;
import com.vk.im.engine.models.messages.MsgFromUser;

import org.json.JSONObject;

/** Finds the dialogs whose title and the messages whose text holds the query (the dialogs are stored). */
public class DialogsSearchCmd extends ImCmd<DialogsPage> {
    private final String query;

    public DialogsSearchCmd(String query) {
        this.query = query;
    }

    @Override
    public DialogsPage execute(ImEnvironment env) throws Exception {
        // The query goes as "q" as it is.
        JSONObject o = new ApiRequest<JSONObject>("messages.search").param("q", query).execSync();
        // The total is the number of dialogs returned, not a server count. Both "items" and
        // "messages" must be present, or this throws.
        return DialogsGetCmd.page(env, o, o.getJSONArray("items").length(), MsgFromUser.parseList(o.getJSONArray("messages")));
    }
}
