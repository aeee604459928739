package com.vk.mediastore.system;

import java.io.Serializable;

/** A photo or video of the device's media store: its file and what the picker shows of it. */
public class MediaStoreEntry implements Serializable {
    public final int id;
    public final String path;
    public final boolean isVideo;
    /** Seconds (videos). */
    public final int duration;
    /** Set by the gallery for entries that can't be picked. */
    public boolean disabled;

    public MediaStoreEntry(int id, String path, boolean isVideo, int duration) {
        this.id = id;
        this.path = path;
        this.isVideo = isVideo;
        this.duration = duration;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
