package com.dalsaza.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import apistub.ApiStandIn;
import com.dalsaza.lite.auth.VKAccount;
import com.dalsaza.lite.auth.VKAccountManager;
import com.vk.api.base.ApiConfig;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Tests run the app as the start does: the API stand-in running on its seed, user 1 signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiStandIn api;

    @Before
    public void startStandIn() throws Exception {
        api = new ApiStandIn();
        ApiConfig.baseUrl = api.url();
        // User 1 is signed in, so requests carry that account's token.
        VKAccountManager.setCurrent(new VKAccount(1, "token-1"));
    }

    @After
    public void stopStandIn() {
        api.stop();
    }

    /** Starts the fragment host with that intent, as the system would, and lets it load. */
    protected VKActivity open(Intent intent) {
        return launch(intent).get();
    }

    protected ActivityController<VKActivity> launch(Intent intent) {
        ActivityController<VKActivity> controller = Robolectric.buildActivity(VKActivity.class, intent).setup();
        // Drops activities started during setup, so a test sees only those it causes.
        shadowOf(controller.get()).clearNextStartedActivities();
        settle();
        return controller;
    }

    /** Runs the main looper until the background requests in flight have answered. */
    public static void settle() {
        // Ten rounds of idle plus 30 ms sleep, about 300 ms, give io-thread requests time to post
        // their answers back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails once 5 s pass; each round settles about 300 ms, so the wait can run that much
            // past the limit.
            assertTrue("timed out", System.currentTimeMillis() < end);
            settle();
        }
    }
}
