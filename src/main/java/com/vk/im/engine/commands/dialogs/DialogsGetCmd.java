package com.vk.im.engine.commands.dialogs;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.internal.storage.models.DialogStorageModel;
import com.vk.im.engine.models.MsgRequestStatus;
import com.vk.im.engine.models.dialogs.DialogsFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches a page of the account's dialogs of a filter and stores them (which runs the dialog trigger); the result
 * is how many dialogs the filter has at the server.
 */
public class DialogsGetCmd extends ImCmd<Integer> {
    private final DialogsFilter filter;
    private final int offset;
    private final int count;

    public DialogsGetCmd(DialogsFilter filter, int offset, int count) {
        this.filter = filter;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public Integer execute(ImEnvironment env) throws Exception {
        JSONObject o = new ApiRequest<JSONObject>("messages.getConversations").param("filter", filter.name().toLowerCase(Locale.US))
                .param("offset", offset).param("count", count).execSync();
        JSONArray items = o.getJSONArray("items");
        List<DialogStorageModel> dialogs = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) dialogs.add(parse(items.getJSONObject(i)));
        env.storage().getDialogsStorage().put(dialogs);
        return o.getInt("count");
    }

    /** A dialog from the API's form: {peer_id, unread_count, message_request, pinned_message, bar}. */
    static DialogStorageModel parse(JSONObject c) throws JSONException {
        int unread = c.optInt("unread_count");
        MsgRequestStatus status = MsgRequestStatus.valueOf(c.optString("message_request", "none").toUpperCase(Locale.US));
        JSONObject pinned = c.optJSONObject("pinned_message");
        return new DialogStorageModel(c.getInt("peer_id"), unread, unread, status, null, pinned == null ? 0 : pinned.optInt("id"),
                c.optString("bar", null));
    }
}
