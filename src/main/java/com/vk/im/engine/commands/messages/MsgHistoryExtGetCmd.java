/*
 * Builds one page of history from storage. A NETWORK request first stores the messages the API
 * returns for the same range. It then reads up to count messages next to startMsgId. It judges
 * whether more may lie beyond by whether the page was full, and puts the list and these flags into
 * a MsgHistory. The profiles are always empty.
 */
package com.vk.im.engine.commands.messages;

import com.vk.api.base.ApiRequest;
import com.vk.im.engine.ImEnvironment;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.*;
import com.vk.im.engine.models.messages.*;
import com.vk.im.engine.utils.collection.IntCollectionExt;

import org.json.*;

import java.util.*;

/** A page of a dialog's messages, from the cache; with NETWORK first fetched from the API and stored. A full page
 * means more may lie beyond it. */
public class MsgHistoryExtGetCmd extends ImCmd<MsgHistoryExt> {
    private final MsgHistoryGetArgs args;

    public MsgHistoryExtGetCmd(MsgHistoryGetArgs args) {
        this.args = args;
    }

    @Override
    public MsgHistoryExt execute(ImEnvironment env) throws Exception {
        StorageManager s = env.storage();
        // The default start id Integer.MAX_VALUE means start from the newest, because every stored
        // id is below it.
        boolean before = args.direction == Direction.BEFORE, fromNewest = args.startMsgId == Integer.MAX_VALUE;
        // -1 marks that no network call was made, so the storage list size decides the page's
        // fullness.
        int got = -1;
        if (args.source == Source.NETWORK) {
            ApiRequest<JSONObject> r = new ApiRequest<JSONObject>("messages.getHistory").param("peer_id", args.dialogId)
                    .param("count", args.count).param("rev", before ? 0 : 1);
            JSONObject o = (fromNewest ? r : r.param("start_message_id", args.startMsgId)).execSync();
            JSONArray items = o.getJSONArray("items");
            s.msgs().addAll(MsgFromUser.parseList(items));
            got = items.length();
        }
        List<Msg> list = s.msgs().history(args.dialogId, args.startMsgId, before, args.count);
        // With count 20, a network answer of 20 items means more; a cache-only read of 12 messages
        // means no more.
        boolean more = (got < 0 ? list.size() : got) == args.count;
        // For BEFORE, the pair of flags after the empty collection comes from fromNewest and the
        // last pair from more. For AFTER, the first pair comes from more and the last pair is
        // fixed at true, false.
        MsgHistory history = before ? new MsgHistory(list, IntCollectionExt.empty(), !fromNewest, fromNewest, more, !more)
                : new MsgHistory(list, IntCollectionExt.empty(), more, !more, true, false);
        return new MsgHistoryExt(history, new ProfilesSimpleInfo());
    }
}
