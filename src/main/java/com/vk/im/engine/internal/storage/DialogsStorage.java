/*
 * Reads and writes dialog rows in the dialogs table through StorageManager and owns the per-filter
 * count storage. A dialog keeps both the server's and a local unread count and request status.
 * count filters on the local values, with the local status falling back to the server status when
 * it is unset. Chat settings are kept as two nullable columns, and a null is_channel means the
 * dialog has none.
 */
package com.vk.im.engine.internal.storage;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.vk.im.engine.internal.storage.models.DialogStorageModel;
import com.vk.im.engine.models.MsgRequestStatus;
import com.vk.im.engine.models.dialogs.ChatSettings;
import com.vk.im.engine.models.dialogs.DialogsFilter;

import java.util.Collection;

public class DialogsStorage {
    private final StorageManager storage;
    private final DialogsCountStorage countStorage;

    DialogsStorage(StorageManager storage) {
        this.storage = storage;
        countStorage = new DialogsCountStorage(storage);
    }

    public DialogsCountStorage getCountStorage() {
        return countStorage;
    }

    /** Stores the dialogs in place of those with their ids. */
    public void put(Collection<DialogStorageModel> dialogs) {
        // The current row of each dialog is looked up by its id and passed to replace along with
        // the new values.
        storage.replace("dialogs", DialogStorageModel.class, dialogs, d -> get(d.getId()), d -> {
            ContentValues v = new ContentValues();
            v.put("id", d.getId());
            v.put("unread_count", d.getUnreadCount());
            v.put("local_unread_count", d.getLocalUnreadCount());
            v.put("msg_request_status", d.getMsgRequestStatus().name());
            // A null local status is stored as SQL NULL, which makes count fall back to
            // msg_request_status.
            v.put("local_msg_request_status", d.getLocalMsgRequestStatus() == null ? null : d.getLocalMsgRequestStatus().name());
            v.put("pinned_msg_id", d.getPinnedMsgId());
            v.put("bar", d.getBarText());
            v.put("title", d.getTitle());
            // Dialogs without chat settings store NULL in both chat columns, and get reads that
            // back as null settings.
            v.put("is_channel", d.getChatSettings() == null ? null : d.getChatSettings().isChannel());
            v.put("chat_left", d.getChatSettings() == null ? null : d.getChatSettings().getLeft());
            return v;
        });
    }

    public DialogStorageModel get(int id) {
        // The cursor indexes follow the column order of this SELECT. is_channel and chat_left come
        // back as 0/1 integers and turn into booleans.
        return storage.first("SELECT unread_count, local_unread_count, msg_request_status, local_msg_request_status, pinned_msg_id, bar, title, is_channel, chat_left"
                + " FROM dialogs WHERE id = ?", c -> new DialogStorageModel(id, c.getInt(0), c.getInt(1),
                MsgRequestStatus.valueOf(c.getString(2)), c.isNull(3) ? null : MsgRequestStatus.valueOf(c.getString(3)), c.getInt(4), c.getString(5), c.getString(6),
                c.isNull(7) ? null : new ChatSettings(c.getInt(7) != 0, c.getInt(8) != 0)),
                String.valueOf(id));
    }

    /** How many stored dialogs the filter shows; the local unread count and status count over the server's. */
    public int count(DialogsFilter filter) {
        // Any filter other than UNREAD or REQUESTS leaves where null, so every stored dialog is
        // counted.
        String where = null;
        String[] args = null;
        if (filter == DialogsFilter.UNREAD) {
            where = "local_unread_count > 0";
        } else if (filter == DialogsFilter.REQUESTS) {
            where = "IFNULL(local_msg_request_status, msg_request_status) = ?";
            // A dialog whose server status is PENDING but whose local status is set to another
            // value is not counted, because IFNULL prefers the local column.
            args = new String[] {MsgRequestStatus.PENDING.name()};
        }
        return (int) DatabaseUtils.queryNumEntries(storage.getReadableDatabase(), "dialogs", where, args);
    }
}
