package com.dalsaza.lite.data;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.auth.VKAccount;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.utils.L;
import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The signed-in user's friends and friend requests (friends.get, friends.getRequests), each load told by a local
 * broadcast: FRIEND_LIST_CHANGED; FRIEND_REQUESTS_CHANGED when the requests went stale; FRIEND_COUNTER_CHANGED
 * ("type", "value") per request count; REQUESTS_UPDATED ("in", "suggest", "count_in", "count_suggest").
 */
public class Friends {
    /**
     * Receivers match these exact strings; changing one silences its listeners.
     */
    public static final String ACTION_FRIEND_LIST_CHANGED = "com.vkontakte.android.FRIEND_LIST_CHANGED";
    public static final String ACTION_FRIEND_REQUESTS_CHANGED = "com.vkontakte.android.FRIEND_REQUESTS_CHANGED";
    public static final String ACTION_FRIEND_COUNTER_CHANGED = "com.vkontakte.android.FRIEND_COUNTER_CHANGED";
    public static final String ACTION_REQUESTS_UPDATED = "com.vkontakte.android.REQUESTS_UPDATED";
    public static final String ACTION_USER_PRESENCE = "com.vkontakte.android.USER_PRESENCE";
    /**
     * Every action, for one filter that hears them all.
     */
    public static final String[] ACTIONS = {ACTION_FRIEND_LIST_CHANGED, ACTION_FRIEND_REQUESTS_CHANGED,
            ACTION_FRIEND_COUNTER_CHANGED, ACTION_REQUESTS_UPDATED, ACTION_USER_PRESENCE};

    /**
     * The caches are changed only in the load callbacks, which run on the main thread.
     */
    private static final ArrayList<UserProfile> friends = new ArrayList<>();
    /** The user's friend lists: list id to the ids of the friends in it. */
    private static final SparseArray<Set<Integer>> lists = new SparseArray<>();
    /**
     * Compared by identity, so a new VKAccount object for the same user counts as another account.
     */
    private static VKAccount loadedFor, requestsFor;
    /** The last REQUESTS_UPDATED (with "count_out"), sent again while not stale. */
    private static Intent requests;

    /** The cached friends: the same profiles, so a presence change to one shows everywhere. */
    public static void getFriends(List<UserProfile> out) {
        // Appends; whatever out already held stays.
        out.addAll(friends);
    }

    public static boolean isLoaded() {
        // False after an account switch until the next load finishes.
        return loadedFor != null && loadedFor == VKAccountManager.getCurrent();
    }

    /** The friends in one of the user's lists, or null when the cache knows no such list. */
    public static Set<Integer> getList(int listId) {
        // null also when the friends are not loaded for this account.
        return isLoaded() ? lists.get(listId) : null;
    }

    /** The friends of that user (of one of his lists unless listId is 0) as friends.get returns them. */
    public static Observable<JSONArray> get(int uid, int listId) {
        // listId 0 passes null, meaning all friends. "lists" fills the list cache, and "online"
        // fills each profile's presence.
        return new ApiRequest<JSONObject>("friends.get").param("user_id", uid).param("list_id", listId == 0 ? null : String.valueOf(listId))
                .param("fields", "online,lists").toObservable().map(r -> r.getJSONArray("items"))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static ArrayList<UserProfile> profiles(JSONArray items) {
        ArrayList<UserProfile> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) out.add(new UserProfile(items.optJSONObject(i)));
        return out;
    }

    /** Loads the friends unless loaded for this account (or force), then FRIEND_LIST_CHANGED. */
    public static void reload(boolean force) {
        final VKAccount account = VKAccountManager.getCurrent();
        // Even a forced reload needs a signed-in account.
        if (account == null || (!force && isLoaded())) return;
        get(account.uid, 0).subscribe(items -> {
            // An answer for an earlier account is dropped, so the cache never mixes accounts.
            if (account != VKAccountManager.getCurrent()) return;
            Set<Integer> had = new HashSet<>();
            for (UserProfile p : friends) had.add(p.uid);
            // A friend the loaded list lacked means a request was accepted: the requests are stale.
            boolean gained = false;
            friends.clear();
            lists.clear();
            for (int i = 0; i < items.length(); i++) {
                UserProfile p = new UserProfile(items.getJSONObject(i));
                friends.add(p);
                gained |= !had.contains(p.uid);
                JSONArray in = items.getJSONObject(i).optJSONArray("lists");
                for (int j = 0; in != null && j < in.length(); j++) {
                    // A list is created with its first friend. A friend 7 in lists [1, 3] is added
                    // to both 1 and 3.
                    if (lists.get(in.getInt(j)) == null) lists.put(in.getInt(j), new HashSet<>());
                    lists.get(in.getInt(j)).add(p.uid);
                }
            }
            // The first load for an account gains everyone, which must not count as an accepted
            // request.
            boolean wasLoaded = loadedFor == account;
            loadedFor = account;
            send(new Intent(ACTION_FRIEND_LIST_CHANGED));
            if (gained && wasLoaded) {
                // Forces the next reloadRequests to load again instead of resending.
                requests = null;
                send(new Intent(ACTION_FRIEND_REQUESTS_CHANGED));
            }
        }, e -> L.e("friends.get failed", e));
    }

    /** Sends the request counts and lists, loaded again when forced, stale or not loaded for this account. */
    public static void reloadRequests(boolean force) {
        final VKAccount account = VKAccountManager.getCurrent();
        if (account == null) return;
        // Cached requests are reused only for the account they were loaded for.
        if (!force && requests != null && requestsFor == account) {
            sendRequests();
            return;
        }
        new ApiRequest<JSONObject>("friends.getRequests").param("fields", "online").toObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(r -> {
                    // Dropped if the account changed while the request ran.
                    if (account != VKAccountManager.getCurrent()) return;
                    JSONObject in = r.getJSONObject("in"), suggest = r.getJSONObject("suggest");
                    requestsFor = account;
                    requests = new Intent(ACTION_REQUESTS_UPDATED)
                            .putParcelableArrayListExtra("in", profiles(in.getJSONArray("items")))
                            .putParcelableArrayListExtra("suggest", profiles(suggest.getJSONArray("items")))
                            .putExtra("count_in", in.getInt("count")).putExtra("count_suggest", suggest.getInt("count"))
                            .putExtra("count_out", r.getJSONObject("out").getInt("count"));
                    sendRequests();
                }, e -> L.e("friends.getRequests failed", e));
    }

    /** The counters, then the lists (the friends screen redraws its requests page once they are in place). */
    private static void sendRequests() {
        for (Friends.Request type : Friends.Request.values()) {
            // IN reads count_in, OUT reads count_out, SUGGEST reads count_suggest. A missing extra
            // gives 0.
            int count = requests.getIntExtra("count_" + type.name().toLowerCase(), 0);
            send(new Intent(ACTION_FRIEND_COUNTER_CHANGED).putExtra("type", type).putExtra("value", count));
        }
        // A copy is sent; the cached intent stays as built.
        send(new Intent(requests));
    }

    private static void send(Intent intent) {
        // Only this app's receivers hear it, and delivery comes later on the main thread.
        LocalBroadcastManager.getInstance(AppContextHolder.context).sendBroadcast(intent);
    }

    /** The kinds of friend requests whose counts Friends reports: incoming, outgoing and suggested friends. */
    public enum Request {
        /**
         * This order is the order in which the counters are sent.
         */
        IN, OUT, SUGGEST
    }
}
