/*
 * Opens ExampleSettingsFragment in VKActivity through a Navigator intent and checks its
 * RecyclerView. The checks cover each row's item type and divider, the side padding at phone and
 * tablet widths, and the highlighting of the preference named by "pref_to_highlight". Time is
 * moved on by advancing the main looper's clock. highlighted scans the attached rows for the one
 * row that has a background.
 */
package com.dalsaza.lite.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.VKActivity;
import com.dalsaza.lite.ui.recyclerview.Provider;
import com.vk.navigation.Navigator;
import java.time.Duration;
import me.grishka.appkit.utils.V;
import me.grishka.appkit.views.DividerItemDecoration;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MaterialPreferenceFragmentTest extends AppTest {
    private ActivityController<VKActivity> settings(String highlight) {
        Navigator nav = new Navigator(ExampleSettingsFragment.class);
        // With null, no highlight argument is put in.
        if (highlight != null) nav.args.putString("pref_to_highlight", highlight);
        return launch(nav.getIntent(RuntimeEnvironment.getApplication()));
    }

    private static RecyclerView list(ActivityController<VKActivity> c) {
        return ((ExampleSettingsFragment) c.get().getFragment()).listView;
    }

    private static int type(RecyclerView list, int position) {
        return ((Provider) list.getAdapter()).itemTypeAt(position);
    }

    private static int first(RecyclerView list) {
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static void waitMs(int ms) {
        // Stepping 10 ms at a time lets tasks that are posted along the way with later delays also
        // run within ms.
        for (int t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private static int highlighted(RecyclerView list) {
        int found = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getBackground() != null) {
                // More than one row with a background fails the test.
                assertEquals(-1, found);
                found = list.getChildAdapterPosition(list.getChildAt(i));
            }
        return found;
    }

    @Test
    public void preferencesShowAsCardsWithDividersAndAColumnOnTablets() {
        ActivityController<VKActivity> c = settings(null);
        RecyclerView list = list(c);
        // The expected types and dividers are for rows 0 to 6. A divider falls after rows 1, 3 and
        // 6 (sound, the section divider and item0).
        int[] types = {1, 1, 1, 1, 4, 2, 1};
        boolean[] lines = {false, true, false, true, false, false, true};
        DividerItemDecoration divider = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof DividerItemDecoration) divider = (DividerItemDecoration) list.getItemDecorationAt(i);
        for (int i = 0; i < types.length; i++) {
            assertEquals("type " + i, types[i], type(list, i));
            Rect r = new Rect();
            // A bottom offset above 0 means space is left for a line after that row.
            divider.getItemOffsets(r, list.getLayoutManager().findViewByPosition(i), list, null);
            assertEquals("line after " + i, lines[i], r.bottom > 0);
        }
        // Row 25 (item19) ends its category as led does at row 4, and both have type 4.
        assertEquals(4, type(list, 25));
        assertEquals(0, list.getPaddingLeft());
        waitMs(1000);
        // Without a highlight the list stays at the top and no row gets a background, even after a
        // second.
        assertEquals(0, first(list));
        assertEquals(-1, highlighted(list));

        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp");
        c.configurationChange();
        settle();
        // The configuration change gives a new fragment, so the list is looked up again.
        list = list(c);
        assertEquals(2, type(list, 0));
        // At 1280 dp wide the rows sit in a centred column with 178 dp on each side, and row 0's
        // type changes to 2.
        assertEquals(V.a(178), list.getPaddingLeft());
        assertEquals(V.a(178), list.getPaddingRight());
        RuntimeEnvironment.setQualifiers("sw600dp-w700dp-h1000dp");
        c.configurationChange();
        settle();
        // At 700 dp wide the side padding drops to 16 dp.
        assertEquals(V.a(16), list(c).getPaddingLeft());
    }

    @Test
    public void namedPreferenceIsHighlightedAndScrolledToTheMiddleAfterHalfASecond() {
        // A key that no preference has causes no scroll and no highlight.
        RecyclerView list = list(settings("nothing"));
        waitMs(1000);
        assertEquals(0, first(list));
        assertEquals(-1, highlighted(list));

        // item14 is at row 20 of the list.
        list = list(settings("item14"));
        waitMs(400);
        // At 400 ms the list has not scrolled yet.
        assertEquals(0, first(list));
        waitMs(2000);
        assertEquals(20, highlighted(list));
        View row = list.getLayoutManager().findViewByPosition(20);
        // Row 20's centre must lie within 2 dp of the list's middle.
        assertEquals(list.getHeight() / 2f, (row.getTop() + row.getBottom()) / 2f, V.a(2));
    }
}
