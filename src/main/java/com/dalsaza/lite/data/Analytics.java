package com.dalsaza.lite.data;

import android.os.Handler;
import android.os.Looper;

import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's analytics: hands out {@link EventBuilder}s and keeps the events sent and the per-name batches
 * until the batch goes out to stats.trackEvents, a few seconds after the first of them (or at once on flush).
 */
public class Analytics {
    /**
     * Events within 5 s of the first one go out together.
     */
    static final long BATCH_DELAY_MS = 5000;
    private static final Analytics instance = new Analytics();

    private final Map<String, JSONObject> batchedEvents = new HashMap<>();
    private final Map<String, Set<String>> uniqueValues = new HashMap<>();
    private final List<JSONObject> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper.
     */
    private final Runnable flusher = Analytics::flushPending;
    private boolean scheduled;

    /** A new event of that name. */
    public static EventBuilder track(String name) {
        return new EventBuilder(name);
    }

    static Analytics getInstance() {
        return instance;
    }

    static Map<String, JSONObject> getBatchedEvents(Analytics a) {
        return a.batchedEvents;
    }

    static Map<String, Set<String>> getUniqueValues(Analytics a) {
        return a.uniqueValues;
    }

    static synchronized void scheduleBatchSend(Analytics a) {
        // Only one delayed flush waits at a time; later events join its batch.
        if (a.scheduled) return;
        a.scheduled = true;
        a.handler.postDelayed(a.flusher, BATCH_DELAY_MS);
    }

    static synchronized void sendEvent(Analytics a, JSONObject event) {
        a.pending.add(event);
        scheduleBatchSend(a);
    }

    /** Sends the events sent and batched so far in one request. */
    static synchronized void flushPending() {
        Analytics a = instance;
        // An early flush drops the waiting one, and the next event schedules afresh.
        a.handler.removeCallbacks(a.flusher);
        a.scheduled = false;
        JSONArray events = new JSONArray();
        // Sent events come first, then the batches.
        for (JSONObject e : a.pending) events.put(e);
        for (JSONObject e : a.batchedEvents.values()) events.put(e);
        a.pending.clear();
        a.batchedEvents.clear();
        // With nothing to send, no request is made.
        if (events.length() > 0) new ApiRequest<>("stats.trackEvents").param("events", events.toString()).exec();
    }
}
