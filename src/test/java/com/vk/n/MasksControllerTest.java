/*
 * Tests the mask controller against the test API: catalog loading, mask and shared-model downloads
 * with progress, failures and cancelling, marking masks viewed, version refresh, the allow and
 * select rules, removal and cache clearing. Each test starts with a fresh instance. Helpers
 * subscribe with a TestObserver and wait for the stream to terminate.
 */
package com.vk.n;

import static org.junit.Assert.*;

import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.auth.VKAccountManager;
import com.vk.core.files.FileUtils;
import com.vk.core.network.RxFileDownloader.DownloadState;
import com.vk.dto.masks.Mask;
import com.vk.dto.masks.MasksListItem;
import com.vk.media.camera.CameraUtilsEffects;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The camera screen's part: it drives the controller as the masks picker would. */
public class MasksControllerTest extends AppTest {
    private MasksController mc;

    @Before
    public void fresh() throws Exception {
        // The singleton sits in a private static field. Clearing it by reflection makes
        // getInstance build a new controller, so no state carries over between tests.
        Field f = MasksController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        mc = MasksController.getInstance();
    }

    /**
     * Subscribes, waits until the observable completes or fails, and returns the observer so
     * callers can assert on either outcome.
     */
    private static <T> TestObserver<T> done(Observable<T> o) {
        TestObserver<T> t = o.test();
        await(t::isTerminated);
        return t;
    }

    /**
     * Fails the test on any error and returns every emitted value in order.
     */
    private static <T> List<T> all(Observable<T> o) {
        return done(o).assertNoErrors().values();
    }

    /**
     * Writes each item's full id followed by a space, or by its section title in brackets when the
     * item has a section. For example, the first catalog begins "1_1[Popular] 1_2 ".
     */
    private static String rows(List<MasksListItem> items) {
        StringBuilder b = new StringBuilder();
        for (MasksListItem i : items) b.append(i.getMask().getFullId()).append(i.getSection() == null ? " " : "[" + i.getSection().getTitle() + "] ");
        return b.toString();
    }

    /**
     * Returns the mask of the i-th item in the first catalog list, loaded without forcing a
     * refresh.
     */
    private Mask mask(int i) {
        return all(mc.getCatalog(false)).get(0).get(i).getMask();
    }

    @Test
    public void catalogAndDownloadWithTheSharedModel() throws Exception {
        List<List<MasksListItem>> lists = (List) all(mc.getCatalog(false));
        assertEquals(1, lists.size());
        assertEquals("1_1[Popular] 1_2 1_3[Funny] ", rows(lists.get(0)));
        Mask m = lists.get(0).get(1).getMask();
        assertTrue(mc.isDownloadable(m));
        TestObserver<DownloadState> t;
        // While this lock is held, the download is still reported as in progress with progress
        // below 1. Repeated getModel calls during that time return the same observable.
        synchronized (api.table("mask_models")) {
            t = mc.downloadMask(m).test();
            await(() -> mc.storage.isDownloaded(m) && t.valueCount() > 0);
            settle();
            DownloadState last = t.values().get(t.valueCount() - 1);
            assertTrue(last.isInProgress() && last.progress < 1);
            assertSame(mc.getModel(), mc.getModel());
        }
        // Once the lock is released the download finishes and version 1 is stored for 1_2. The
        // model is requested from the API only once, and the mask is no longer downloadable.
        await(t::isTerminated);
        assertTrue(t.values().get(t.valueCount() - 1).isDone());
        assertEquals(1, CameraUtilsEffects.getEffectVersion("1_2"));
        assertTrue(all(mc.getModel()).get(0).isDone());
        assertEquals(1, api.received("masks.getModel").size());
        assertFalse(mc.isDownloadable(m));

        // After a download the catalog emits two equal lists, each with a Downloaded section
        // holding 1_2 ahead of the normal rows.
        lists = (List) all(mc.getCatalog(false));
        assertEquals(2, lists.size());
        assertEquals("1_2[Downloaded] 1_1[Popular] 1_2 1_3[Funny] ", rows(lists.get(0)));
        assertEquals(rows(lists.get(0)), rows(lists.get(1)));
        // The VoIP catalog is separate and holds only 1_4.
        assertEquals("1_4 ", rows(all(mc.getVoipCatalog()).get(0)));
    }

    @Test
    public void failedDownloadsAndCancel() throws Exception {
        Observable<DownloadState> model;
        synchronized (api.table("mask_models")) {
            TestObserver<DownloadState> t = (model = mc.getModel()).test();
            await(() -> t.valueCount() > 0);
            // Cancelling while the model loads drops the shared observable. The next getModel
            // returns a new one, and the model is not marked ready.
            mc.cancel();
        }
        assertNotSame(model, mc.getModel());
        settle();
        assertFalse(CameraUtilsEffects.isModelReady());
        all(mc.getModel());

        Mask m = mask(1);
        // A failing zip request makes the download fail and leaves neither the effect directory
        // nor the cached zip. The mask stays downloadable.
        api.failing.add("masks.zip");
        done(mc.downloadMask(m)).assertError(Exception.class);
        assertFalse(CameraUtilsEffects.getEffectDir("1_2").exists());
        assertFalse(FileUtils.getCacheFile("1_2.zip").exists());
        assertTrue(mc.isDownloadable(m));
        // Removing the second masks row, the one for m, from the API also makes the download fail.
        api.table("masks").remove(1);
        done(mc.downloadMask(m)).assertError(Exception.class);
        assertTrue(mc.isDownloadable(m));
    }

    @Test
    public void viewedRefreshAndUpkeep() throws Exception {
        Mask m1 = mask(0), m2 = mask(1), m3 = mask(2);
        assertTrue(m1.isNew());
        // Marking a mask as viewed emits a single true and clears is_new both in the API table and
        // in a forced catalog reload.
        assertEquals(Collections.singletonList(true), all(mc.markAsViewed(m1)));
        assertFalse(api.rows("masks").get(0).optBoolean("is_new"));
        assertFalse(all(mc.getCatalog(true)).get(0).get(0).getMask().isNew());

        // getMaskById gives null for a mask that is not downloaded. After a download, setting the
        // API version to 2 shows up in the looked-up mask, and downloading again stores version 2.
        assertNull(mc.getMaskById(m2));
        all(mc.downloadMask(m2));
        api.table("masks").getJSONObject(1).put("version", 2);
        assertEquals(2, all(mc.getMaskById(m2)).get(0).getVersion());
        all(mc.downloadMask(m2));
        assertEquals(2, CameraUtilsEffects.getEffectVersion("1_2"));

        // m2 is allowed and m3 is not. Turning off masksAllowed on the account disables masks, and
        // m3 becomes selectable only after addSelected.
        assertTrue(MasksController.isMaskAllowed(m2));
        assertFalse(MasksController.isMaskAllowed(m3));
        assertTrue(mc.isMasksEnabled());
        VKAccountManager.getCurrent().masksAllowed = false;
        assertFalse(mc.isMasksEnabled());
        assertTrue(mc.isSelectable(m1));
        assertFalse(mc.isSelectable(m3));
        mc.addSelected(m3);
        assertTrue(mc.isSelectable(m3));
        // removeMask deletes the effect directory and makes the mask downloadable again.
        mc.removeMask(m2);
        assertTrue(mc.isDownloadable(m2));
        assertFalse(CameraUtilsEffects.getEffectDir("1_2").exists());

        all(mc.downloadMask(m2));
        Observable<DownloadState> model = mc.getModel();
        // clearCache empties the forced catalog, forgets downloaded masks and replaces the shared
        // model observable.
        mc.clearCache();
        assertTrue(all(mc.getCatalog(true)).isEmpty());
        assertNull(mc.getMaskById(m2));
        assertTrue(mc.isDownloadable(m2));
        assertNotSame(model, mc.getModel());
    }
}
