/*
 * Keeps the game lists shown by a games page adapter: one list and one CatalogLoader per genre id,
 * with key -1 for the full catalog, plus a separate installed-games list and loader. The
 * constructor and reset fill the per-genre lists from a SparseArray, build the installed loader
 * and build the full-catalog loader. Genre loaders are created on first request in getGenreLoader
 * and cached. Each loader's onLoaded callback stores the loaded list only when tot > 0, then
 * passes it through notifyGenreLoaded to the owner at that list's adapter position.
 */
package com.dalsaza.lite.fragments;

import android.util.SparseArray;

import com.vk.dto.games.GameGenre;
import com.dalsaza.lite.R;
import com.dalsaza.lite.api.apps.CatalogLoader;
import com.dalsaza.lite.data.ApiApplication;
import com.dalsaza.lite.data.CatalogInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class GameCatalogManager implements InstalledAppsProvider, AppListProvider, CatalogLoaderProvider {
    /**
     * Built from installedHint and handed only to the full-catalog loader; genre loaders each get
     * their own CatalogInfo built from the genre.
     */
    private CatalogInfo catalogInfo;
    private CatalogLoader installedLoader;
    /**
     * putAllGenres writes null for every incoming key, so getGenreLoader rebuilds those loaders on
     * next use; key -1 is then refilled by initAllLoader.
     */
    private SparseArray<CatalogLoader> loaders = new SparseArray();
    List<ApiApplication> installedApps;
    // key -1 holds the full catalog, other keys are genre ids
    private SparseArray<List<ApiApplication>> appsByGenre = new SparseArray();
    final GamesPageAdapter owner;

    GameCatalogManager(GamesPageAdapter owner, String installedHint, List<ApiApplication> installed, SparseArray<List<ApiApplication>> catalogData) {
        this.owner = owner;
        this.catalogInfo = new CatalogInfo(installedHint);
        this.initInstalled(installed);
        this.putAllGenres(catalogData);
        // The full-catalog loader exists only when catalogData has key -1; otherwise getAllLoader
        // returns null.
        this.initAllLoader((List)catalogData.get(-1));
    }

    /**
     * Refills the stored list in place instead of swapping the reference, so holders of
     * getGenreApps' result see new contents; that list can be the one passed in catalogData, which
     * changes too. A null apps is ignored.
     */
    private void setGenreApps(int genreId, List<ApiApplication> apps) {
        if (apps == null) {
        } else {
            List<ApiApplication> curApps = (List)this.appsByGenre.get(genreId);
            if (curApps == null) {
                curApps = new ArrayList(apps.size());
                this.appsByGenre.put(genreId, curApps);
            }

            ((List)curApps).clear();
            ((List)curApps).addAll(apps);
        }
    }

    /**
     * Keys absent from catalogData keep their old list and loader.
     */
    private void putAllGenres(SparseArray<List<ApiApplication>> catalogData) {
        for(int i = 0; i < catalogData.size(); ++i) {
            int key = catalogData.keyAt(i);
            this.appsByGenre.put(key, catalogData.valueAt(i));
            this.loaders.put(key, (CatalogLoader)null);
        }

    }

    /**
     * Position -1 is the default used when a genre has no known adapter position, so such results
     * are dropped instead of reaching the owner.
     */
    final void notifyGenreLoaded(int genre, List<ApiApplication> apps) {
        if (genre != -1) {
            this.owner.setItemApps(genre, apps);
        }
    }

    /**
     * installedApps gets a copy, but the loader is built over the list passed in; once a load
     * reports tot > 0, installedApps becomes the loaded list.
     */
    private void initInstalled(List<ApiApplication> installed) {
        this.installedApps = new ArrayList(installed.size());
        this.installedApps.addAll(installed);
        this.installedLoader = new CatalogLoader(R.string.games_installed, installed, CatalogInfo.FilterType.installed, "html5") {
            public void onLoaded(ArrayList<ApiApplication> list, int tot, boolean isEnd) {
                // A load with zero total keeps the previous installed list and sends no update.
                if (tot > 0) {
                    GameCatalogManager.this.installedApps = list;
                    GameCatalogManager.this.notifyGenreLoaded(GamesPageAdapter.getInstalledPosition(GameCatalogManager.this.owner), list);
                }

            }
        };
    }

    private void initAllLoader(List<ApiApplication> all) {
        if (all == null) {
        } else {
            final int genreId = -1;
            CatalogLoader allLoader = new CatalogLoader(all, this.catalogInfo, false) {
                public void onLoaded(ArrayList<ApiApplication> list, int tot, boolean isEnd) {
                    if (tot > 0) {
                        GameCatalogManager.this.setGenreApps(genreId, list);
                        GameCatalogManager.this.notifyGenreLoaded(GamesPageAdapter.getAllPosition(GameCatalogManager.this.owner), list);
                    }

                }
            };
            this.appsByGenre.put(genreId, all);
            this.loaders.put(genreId, allLoader);
        }
    }

    public CatalogLoader getAllLoader() {
        return (CatalogLoader)this.loaders.get(-1);
    }

    /**
     * Returns the cached loader, or builds one over the genre's stored list and caches it, so each
     * genre has at most one live loader between resets.
     */
    public CatalogLoader getGenreLoader(GameGenre genre) {
        final int genreId = genre.id;
        CatalogLoader loader = (CatalogLoader)this.loaders.get(genreId);
        if (loader == null) {
            List apps = (List)this.appsByGenre.get(genreId);
            if (apps == null) {
                // An unknown genre starts from an immutable empty list instead of null.
                apps = Collections.emptyList();
            }

            loader = new CatalogLoader((List)apps, new CatalogInfo(genre), false) {
                public void onLoaded(ArrayList<ApiApplication> list, int tot, boolean isEnd) {
                    if (tot > 0) {
                        GameCatalogManager.this.setGenreApps(genreId, list);
                        // The genre's adapter position is looked up at callback time, with -1 as
                        // the default so notifyGenreLoaded skips genres missing from the owner's
                        // map.
                        GameCatalogManager.this.notifyGenreLoaded(GamesPageAdapter.getGenrePositions(GameCatalogManager.this.owner).get(genreId, -1), list);
                    }

                }
            };
            this.loaders.put(genreId, loader);
        }

        return loader;
    }

    /**
     * The owner merges the new installed apps into the current list in place; the merged list is
     * then sent to the installed position.
     */
    void refreshInstalled(List<ApiApplication> installed) {
        if (this.installedApps == null) {
        } else {
            GamesPageAdapter.mergeInstalledApps(this.owner, this.installedApps, installed);
            this.notifyGenreLoaded(GamesPageAdapter.getInstalledPosition(this.owner), this.installedApps);
        }
    }

    /**
     * Repeats the constructor's steps except catalogInfo, which keeps the hint from construction.
     */
    void reset(List<ApiApplication> installed, SparseArray<List<ApiApplication>> catalogData) {
        this.initInstalled(installed);
        this.putAllGenres(catalogData);
        this.initAllLoader((List)catalogData.get(-1));
    }

    /**
     * Returns true when there is no list, nothing was removed, or the list is now empty, and false
     * only after notifying the owner of a changed, non-empty list. Example: removing the only
     * installed app returns true with no notification.
     */
    boolean removeInstalledApp(int appId) {
        if (this.installedApps == null) {
            return true;
        } else {
            boolean changed = GamesPageAdapter.removeApp(this.owner, this.installedApps, appId);
            // Rebuilds the installed loader over the pruned list, so later loads start from what
            // is left.
            this.initInstalled(this.installedApps);
            if (!this.installedApps.isEmpty() && changed) {
                this.notifyGenreLoaded(GamesPageAdapter.getInstalledPosition(this.owner), this.installedApps);
                return false;
            } else {
                return true;
            }
        }
    }

    public List<ApiApplication> getAllApps() {
        return (List)this.appsByGenre.get(-1);
    }

    public List<ApiApplication> getGenreApps(GameGenre genre) {
        return (List)this.appsByGenre.get(genre.id);
    }

    public CatalogLoader getInstalledLoader() {
        return this.installedLoader;
    }

    public List<ApiApplication> getInstalledApps() {
        return this.installedApps;
    }
}
