/*
 * Stores one row per dialog filter in dialogs_count, holding the count and the storage version it
 * was saved under, so readers can spot counts from an older version.
 */
package com.vk.im.engine.internal.storage;

import android.content.ContentValues;

import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel;
import com.vk.im.engine.models.dialogs.DialogsFilter;

import java.util.Collection;

/** The stored dialog count of each filter. */
public class DialogsCountStorage {
    private final StorageManager storage;

    DialogsCountStorage(StorageManager storage) {
        this.storage = storage;
    }

    public void save(Collection<DialogsCountStorageModel> counts) {
        // Each model's current row is found by its filter, so saving a filter again replaces its
        // count and version.
        storage.replace("dialogs_count", DialogsCountStorageModel.class, counts, m -> get(m.getFilter()), m -> {
            ContentValues v = new ContentValues();
            v.put("filter", m.getFilter().name());
            v.put("count", m.getCount());
            v.put("version", m.getVersion());
            return v;
        });
    }

    public DialogsCountStorageModel get(DialogsFilter filter) {
        // DialogsCountGetCmd treats a null result, or a version that differs from the storage's
        // version, as an unknown count.
        return storage.first("SELECT count, version FROM dialogs_count WHERE filter = ?",
                c -> new DialogsCountStorageModel(filter, c.getInt(0), c.getInt(1)), filter.name());
    }
}
