package com.vk.stickers;

import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's sticker packs, as the server lists them. */
public class Stickers {
    private static final Stickers instance = new Stickers();
    /**
     * volatile: written on an io thread by reload and read elsewhere; an empty array until the
     * first load.
     */
    private volatile JSONArray packs = new JSONArray();

    public static Stickers getInstance() {
        return instance;
    }

    /** Loads the packs again in the background. */
    public void reload() {
        new ApiRequest<JSONObject>("store.getProducts").param("type", "stickers").param("filters", "purchased").toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(r -> packs = r.getJSONArray("items"), e -> { });
    }
}
