package com.vk.im.engine.internal.storage;

/** The storage's version (its database schema's): stored data is stamped with it, so data of another is stale. */
public class VersionStorage {
    private final StorageManager storage;

    VersionStorage(StorageManager storage) {
        this.storage = storage;
    }

    public int getVersion() {
        // SQLite's user version, which the open helper keeps equal to its own (4).
        return storage.getReadableDatabase().getVersion();
    }
}
