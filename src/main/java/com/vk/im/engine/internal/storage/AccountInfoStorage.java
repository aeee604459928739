/*
 * Keeps the signed-in account's info as a single row in account_info, read and replaced through
 * StorageManager.
 */
package com.vk.im.engine.internal.storage;

import android.content.ContentValues;

import com.vk.im.engine.models.account.AccountInfo;

import java.util.Collections;

/** The signed-in account's info: one row. */
public class AccountInfoStorage {
    private final StorageManager storage;

    AccountInfoStorage(StorageManager storage) {
        this.storage = storage;
    }

    public AccountInfo get() {
        // Takes the first row's id and name; AccountInfoGetCmd treats an empty table as null.
        return storage.first("SELECT id, name FROM account_info", c -> new AccountInfo(c.getInt(0), c.getString(1)));
    }

    public void put(AccountInfo info) {
        storage.replace("account_info", AccountInfo.class, Collections.singletonList(info), i -> get(), i -> {
            ContentValues v = new ContentValues();
            // Every put writes the same key 0, in keeping with the table's single row.
            v.put("key", 0);
            v.put("id", i.getId());
            v.put("name", i.getName());
            return v;
        });
    }
}
