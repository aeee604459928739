/*
 * Stores messages in the msgs table through StorageManager and reads them back by id, by a list of
 * ids, or as a range of one dialog's history. Every read builds a MsgFromUser from the same six
 * columns.
 */
package com.vk.im.engine.internal.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.utils.collection.IntArrayList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MsgStorage {
    /**
     * The trailing space lets each query append its WHERE clause directly, and row relies on this
     * column order.
     */
    private static final String COLUMNS = "SELECT id, peer_id, from_id, time, body, attaches FROM msgs ";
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
            // Every message given to addAll must be a MsgFromUser, since its attachment JSON is
            // read through that cast.
            v.put("attaches", ((MsgFromUser) m).getAttachJson());
            return v;
        });
    }

    private static Msg row(Cursor c) {
        return new MsgFromUser(c.getInt(0), c.getInt(1), c.getInt(2), c.getLong(3), c.getString(4), c.getString(5));
    }

    public Msg get(int id) {
        return storage.first(COLUMNS + "WHERE id = ?", MsgStorage::row, String.valueOf(id));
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

    /** Up to count stored messages of the dialog just before (or after) the message id start, oldest first. */
    public List<Msg> history(int peerId, int start, boolean before, int count) {
        // For before, the query sorts newest first so the LIMIT keeps the messages closest to
        // start. With ids 1 to 30 stored, start 25 and count 3, it returns 24, 23, 22. For after,
        // it returns 26, 27, 28.
        List<Msg> msgs = storage.list(COLUMNS + "WHERE peer_id = ? AND " + (before ? "id < ? ORDER BY id DESC" : "id > ? ORDER BY id")
                + " LIMIT ?", MsgStorage::row, String.valueOf(peerId), String.valueOf(start), String.valueOf(count));
        // The descending rows are reversed so both directions return oldest first, for example 22,
        // 23, 24.
        if (before) Collections.reverse(msgs);
        return msgs;
    }
}
