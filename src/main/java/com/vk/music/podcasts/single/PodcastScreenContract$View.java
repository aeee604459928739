package com.vk.music.podcasts.single;

/** The podcast screen's view. */
public interface PodcastScreenContract$View {
    /** Shows the screen's generic error. */
    void showError();
}
