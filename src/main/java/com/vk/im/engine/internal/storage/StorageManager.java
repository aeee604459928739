package com.vk.im.engine.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vk.im.engine.internal.storage.models.StorageModelReplacement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * The engine's store: an SQLite database of dialogs, their counts, messages and the account's info. Replacing
 * stored models runs the trigger that the trigger factory gives for their class.
 */
public class StorageManager extends SQLiteOpenHelper {
    /** The tables, each as "name (columns)". */
    private static final String[] TABLES = {
        "dialogs (id INTEGER PRIMARY KEY, unread_count INTEGER, local_unread_count INTEGER, msg_request_status TEXT,"
            + " local_msg_request_status TEXT, pinned_msg_id INTEGER, bar TEXT, title TEXT, is_channel INTEGER, chat_left INTEGER)",
        "dialogs_count (filter TEXT PRIMARY KEY, count INTEGER, version INTEGER)",
        "msgs (id INTEGER PRIMARY KEY, peer_id INTEGER, from_id INTEGER, time INTEGER, body TEXT, attaches TEXT)",
        "account_info (key INTEGER PRIMARY KEY, id INTEGER, name TEXT)",
    };

    /**
     * Each part storage is handed this manager and reaches the database only through it.
     */
    private final VersionStorage versionStorage = new VersionStorage(this);
    private final DialogsStorage dialogsStorage = new DialogsStorage(this);
    private final MsgStorage msgStorage = new MsgStorage(this);
    private final AccountInfoStorage accountInfoStorage = new AccountInfoStorage(this);
    /**
     * Volatile so that a factory set on one thread is seen by replace running on another.
     */
    private volatile StorageTriggerFactory triggerFactory;

    public StorageManager(Context context) {
        // Version 4. Raising it drops every table on the next open (onUpgrade), and the dialog
        // counts are stamped with it.
        super(context, "im.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) db.execSQL("CREATE TABLE " + table);
    }

    /** The store is a cache of the server's data: a new schema starts it empty. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table name is the text before the first space, so each TABLES entry must begin "name
        // (".
        for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
        onCreate(db);
    }

    public VersionStorage getVersionStorage() {
        return versionStorage;
    }

    public DialogsStorage getDialogsStorage() {
        return dialogsStorage;
    }

    public MsgStorage msgs() {
        return msgStorage;
    }

    public AccountInfoStorage getAccountInfoStorage() {
        return accountInfoStorage;
    }

    public void setTriggerFactory(StorageTriggerFactory factory) {
        triggerFactory = factory;
    }

    /** Does the transaction's work as one database transaction and returns its result. */
    public <T> T execute(Transaction<T> transaction) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            T result = transaction.execute(this);
            // Only reached when the work did not throw. Otherwise endTransaction rolls back
            // everything written.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the models (as values gives them) into the table in one transaction, then runs their class's
     * trigger on what each replaced (as old finds it before the write).
     */
    <T> void replace(String table, Class<T> clazz, Collection<T> models, Function<T, T> old, Function<T, ContentValues> values) {
        // Read once, so a factory set during the write can't give this call a trigger from another
        // factory.
        StorageTriggerFactory factory = triggerFactory;
        StorageTrigger<T> trigger = factory == null ? null : factory.getTrigger(clazz);
        List<StorageModelReplacement<T>> replacements = new ArrayList<>();
        execute(storage -> {
            for (T model : models) {
                // What a model replaces is read only for a class that has a trigger to tell.
                if (trigger != null) replacements.add(new StorageModelReplacement<>(old.apply(model), model));
                // CONFLICT_REPLACE deletes any row with the same primary key before inserting.
                getWritableDatabase().insertWithOnConflict(table, null, values.apply(model), SQLiteDatabase.CONFLICT_REPLACE);
            }
            return null;
        });
        // Runs only after the transaction committed, outside it, with the replacements in the
        // order of models.
        if (trigger != null) trigger.onModelsReplaced(replacements);
    }

    /** The first row the query finds, as row makes it, or null. */
    <T> T first(String sql, Function<Cursor, T> row, String... args) {
        // The cursor is closed even when row throws.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? row.apply(c) : null;
        }
    }

    /** Every row the query finds, as row makes it. */
    <T> List<T> list(String sql, Function<Cursor, T> row, String... args) {
        List<T> out = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(row.apply(c));
        }
        return out;
    }
}
