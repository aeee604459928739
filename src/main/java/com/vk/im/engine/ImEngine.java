package com.vk.im.engine;

import android.content.Context;

import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.events.Event;

import io.reactivex.Observable;

/** The app's messages engine (ImEngineHolder.get()): runs commands on its storage and the API, and tells its events. */
public class ImEngine {
    private final ImEnvironment env;

    public ImEngine(Context context) {
        env = new ImEnvironment(context);
    }

    public ImEnvironment environment() {
        return env;
    }

    /** Runs the command on this thread and returns its result. */
    public <V> V submitWithCancelReturn(Object source, ImCmd<V> cmd) {
        // A command that calls the API blocks this thread until the answer comes.
        return env.submitSyncNow(source, cmd);
    }

    /** The engine's events, on the thread that sends each. */
    public Observable<Event> observeEvents() {
        // A publish subject, so subscribers get only events sent after they subscribe.
        return env.events;
    }

    /** Stops the storage triggers' work and closes the storage. */
    public void shutdown() {
        // Triggers stop first, since they were made with this environment, whose storage is closed
        // next.
        env.triggerHandler.shutdown();
        env.storage().close();
    }
}
