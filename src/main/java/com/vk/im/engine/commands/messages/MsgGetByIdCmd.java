/*
 * Gathers messages by id. It starts with one storage lookup per id and has MsgExistsChecker sort
 * each id into the existence map and the missing list. Unless the source is CACHE, the ids in
 * missing are fetched in one API call and stored. They are added to the found messages and checked
 * again. The result holds only the ids marked true in existence, keyed by id.
 */
package com.vk.im.engine.commands.messages;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.internal.storage.MsgStorage;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.utils.collection.IntArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The messages of a dialog (peer) by id: those loaded in the cache and, unless the source is CACHE, the missing
 * ones fetched from the API (and stored). Ids that are not that peer's messages are left out.
 */
public class MsgGetByIdCmd extends ImCmd<SparseArray<Msg>> {
    private final int peerId;
    private final IntArrayList ids;
    private final Source source;

    public MsgGetByIdCmd(int peerId, IntArrayList ids, Source source) {
        this.peerId = peerId;
        this.ids = ids;
        this.source = source;
    }

    @Override
    public SparseArray<Msg> execute(ImEnvironment env) throws Exception {
        MsgStorage storage = env.storage().msgs();
        SparseArray<Msg> msgs = storage.getByIds(ids);
        SparseBooleanArray existence = new SparseBooleanArray();
        IntArrayList missing = new IntArrayList();
        // Each requested id passes through the checker with the found messages and the peer id.
        // Only ids it adds to missing are fetched below.
        ids.forEach(new MsgExistsChecker(msgs, peerId, existence, missing));
        if (source != Source.CACHE && missing.size() > 0) {
            StringBuilder joined = new StringBuilder();
            // The comma is added before every id but the first, so missing ids 5, 9 and 12 become
            // "5,9,12".
            missing.forEach(id -> joined.append(joined.length() > 0 ? "," : "").append(id));
            JSONArray items = new ApiRequest<JSONObject>("messages.getById").param("message_ids", joined.toString()).execSync().getJSONArray("items");
            List<Msg> fetched = MsgFromUser.parseList(items);
            storage.addAll(fetched);
            for (Msg m : fetched) msgs.put(m.getId(), m);
            // The second pass covers only the ids that were missing, with the fetched messages now
            // present. A fresh list takes any ids it reports as missing, so they are not fetched
            // again.
            missing.forEach(new MsgExistsChecker(msgs, peerId, existence, new IntArrayList()));
        }
        SparseArray<Msg> result = new SparseArray<>();
        // SparseArray keys are sorted, so the result is in ascending id order.
        for (int i = 0; i < existence.size(); i++) if (existence.valueAt(i)) result.put(existence.keyAt(i), msgs.get(existence.keyAt(i)));
        return result;
    }
}
