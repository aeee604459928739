package com.vk.im.engine.internal.storage;

/** Storage work done as one database transaction (StorageManager.execute). */
public interface Transaction<T> {
    /**
     * Runs inside the open transaction; throwing rolls back everything it wrote.
     */
    T execute(StorageManager storage);
}
