package com.dalsaza.lite.data;

import com.vk.dto.games.GameGenre;

/** Which part of the apps catalogue a loader pages: its filter, genre and platform. */
public class CatalogInfo {
    /**
     * Lowercase because name() is sent to the server as the filter.
     */
    public enum FilterType { installed, catalog, genre }

    public final FilterType filter;
    public final String platform;
    public final int genreId;

    public CatalogInfo(FilterType filter, String platform, int genreId) {
        this.filter = filter;
        this.platform = platform;
        this.genreId = genreId;
    }

    /** The whole catalogue for that platform. */
    public CatalogInfo(String platform) {
        // Genre 0 means no genre.
        this(FilterType.catalog, platform, 0);
    }

    /** The apps of one genre. */
    public CatalogInfo(GameGenre genre) {
        // A genre list sends no platform.
        this(FilterType.genre, null, genre.id);
    }
}
