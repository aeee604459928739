package com.dalsaza.lite.api.apps;

import com.dalsaza.lite.data.ApiApplication;
import com.dalsaza.lite.data.CatalogInfo;
import com.dalsaza.lite.utils.L;
import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Pages a part of the apps catalogue (apps.getCatalog) after the apps it starts from. Each answer goes to
 * onLoaded, on the main thread, with the whole list so far, the server's total and whether that is all.
 */
public abstract class CatalogLoader {
    private static final int COUNT = 20;
    /** The string resource naming the list, or 0. */
    public final int title;
    private final CatalogInfo info;
    private ArrayList<ApiApplication> apps;
    private boolean end;
    private boolean loading;

    public CatalogLoader(int title, List<ApiApplication> apps, CatalogInfo.FilterType filter, String platform) {
        // This constructor pages the whole filter with genre 0.
        this(title, apps, new CatalogInfo(filter, platform, 0), false);
    }

    /** end: the apps given are the whole list already. */
    public CatalogLoader(List<ApiApplication> apps, CatalogInfo info, boolean end) {
        this(0, apps, info, end);
    }

    private CatalogLoader(int title, List<ApiApplication> apps, CatalogInfo info, boolean end) {
        this.title = title;
        // Copied, so the caller's list is never changed.
        this.apps = new ArrayList<>(apps);
        this.info = info;
        this.end = end;
    }

    public abstract void onLoaded(ArrayList<ApiApplication> list, int total, boolean isEnd);

    /** Loads the next page, or with reload the first one again, whose answer then replaces the list. */
    public void load(boolean reload) {
        // One request at a time. Once the end is reached, only a reload loads again.
        if (loading || end && !reload) return;
        loading = true;
        // The offset is the count so far, 0 on reload. With 40 apps the next request asks for
        // offset 40 and count 20. The old list stays until the answer comes.
        ArrayList<ApiApplication> list = reload ? new ArrayList<>() : new ArrayList<>(apps);
        new ApiRequest<JSONObject>("apps.getCatalog").param("filter", info.filter.name()).param("platform", info.platform)
                .param("genre_id", info.genreId).param("offset", list.size()).param("count", COUNT).toObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // Cleared first, so onLoaded may already ask for the next page.
                    loading = false;
                    JSONArray items = r.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) list.add(new ApiApplication(items.getJSONObject(i)));
                    apps = list;
                    // With count 45, pages end at 20, 40 and then 45, which is the end.
                    end = list.size() >= r.getInt("count");
                    onLoaded(list, r.getInt("count"), end);
                }, e -> {
                    // The list and end stay as they were, so the next load retries the same
                    // offset.
                    loading = false;
                    L.e("apps.getCatalog", e);
                });
    }
}
