package com.vk.im.engine.commands.dialogs;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.internal.storage.models.DialogStorageModel;
import com.vk.im.engine.models.MsgRequestStatus;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.ChatSettings;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.dialogs.DialogsPage;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Fetches a page of the account's dialogs of a filter, newest first, and stores them (which runs the dialog trigger);
 * the result holds them and how many dialogs the filter has at the server.
 */
public class DialogsGetCmd extends ImCmd<DialogsPage> {
    private final DialogsFilter filter;
    private final int offset;
    private final int count;

    public DialogsGetCmd(DialogsFilter filter, int offset, int count) {
        this.filter = filter;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public DialogsPage execute(ImEnvironment env) throws Exception {
        // Locale.US keeps the lowercasing fixed: under a Turkish locale "I" would not become "i",
        // so UNREAD must give "unread" in every locale.
        JSONObject o = new ApiRequest<JSONObject>("messages.getConversations").param("filter", filter.name().toLowerCase(Locale.US))
                .param("offset", offset).param("count", count).execSync();
        // The total is the server's "count" for the filter, not this page's size.
        return page(env, o, o.getInt("count"), Collections.emptyList());
    }

    /** The answer's dialogs ("items") with its users ("profiles"), stored. */
    static DialogsPage page(ImEnvironment env, JSONObject o, int total, List<Msg> msgs) throws JSONException {
        ProfilesSimpleInfo profiles = new ProfilesSimpleInfo();
        profiles.add(o.optJSONArray("profiles"));
        JSONArray items = o.getJSONArray("items");
        List<DialogStorageModel> stored = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.getJSONObject(i);
            JSONObject last = c.optJSONObject("last_message");
            // 0 when absent, which leaves the dialog unmuted.
            long until = c.optLong("disabled_until");
            DialogStorageModel d = parse(c, profiles);
            stored.add(d);
            // List dialogs carry no pinned message. A dialog is muted when disabled_until is -1
            // (for ever) or lies ahead: seconds times 1000 compare with the clock's ms.
            dialogs.add(new Dialog(null, d.getBarText(), d.getId(), d.getTitle(), d.getUnreadCount(), last == null ? null : new MsgFromUser(last),
                    d.getChatSettings(),
                    until == -1 || until * 1000 > System.currentTimeMillis()));
        }
        // Stored in one put after the loop, so an item that fails to parse stores none of the
        // page.
        env.storage().getDialogsStorage().put(stored);
        return new DialogsPage(dialogs, total, profiles, msgs);
    }

    /**
     * A dialog from the API's form: {peer_id, unread_count, message_request, pinned_message, bar, chat_settings: {title,
     * left, is_channel}, disabled_until (notifications off until, s; -1 for ever), last_message}; a user's name from profiles.
     */
    static DialogStorageModel parse(JSONObject c, ProfilesSimpleInfo profiles) throws JSONException {
        int unread = c.optInt("unread_count");
        // Upper-cased to an enum constant name with a fixed locale; absent gives NONE, and an
        // unknown value throws.
        MsgRequestStatus status = MsgRequestStatus.valueOf(c.optString("message_request", "none").toUpperCase(Locale.US));
        JSONObject pinned = c.optJSONObject("pinned_message"), chat = c.optJSONObject("chat_settings");
        // peer_id is required; the other fields have defaults.
        int id = c.getInt("peer_id");
        // A pinned id of 0 means none. Chats take their own title and ChatSettings; other dialogs
        // take the user's name from profiles and null settings.
        return new DialogStorageModel(id, unread, unread, status, null, pinned == null ? 0 : pinned.optInt("id"),
                c.optString("bar", null), chat != null ? chat.optString("title") : profiles.getNames().get(id),
                chat == null ? null : new ChatSettings(chat.optBoolean("is_channel"), chat.optBoolean("left")));
    }
}
