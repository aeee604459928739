package com.dalsaza.lite.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dalsaza.lite.AppTest;
import java.time.Duration;
import org.junit.Test;

/** Events built through Analytics as the app builds them, read back from the stand-in. */
public class AnalyticsTest extends AppTest {
    private String stats() {
        // opt gives null for a missing entry, which String.valueOf turns into "null"; the tests
        // compare against that text to mean nothing has arrived yet.
        return String.valueOf(api.db.opt("stats_events"));
    }

    private void waitBatch() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Analytics.BATCH_DELAY_MS));
        settle();
    }

    @Test
    public void sentEventGoesOutWithTheBatch() {
        Analytics.track("open").addParam("screen", "board").send();
        settle();
        assertEquals("null", stats());
        waitBatch();
        await(() -> !stats().equals("null"));
        assertEquals("[{\"e\":\"open\",\"screen\":\"board\"}]", stats());
    }

    @Test
    public void batchGathersValuesPerNameWithoutNullsOrRepeats() {
        Analytics.track("view").batch().makeUnique().addParam("id", 1).addParam("id", null).addParam("by", "a").send();
        // The string "1" counts as a repeat of the 1 already batched, so only 2 joins id. The
        // third event lacks makeUnique, so its "a" is kept beside the first one.
        Analytics.track("view").batch().makeUnique().addParam("id", "1").addParam("id", 2).send();
        Analytics.track("view").batch().addParam("by", "a").send();
        waitBatch();
        await(() -> !stats().equals("null"));
        // A second delay has to go by without a second request, which the count of 1 below
        // confirms.
        waitBatch();
        assertEquals("[{\"e\":\"view\",\"id\":[1,2],\"by\":[\"a\",\"a\"]}]", stats());
        assertEquals(1, api.received("stats.trackEvents").size());
    }

    @Test
    public void dispatchRoutesAdsAndFallsBackToSendWhenStatsFail() throws Exception {
        api.failing.add("stats.trackEvents");
        Thread worker = new Thread(() -> {
            // An "ads/" event goes to ad_events with the rest of its name as event_type and no "e"
            // key.
            Analytics.track("ads/click").addParam("ad", 7).dispatch();
            Analytics.track("tap").addParam("x", 1).dispatch();
        });
        worker.start();
        // Both dispatches have finished their requests once join returns, so the asserts that
        // follow need no settle.
        worker.join();
        assertEquals("[{\"ad\":7,\"event_type\":\"click\"}]", api.table("ad_events").toString());
        assertEquals(1, api.received("stats.trackEvents").size());
        api.failing.clear();
        // The flush sends the tap kept from the failed dispatch; the stats end up holding just
        // that one event.
        Analytics.track("tap").flush();
        await(() -> !stats().equals("null"));
        assertEquals("[{\"e\":\"tap\",\"x\":1}]", stats());
    }
}
