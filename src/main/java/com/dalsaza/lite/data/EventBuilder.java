/*
 * Builds one analytics event as a JSON object whose "e" field holds the event name, then sends it
 * at once or merges its values into a per-name batch kept by Analytics. Call batch() and
 * makeUnique() before addParam, because each addParam call reads those flags as they stand. In
 * batch mode each key maps to a JSON array that gathers values from every builder with the same
 * name. send() schedules the batch, while dispatch() posts a single event to an API method chosen
 * from the name.
 */
package com.dalsaza.lite.data;

import com.vk.api.base.ApiRequest;
import com.dalsaza.lite.utils.L;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventBuilder {

    /**
     * The value -1 means parameter values are stored whole, without splitting.
     */
    int splitIndex = -1;
    boolean unique;
    JSONObject eventJson;
    String eventName;
    boolean batching;

    EventBuilder(String e) {
        this.eventName = e;
        eventJson = new JSONObject();
        try {
            eventJson.put("e", e);
        } catch (Exception ignored) {
            L.d(ignored);
        }

    }

    public EventBuilder batch() {
        batching = true;
        return this;
    }

    public EventBuilder addParam(String k, Object v1) {
        if (batching) {
            try {
                if (v1 == null) return this;
                if (!Analytics.getBatchedEvents(Analytics.getInstance()).containsKey(eventName))
                    Analytics.getBatchedEvents(Analytics.getInstance()).put(eventName, eventJson);
                JSONObject obj = Analytics.getBatchedEvents(Analytics.getInstance()).get(eventName);
                if (!obj.has(k)) obj.put(k, new JSONArray());
                if (unique) {
                    // Skips values already recorded for this event and key
                    if (!Analytics.getUniqueValues(Analytics.getInstance()).containsKey(eventName + "/" + k))
                        Analytics.getUniqueValues(Analytics.getInstance()).put(eventName + "/" + k, new HashSet<>());
                    // Values are compared by toString within one set per name and key, so 1 and
                    // "1" count as duplicates, and a repeated value is dropped.
                    if (!Analytics.getUniqueValues(Analytics.getInstance()).get(eventName + "/" + k).add(v1.toString()))
                        return this;
                }
                obj.getJSONArray(k).put(v1);
            } catch (Exception ignored) {
                L.d(ignored);
            }
        } else {
            try {
                // Optionally keeps only one "_"-separated part of the value
                if (splitIndex != -1)
                    v1 = v1.toString().split("_")[splitIndex];
                if (v1 != null) eventJson.put(k, v1);

            } catch (Exception ignored) {
                L.d(ignored);
            }
        }
        return this;
    }

    public EventBuilder makeUnique() {
        this.unique = true;
        return this;
    }

    public EventBuilder send() {
        if (batching) Analytics.scheduleBatchSend(Analytics.getInstance());
        else Analytics.sendEvent(Analytics.getInstance(), eventJson);
        return this;
    }

    public EventBuilder dispatch() {
        if (eventName.contains("/")) {
            // Names of the form "category/type" go to the category's own endpoint
            try {
                String[] split = eventName.split("/", 2);
                String p = split[0];
                String j = split[1];
                switch (p) {
                    case "ads":
                        // For the name "ads/click", "e" is replaced by event_type "click" before
                        // posting. Categories other than "ads" send nothing.
                        eventJson.remove("e");
                        eventJson.put("event_type", j);
                        new ApiRequest("adsint.registerAdEvents").param("events", "[" + eventJson + "]").prepare().execute();
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
                L.d(ignored);
            }
        } else {
            // If this request fails, the error handler passes the event to send().
            new ApiRequest("stats.trackEvents").param("events", "[" + eventJson + "]").toObservable()
                    .subscribe(t -> {
                    }, t -> send());
        }
        return this;
    }

    public EventBuilder flush() {
        Analytics.flushPending();
        return this;
    }


}
