/*
 * Checks that SearchParamsDialog sets its filters view at the bottom of a dimmed root and slides
 * it into place. A tap outside the filters slides them back down by their height, and the dialog
 * closes only when that animation ends. A SearchParamsDialogEvent sent on RxBus has the same
 * effect, while other bus events leave the dialog open.
 */
package com.vk.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Space;
import com.dalsaza.lite.*;
import com.vk.bus.RxBus;
import java.time.Duration;
import org.junit.Test;

public class SearchParamsDialogTest extends AppTest {
    static void animate() {
        // Advances the main looper's clock by 300 ms and runs the animation frames posted
        // meanwhile; the test assumes each slide ends within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void filtersSlideUpOverADimAndDownOnATapOutsideOrABusEvent() {
        VKActivity a = open(new Intent());
        Space filters = new Space(a);
        filters.setMinimumHeight(300);
        SearchParamsDialog dialog = new SearchParamsDialog(a, filters);
        dialog.show();
        animate();
        View root = (View) filters.getParent();
        assertEquals(root.getHeight(), filters.getBottom());
        assertEquals(0f, filters.getTranslationY(), 0);
        // 0x66 is the alpha of the dim behind the filters.
        assertEquals(0x66, root.getBackground().getAlpha());
        root.performClick();
        // Still showing right after the tap, since dismissal waits for the slide-out to finish.
        assertTrue(dialog.isShowing());
        animate();
        assertFalse(dialog.isShowing());
        // 300 equals the filters' minimum height, so the view has slid fully below the bottom
        // edge.
        assertEquals(300f, filters.getTranslationY(), 0);

        SearchParamsDialog other = new SearchParamsDialog(a, new Space(a));
        other.show();
        animate();
        RxBus.instance.send("another event");
        animate();
        assertTrue(other.isShowing());
        RxBus.instance.send(SearchParamsDialogEvent.INSTANCE);
        animate();
        assertFalse(other.isShowing());
    }
}
