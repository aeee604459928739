package com.vk.attachpicker.analytics;

import com.dalsaza.lite.utils.L;

/** Logs what the user looks at and picks in the photo picker. */
public class PhotoAttachesAnalytics {
    public static final PhotoAttachesAnalytics instance = new PhotoAttachesAnalytics();

    public void trackView(int id) {
        L.debug("photo_attaches", "view", id);
    }

    /**
     * Logs "select" or "unselect" by the flag, with the entry's id and position.
     */
    public void trackSelect(int position, boolean selected, int id) {
        L.debug("photo_attaches", selected ? "select" : "unselect", id, "at", position);
    }
}
