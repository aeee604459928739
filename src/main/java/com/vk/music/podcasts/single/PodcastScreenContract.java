package com.vk.music.podcasts.single;

import com.vk.dto.music.MusicTrack;

import io.reactivex.functions.Consumer;

public interface PodcastScreenContract {
    /** The podcast screen's view. */
    interface View {
        /** Shows the screen's generic error. */
        void showError();
    }

    /** The podcast screen's presenter, as its track handlers see it. */
    interface Presenter {
        View getView();

        /**
         * An RxJava error consumer for a request about one track.
         */
        final class TrackErrorHandler<T> implements Consumer<Throwable> {
            final Presenter contract;
            final MusicTrack track;

            /**
             * Holds the presenter rather than the view, so getView() is asked only when an error
             * arrives.
             */
            TrackErrorHandler(Presenter contract, MusicTrack track) {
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
    }
}
