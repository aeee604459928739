/*
 * Drives several system-facing helpers through Robolectric shadows. A location callable returns
 * the last known GPS fix, or null when none is set. Two detectors report background-data
 * restriction and background-service changes to a callback. An audio session controller reacts to
 * focus changes, headset plug broadcasts and music volume changes. Every callback appends a string
 * to log, and each test compares the whole log with the expected sequence. after advances the main
 * looper's clock so that delayed work runs.
 */
package com.vk;

import static android.media.AudioManager.*;
import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.location.*;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.media.VideoTracker;
import com.vk.instantjobs.services.JobsBackgroundServiceController;
import com.vk.instantjobs.utils.*;
import com.vk.location.LocationCallable;
import com.vk.video.AudioSessionController;
import java.time.Duration;
import java.util.*;
import kotlin.Unit;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SystemHelpersTest extends AppTest {
    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty log and
     * a fresh controller.
     */
    List<Object> log = new ArrayList<>();
    Context ctx = RuntimeEnvironment.getApplication();
    AudioManager audio = ctx.getSystemService(AudioManager.class);
    /**
     * isPlaying always returns true; every other callback only records its call in log.
     */
    AudioSessionController controller = new AudioSessionController(ctx, new AudioSessionController.Callback() {
        public void onHeadsetUnplugged() { log.add("unplugged"); }
        public void setMuted(boolean m) { log.add("muted " + m); }
        public boolean isPlaying() { return true; }
        public void stop() { log.add("stop"); }
        public void setVolume(float f) { log.add("volume " + f); }
    });

    /**
     * Runs the main-looper tasks that fall due within ms of the shadow clock; after(0) runs only
     * tasks that are already due.
     */
    void after(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void location() throws Exception {
        LocationCallable callable = new LocationCallable(ctx);
        assertNull(callable.call());
        Location gps = new Location("gps");
        shadowOf(ctx.getSystemService(LocationManager.class)).setLastKnownLocation("gps", gps);
        assertEquals(gps, callable.call());
    }

    @Test
    public void detectors() {
        ConnectivityManager manager = ctx.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setRestrictBackgroundStatus(RESTRICT_BACKGROUND_STATUS_ENABLED);
        BgDataRestrictionDetector data = new BgDataRestrictionDetector(ctx, v -> { log.add(v); return Unit.INSTANCE; });
        int[] states = {2, 2, 3, 3}; // whitelisted twice, then enabled: on an unmetered network, on mobile data
        for (int i = 0; i < 4; i++) {
            shadowOf(manager).setRestrictBackgroundStatus(states[i]);
            shadowOf(manager).setDefaultNetworkActive(i != 2);
            ctx.sendBroadcast(new Intent(ACTION_RESTRICT_BACKGROUND_CHANGED));
            after(0);
            // Only i = 3 (restriction enabled, default network active) reads as restricted; i = 2
            // has restriction enabled but the network inactive. Over the four broadcasts the data
            // callback logs exactly false and then true.
            assertEquals(i == 3, data.isRestricted());
        }
        BgServiceDetector service = new BgServiceDetector(v -> { log.add("service " + v); return Unit.INSTANCE; });
        // The service detector logs each change of the controller's service-exists flag: true,
        // then false.
        JobsBackgroundServiceController.INSTANCE.setServiceExists(true);
        assertTrue(service.isServiceRunning());
        JobsBackgroundServiceController.INSTANCE.setServiceExists(false);
        assertEquals("[false, true, service true, service false]", "" + log);
    }

    @Test
    public void audioFocus() {
        controller.requestFocus();
        // The listener from the first request is kept so the test can fire focus changes on it
        // later.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertEquals("[muted true, volume 0.0]", "" + log);
        after(100);
        controller.requestFocus();
        after(100);
        focus.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT);
        after(100);
        focus.onAudioFocusChange(AUDIOFOCUS_LOSS);
        // Trace: the first request logs mute and volume 0, and the second, 100 ms later, logs
        // unmute and volume 1. A transient loss logs mute, and a full loss logs unplugged and
        // stop.
        assertEquals("[muted true, volume 0.0, muted false, volume 1.0, muted true, unplugged, stop]", "" + log);
        controller.abandonFocus();
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        log.clear();
        shadowOf(audio).setNextFocusRequestResponse(AUDIOFOCUS_REQUEST_FAILED); // during a call
        controller.requestFocus();
        after(100);
        shadowOf(audio).setNextFocusRequestResponse(AUDIOFOCUS_REQUEST_GRANTED);
        controller.requestFocus();
        // With the first request refused and the second granted, only one mute and volume-0 pair
        // is logged.
        assertEquals("[muted true, volume 0.0]", "" + log);
    }

    @Test
    public void headsetAndVolume() {
        controller.setTracker(new VideoTracker("v1") {
            public void onMute() { log.add("mute"); }
            public void onUnmute() { log.add("unmute"); }
        });
        after(2000);
        controller.register();
        Intent unplug = new Intent(ACTION_HEADSET_PLUG).putExtra("state", 0);
        ctx.sendBroadcast(unplug);
        after(1001);
        ctx.sendBroadcast(new Intent(ACTION_HEADSET_PLUG).putExtra("state", 1));
        ctx.sendBroadcast(unplug);
        // Volume is set to 0 twice and then 3, with a content change notified each time. Over the
        // whole sequence the log gets a single unplugged, a single mute and a single unmute for
        // the tracker.
        for (int volume : new int[] {0, 0, 3}) {
            after(0);
            audio.setStreamVolume(STREAM_MUSIC, volume, 0);
            ctx.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        }
        controller.unregister();
        ctx.sendBroadcast(unplug);
        after(0);
        assertEquals("[muted true, unplugged, mute, unmute]", "" + log);
    }
}
