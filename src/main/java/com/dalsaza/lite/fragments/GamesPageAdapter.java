package com.dalsaza.lite.fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalsaza.lite.R;
import com.dalsaza.lite.api.apps.CatalogLoader;
import com.dalsaza.lite.data.ApiApplication;
import com.vk.dto.games.GameGenre;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The games screen's pages: installed games, the whole catalogue, then one page per genre. Each page lists
 * its apps and loads more from its loader when scrolled to its end. The data is the catalogue manager's.
 */
public class GamesPageAdapter extends PagerAdapter {
    private final Context context;
    private final List<GameGenre> genres;
    private final int installedPosition = 0;
    private final int allPosition = 1;
    private final SparseIntArray genrePositions = new SparseIntArray();
    /** The lists of the pages shown, by position. */
    final SparseArray<ArrayAdapter<ApiApplication>> pages = new SparseArray<>();
    final GameCatalogManager catalog;

    /** catalogData: the full catalogue under -1, a genre's apps under its id. */
    public GamesPageAdapter(Context context, String platform, List<ApiApplication> installed, List<GameGenre> genres,
                            SparseArray<List<ApiApplication>> catalogData) {
        this.context = context;
        this.genres = genres;
        // Genre pages follow installed (0) and all (1): the first genre is at 2, the third at 4.
        for (int i = 0; i < genres.size(); i++) genrePositions.put(genres.get(i).id, 2 + i);
        catalog = new GameCatalogManager(this, platform, installed, catalogData);
    }

    static int getInstalledPosition(GamesPageAdapter a) {
        return a.installedPosition;
    }

    static int getAllPosition(GamesPageAdapter a) {
        return a.allPosition;
    }

    /** Genre id to page position. */
    static SparseIntArray getGenrePositions(GamesPageAdapter a) {
        return a.genrePositions;
    }

    /** Puts the incoming apps first in the current list, in place of the entries with their ids. */
    static void mergeInstalledApps(GamesPageAdapter a, List<ApiApplication> current, List<ApiApplication> incoming) {
        // Drops every existing entry of an incoming id, then puts the incoming apps in front in
        // their order: [A,B,C] + [C,D] gives [C,D,A,B].
        for (ApiApplication app : incoming) removeApp(a, current, app.id);
        current.addAll(0, incoming);
    }

    /** Removes the entries with that app id; whether there was one. */
    static boolean removeApp(GamesPageAdapter a, List<ApiApplication> apps, int appId) {
        boolean removed = false;
        for (Iterator<ApiApplication> it = apps.iterator(); it.hasNext(); )
            if (it.next().id == appId) {
                it.remove();
                removed = true;
            }
        return removed;
    }

    /** Shows those apps on the page at that position, if it is shown. */
    void setItemApps(int position, List<ApiApplication> apps) {
        ArrayAdapter<ApiApplication> page = pages.get(position);
        // Only pages currently built are updated; the others take the manager's data when
        // instantiated.
        if (page != null) {
            page.clear();
            page.addAll(apps);
        }
    }

    private List<ApiApplication> appsAt(int position) {
        return position == installedPosition ? catalog.getInstalledApps() : position == allPosition ? catalog.getAllApps()
                : catalog.getGenreApps(genres.get(position - 2));
    }

    private CatalogLoader loaderAt(int position) {
        return position == installedPosition ? catalog.getInstalledLoader() : position == allPosition ? catalog.getAllLoader()
                : catalog.getGenreLoader(genres.get(position - 2));
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        List<ApiApplication> apps = appsAt(position);
        ArrayAdapter<ApiApplication> page = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                apps == null ? new ArrayList<>() : new ArrayList<>(apps));
        ListView list = new ListView(context);
        list.setAdapter(page);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Looked up on each scroll, so the page uses whichever loader the manager holds at
                // that moment.
                CatalogLoader loader = loaderAt(position);
                // True on every scroll callback while the last row is visible, and on an empty
                // page (0 >= 0).
                if (loader != null && first + visible >= total) loader.load(false);
            }
        });
        pages.put(position, page);
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
        // Forgotten so setItemApps no longer writes to a removed page.
        pages.remove(position);
    }

    /** Pages are rebuilt from the manager's data when the data set changes (after a reset). */
    @Override
    public int getItemPosition(Object page) {
        // Every page counts as changed, so notifyDataSetChanged destroys and rebuilds all of them.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The two fixed pages plus one per genre.
        return 2 + genres.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return view == page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == installedPosition ? context.getString(catalog.getInstalledLoader().title)
                : position == allPosition ? context.getString(R.string.games_all) : genres.get(position - 2).name;
    }
}
