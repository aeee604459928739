package com.vk.im.engine;

import android.content.Context;

import com.dalsaza.lite.utils.L;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.events.Event;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggerFactoryImpl;
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggerHandler;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * What commands and storage triggers work with: the storage (whose replaced models run the triggers of
 * StorageTriggerFactoryImpl), the events sent to subscribers, and the running of commands.
 */
public class ImEnvironment {
    /**
     * Serialized so that events sent from several threads reach subscribers one at a time. Nothing
     * is replayed to late subscribers.
     */
    final Subject<Event> events = PublishSubject.<Event>create().toSerialized();
    private final StorageManager storage;
    private final ImEventHelper eventHelper = new ImEventHelper(this);
    public final StorageTriggerHandler triggerHandler;
    public final Context context;

    ImEnvironment(Context context) {
        this.context = context;
        // The storage comes first, since the trigger factory set on it needs the handler made
        // next.
        storage = new StorageManager(context);
        triggerHandler = new StorageTriggerHandler(this);
        // Models replaced in the storage before this line run no triggers.
        storage.setTriggerFactory(new StorageTriggerFactoryImpl(triggerHandler));
    }

    public StorageManager storage() {
        return storage;
    }

    public ImEventHelper getEventHelper() {
        return eventHelper;
    }

    /** Sends the event to the subscribers, on this thread. */
    public void sendEvent(Object source, Event event) {
        events.onNext(event);
    }

    /** Logs an error of engine work done in the background, where no caller can take it. */
    public void handleError(Throwable e) {
        L.e("ImEngine", e);
    }

    /** Runs the command on this thread and returns its result; what it throws comes out unchecked. */
    public <V> V submitSyncNow(Object source, ImCmd<V> cmd) {
        // Runtime exceptions pass as they are, so callers can catch their own type.
        try {
            return cmd.execute(this);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions are wrapped, keeping the original as the cause.
            throw new RuntimeException(e);
        }
    }
}
