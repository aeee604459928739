package com.vk.im.engine.commands.dialogs;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel;
import com.vk.im.engine.models.AccountCounters;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.dialogs.DialogsFilter;

import org.json.JSONObject;

/**
 * How many dialogs the filter shows, as stored under the current storage version (null if not). From the
 * network the account's counters are fetched first and stored (unread and requests).
 */
public class DialogsCountGetCmd extends ImCmd<Integer> {
    private final DialogsFilter filter;
    private final Source source;

    public DialogsCountGetCmd(DialogsFilter filter, Source source) {
        this.filter = filter;
        this.source = source;
    }

    @Override
    public Integer execute(ImEnvironment env) throws Exception {
        StorageManager storage = env.storage();
        if (source == Source.NETWORK) {
            // Missing counters read as 0.
            JSONObject o = new ApiRequest<JSONObject>("account.getCounters").execSync();
            // The write finishes before the count is read below, so a network call reads after it.
            storage.execute(new DialogsCountStorageTransaction<>(new AccountCounters(o.optInt("messages"), o.optInt("message_requests"))));
        }
        DialogsCountStorageModel count = storage.getDialogsStorage().getCountStorage().get(filter);
        // A count written under another storage version counts as absent: stored at version 3 with
        // the current one 4 gives null.
        return count == null || count.getVersion() != storage.getVersionStorage().getVersion() ? null : count.getCount();
    }
}
