package com.vk.music.podcasts.single;

/** The podcast screen's presenter, as its track handlers see it. */
public interface PodcastScreenContract$Presenter {
    PodcastScreenContract$View getView();
}
