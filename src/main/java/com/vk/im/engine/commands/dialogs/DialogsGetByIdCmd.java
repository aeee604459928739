/*
 * Reads one dialog from storage into a map keyed by its id; the map is empty when the dialog is
 * not stored. With NETWORK it first asks the API for that dialog. It stores the dialog's pinned
 * message in the message storage and the dialog itself through DialogsGetCmd.page, so the read
 * that follows sees both. Other commands reuse this network path through changed after they alter
 * a dialog.
 */
package com.vk.im.engine.commands.dialogs;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.events.OnCacheInvalidatedEvent;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.models.DialogStorageModel;
import com.vk.im.engine.models.*;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.MsgFromUser;

import org.json.JSONObject;

import java.util.Collections;

/** A dialog with its pinned message from the cache; with NETWORK first fetched from the API and stored. */
public class DialogsGetByIdCmd extends ImCmd<EntityIntMap<Dialog>> {
    private final DialogsGetByIdArgs args;

    public DialogsGetByIdCmd(DialogsGetByIdArgs args) {
        this.args = args;
    }

    @Override
    public EntityIntMap<Dialog> execute(ImEnvironment env) throws Exception {
        StorageManager s = env.storage();
        int id = args.dialogId;
        if (args.source == Source.NETWORK) {
            JSONObject o = new ApiRequest<JSONObject>("messages.getConversationsById").param("peer_ids", id).execSync();
            // Only the first item is read because one peer id was asked for; an empty items array
            // throws a JSONException.
            JSONObject pinned = o.getJSONArray("items").getJSONObject(0).optJSONObject("pinned_message");
            // The pinned message is stored before the dialog is read back, so the lookup by pinned
            // id below can find it.
            if (pinned != null) s.msgs().addAll(Collections.singletonList(new MsgFromUser(pinned)));
            // The total of 1 and the empty message list only fill a page that is thrown away; the
            // call is made because it stores the parsed dialog.
            DialogsGetCmd.page(env, o, 1, Collections.emptyList());
        }
        SparseArray<Dialog> found = new SparseArray<>();
        DialogStorageModel d = s.getDialogsStorage().get(id);
        // A pinned id of 0 means no pin, because parse writes 0 when pinned_message is absent, so
        // no message lookup is made.
        if (d != null) found.put(id, new Dialog(d.getPinnedMsgId() == 0 ? null : s.msgs().get(d.getPinnedMsgId()), d.getBarText(), id, d.getTitle(),
                0, null, d.getChatSettings()));
        return new EntityIntMap<>(found);
    }

    /** After a change at the API: stores the dialog as it is now and tells subscribers. */
    static Boolean changed(ImEnvironment env, Object cause, int dialogId) throws Exception {
        // The cause is used both as the event's source and as its cause. The result is always
        // true, because any failure throws before this point.
        new DialogsGetByIdCmd(new DialogsGetByIdArgs(dialogId, Source.NETWORK)).execute(env);
        env.sendEvent(cause, new OnCacheInvalidatedEvent(cause, dialogId));
        return true;
    }
}
