package com.dalsaza.lite.fragments;

import com.dalsaza.lite.data.ApiApplication;
import com.vk.dto.games.GameGenre;

import java.util.List;

/** The apps the full-catalogue and genre pages show. */
public interface AppListProvider {
    List<ApiApplication> getAllApps();

    List<ApiApplication> getGenreApps(GameGenre genre);
}
