package com.dalsaza.lite.fragments;

import com.dalsaza.lite.api.apps.CatalogLoader;
import com.vk.dto.games.GameGenre;

/** The loaders of the full-catalogue and genre pages. */
public interface CatalogLoaderProvider {
    CatalogLoader getAllLoader();

    CatalogLoader getGenreLoader(GameGenre genre);
}
