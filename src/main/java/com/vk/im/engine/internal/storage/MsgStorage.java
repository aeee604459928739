package com.vk.im.engine.internal.storage;

import android.content.ContentValues;
import android.util.SparseArray;

import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntArrayList;

import java.util.Collection;

public class MsgStorage {
    private final StorageManager storage;

    MsgStorage(StorageManager storage) {
        this.storage = storage;
    }

    /** Stores the messages in place of those with their ids. */
    public void addAll(Collection<Msg> msgs) {
        storage.replace("msgs", Msg.class, msgs, m -> get(m.getId()), m -> {
            ContentValues v = new ContentValues();
            v.put("id", m.getId());
            v.put("peer_id", m.getPeerId());
            v.put("from_id", m.getFromId());
            v.put("time", m.getTime());
            v.put("body", m.getBody());
            return v;
        });
    }

    public Msg get(int id) {
        return storage.first("SELECT peer_id, from_id, time, body FROM msgs WHERE id = ?",
                c -> new Msg(id, c.getInt(0), c.getInt(1), c.getLong(2), c.getString(3)), String.valueOf(id));
    }

    /** The stored messages among these ids, by id. */
    public SparseArray<Msg> getByIds(IntArrayList ids) {
        SparseArray<Msg> msgs = new SparseArray<>();
        ids.forEach(id -> {
            Msg m = get(id);
            if (m != null) msgs.put(id, m);
        });
        return msgs;
    }
}
