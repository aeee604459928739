package com.dalsaza.lite.fragments;

import com.dalsaza.lite.api.apps.CatalogLoader;
import com.dalsaza.lite.data.ApiApplication;

import java.util.List;

/** What the installed-games page shows and loads. */
public interface InstalledAppsProvider {
    List<ApiApplication> getInstalledApps();

    CatalogLoader getInstalledLoader();
}
