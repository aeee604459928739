package com.dalsaza.lite.data;

import com.dalsaza.lite.auth.VKAccount;
import com.dalsaza.lite.auth.VKAccountManager;
import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** The communities the current user manages, loaded once per account from groups.get (filter admin). */
public class Groups {
    private static final Set<Integer> admin = new HashSet<>();
    private static VKAccount loadedFor;

    public static boolean isAdmin(int gid) {
        synchronized (admin) {
            return admin.contains(gid);
        }
    }

    /** Loads the list in the background unless it is loaded for the current account already. */
    public static void reload() {
        final VKAccount account = VKAccountManager.getCurrent();
        if (account == null || account == loadedFor) return;
        // Marked before the request returns, so calls while it runs start no second one; a failure
        // clears it so the next reload() tries again.
        loadedFor = account;
        new ApiRequest<JSONObject>("groups.get").param("filter", "admin").toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(r -> {
                    JSONArray items = r.getJSONArray("items");
                    synchronized (admin) {
                        // Cleared and refilled under the lock isAdmin takes, so it sees the old
                        // set or the new one, never a partial one.
                        admin.clear();
                        for (int i = 0; i < items.length(); i++) admin.add(items.getInt(i));
                    }
                }, e -> loadedFor = null);
    }
}
