package com.vk.music.podcasts.single;

import com.vk.dto.music.MusicTrack;

import io.reactivex.functions.Consumer;

final class PodcastScreenContract$Presenter$TrackErrorHandler<T> implements Consumer<Throwable> {
    final PodcastScreenContract$Presenter contract;
    final MusicTrack track;

    PodcastScreenContract$Presenter$TrackErrorHandler(PodcastScreenContract$Presenter contract, MusicTrack track) {
        this.contract = contract;
        this.track = track;
    }

    @Override
    public final void accept(Throwable th) {
        // The error itself and the track are ignored; any failure only makes the view show its
        // generic error.
        this.contract.getView().showError();
    }
}
