/*
 * Checks that TrackErrorHandler, used as an RxJava error consumer, passes an API failure to the
 * presenter. The presenter stub is a lambda returning a lambda that records the call.
 */
package com.vk.music.podcasts.single;

import static org.junit.Assert.*;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import io.reactivex.Observable;
import org.junit.Test;

public class TrackErrorHandlerTest {
    @Test
    public void failingTrackOperationShowsTheError() {
        boolean[] shown = {false};
        PodcastScreenContract.Presenter presenter = () -> () -> shown[0] = true;
        Observable.error(new VKApiExecutionException(15, "denied"))
                .subscribe(x -> fail(), new PodcastScreenContract.Presenter.TrackErrorHandler<>(presenter, null));
        assertTrue(shown[0]);
    }
}
