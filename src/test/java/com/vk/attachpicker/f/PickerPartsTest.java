/*
 * Drives the attach picker's photo viewer, editor entrance, sticker grid and video trim bar under
 * Robolectric, moving the main looper forward by fixed amounts of fake time rather than waiting.
 * gallery() writes three PNG files and shows a Gallery screen with one thumbnail per file.
 * Gallery.view then opens a ViewerScreen over those entries, with the gallery as its resulter and,
 * if asked, as its thumbnail provider. Results come back through onAttachResult, which keeps the
 * intent and the picked list that the tests compare with entries. tap and touch idle the looper
 * after acting, so animations and delayed handlers finish before the asserts run.
 */
package com.vk.attachpicker.f;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.dalsaza.lite.*;
import com.vk.attachpicker.*;
import com.vk.attachpicker.stickers.EditorStickerView;
import com.vk.attachpicker.videotrim.VideoTimelineView;
import com.vk.attachpicker.widget.*;
import com.vk.core.simplescreen.BaseScreen;
import com.vk.mediastore.system.MediaStoreEntry;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Plays the picker's gallery (photo files it writes) that opens the viewer and the editor. */
public class PickerPartsTest extends AppTest {
    /**
     * Plays the picker grid: it lays out the thumbnails the viewer animates from and back to, and
     * records what the viewer sends.
     */
    static class Gallery extends BaseScreen implements AttachResulter, ViewerScreen.ThumbnailProvider {
        ArrayList<MediaStoreEntry> entries = new ArrayList<>();
        /**
         * The selection shared with the latest viewer; it is null when noSelection was set before
         * view() ran.
         */
        SelectionContext sel;
        boolean noSelection;
        LinearLayout row;
        Intent result;
        Object picked;

        public View createView(LayoutInflater inflater) {
            // row must exist before getThumbnail is called, because that method reads its children
            // by position; child i shows entries.get(i).
            row = new LinearLayout(getActivity());
            for (MediaStoreEntry e : entries) {
                LocalImageView thumb = new LocalImageView(getActivity());
                thumb.setEntry(e, false);
                row.addView(thumb, 60, 60);
            }
            return row;
        }

        public void onAttachResult(Intent intent) {
            result = intent;
            // The picked list is stored in the intent under SelectionContext.RESULT; the tests
            // compare it with lists built from entries, in the order they were sent.
            picked = intent.getSerializableExtra(SelectionContext.RESULT);
        }

        public ViewerScreen.Thumbnail getThumbnail(int position) {
            ViewerScreen.Thumbnail t = new ViewerScreen.Thumbnail();
            // One LocalImageView serves as the thumbnail, the anchor and the image, and width and
            // height come from its loaded image rather than from its 60 by 60 view size.
            t.thumbnailView = t.anchorView = t.image = (LocalImageView) row.getChildAt(position);
            t.entry = entries.get(position);
            t.width = t.image.getImageWidth();
            t.height = t.image.getImageHeight();
            return t;
        }

        public void onPageChanged(int before, int after) {
        }

        MediaStoreEntry entry(int i) {
            return entries.get(i);
        }

        ViewerScreen view(int position, boolean thumbs, boolean avatar) {
            // Each call reassigns sel, so a later view() replaces the selection the tests check;
            // with thumbs set to false no provider is passed, so the viewer has no thumbnail to
            // fly from.
            ViewerScreen v = new ViewerScreen(entries, position, sel = noSelection ? null : new SelectionContext(), thumbs ? this : null, false, false, false, 0, false, avatar);
            showScreen(v);
            v.setResulter(this);
            v.open();
            // Lets the opening animation finish before the caller asserts on titles or counts.
            run(500);
            return v;
        }
    }

    static void run(int ms) {
        // Runs the main-looper tasks that fall due within ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Gallery gallery() throws Exception {
        Gallery g = new Gallery();
        Context c = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3; i++) {
            File f = new File(c.getCacheDir(), i + ".png");
            // Widths of 400, 500 and 600 against a height of 300 give each entry a different
            // aspect; the 0.125 margins in the avatar test come from entry 0's 400 by 300 shape.
            ImageIO.write(new BufferedImage(400 + 100 * i, 300, 1), "png", f);
            g.entries.add(new MediaStoreEntry(i, f.getPath(), false, 0));
        }
        // The activity must be open before the gallery is shown, and run(100) lets the views lay
        // out so the thumbnails have sizes.
        g.show(open(new Intent(c, VKActivity.class)));
        run(100);
        return g;
    }

    static String text(ViewerScreen v, int id) {
        return ((TextView) v.rootView.findViewById(id)).getText().toString();
    }

    static void tap(ViewerScreen v, int id) {
        v.rootView.findViewById(id).performClick();
        run(250);
    }

    /** Down, 40 px lower, to x1, y1, up; gives the pages' shift before the finger lifts. */
    static float touch(View v, ViewerScreen s, int x0, int y0, int x1, int y1) {
        // x, y pairs: a down at the start, a first move 40 px below it, a move to x1, y1, and an
        // up at that same point.
        int[] xy = {x0, y0, x0, y0 + 40, x1, y1, x1, y1};
        float moved = 0;
        for (int i = 0; i < xy.length; i += 2) {
            // The shift is read before each event, so after the loop it holds the shift left by
            // the last move, before the up can spring the pages back or close the viewer.
            moved = s == null ? 0 : s.pager.getTranslationY();
            // The first pair is sent as ACTION_DOWN, the last as ACTION_UP and the ones between as
            // ACTION_MOVE; event times are 50 ms per array index, giving 0, 100, 200 and 300.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, i == 0 ? 0 : i == xy.length - 2 ? 1 : 2, xy[i], xy[i + 1], 0));
        }
        run(500);
        return moved;
    }

    @Test
    public void viewerPagesAndSendsTheSelection() throws Exception {
        Gallery g = gallery();
        ViewerScreen v = g.view(0, true, false);
        assertEquals("1 of 3", text(v, R.id.picker_viewer_title));
        v.pager.setCurrentItem(1);
        run(500);
        assertEquals("2 of 3", text(v, R.id.picker_viewer_title));
        View check = v.rootView.findViewById(R.id.picker_viewer_check);
        // Checking the page now shown selects entry 1, not entry 0 where the viewer opened.
        tap(v, R.id.picker_viewer_check);
        assertTrue(g.sel.isSelected(g.entry(1)) && check.isActivated());
        assertEquals("Send (1)", text(v, R.id.picker_viewer_count));
        assertEquals(View.GONE, v.editButton.getVisibility());
        // A second tap 250 ms after the first leaves the selection unchanged; after another 300
        // ms, the next tap takes effect.
        tap(v, R.id.picker_viewer_check);
        assertTrue(g.sel.isSelected(g.entry(1)));
        run(300);
        tap(v, R.id.picker_viewer_check);
        assertFalse(g.sel.isSelected(g.entry(1)) || check.isActivated());
        assertEquals("Send", text(v, R.id.picker_viewer_count));
        // A selection made outside the viewer still updates the viewer's count.
        g.sel.toggle(g.entry(2));
        assertEquals("Send (1)", text(v, R.id.picker_viewer_count));
        tap(v, R.id.picker_viewer_count);
        // Sends the selection first and then the shown entry 1, which was not selected, in that
        // order.
        assertEquals(Arrays.asList(g.entry(2), g.entry(1)), g.picked);
        assertNull(v.rootView.getParent());
    }

    @Test
    public void sendsTheShownEntryOrAsksTheAvatarArea() throws Exception {
        Gallery g = gallery();
        ViewerScreen v = g.view(2, false, false);
        assertTrue(v.isOpened());
        // With nothing selected, the count button sends the shown entry alone.
        tap(v, R.id.picker_viewer_count);
        assertEquals(Arrays.asList(g.entry(2)), g.picked);
        assertNull(v.rootView.getParent());
        v = g.view(0, false, true);
        tap(v, R.id.picker_viewer_count);
        g.getActivity().findViewById(R.id.picker_avatar_done).performClick();
        assertEquals(Arrays.asList(g.entry(0)), g.picked);
        // Entry 0 is 400 by 300, so a centred square 300 wide runs from x 50 to x 350: 50/400 =
        // 0.125 and 350/400 = 0.875, over the full height.
        assertEquals(new RectF(0.125f, 0, 0.875f, 1), g.result.getParcelableExtra("avatar_area"));
        assertNull(v.rootView.getParent());
        g.noSelection = true;
        // Without a SelectionContext the count reads plain Send and sends only the shown entry.
        v = g.view(1, false, false);
        assertEquals("Send", text(v, R.id.picker_viewer_count));
        tap(v, R.id.picker_viewer_count);
        assertEquals(Arrays.asList(g.entry(1)), g.picked);
    }

    @Test
    public void dragSpringsBackOrCloses() throws Exception {
        Gallery g = gallery();
        ViewerScreen v = g.view(1, true, false);
        // The finger moves 40 px and then 10 px more; the returned shift is 10, which is 250 − 240
        // after the first move, and a drag this short springs back.
        assertEquals(10, touch(v.rootView, v, 9, 200, 9, 250), 0);
        assertTrue(v.isOpened() && v.pager.getTranslationY() == 0 && v.pager.getScaleX() == 1);
        for (int i = 0; i < 3; i++) {
            ImageViewerImageView page = (ImageViewerImageView) v.pager.getChildAt(i);
            // The page is found by its entry rather than by its child index.
            if (page.getEntry() == g.entry(1)) page.setScale(2, false);
        }
        // A 250 px drag on a zoomed page does not shift the viewer at all.
        assertEquals(0, touch(v.rootView, v, 9, 200, 9, 450), 0);
        v.pager.setCurrentItem(2);
        run(500);
        // A 340 px drag closes the viewer and detaches it.
        touch(v.rootView, v, 9, 100, 9, 440);
        assertFalse(v.isOpened() || v.rootView.isAttachedToWindow());
        // Once the viewer has closed onto entry 2, that entry's thumbnail is visible.
        assertEquals(View.VISIBLE, g.row.getChildAt(2).getVisibility());
        v = g.view(0, true, false);
        // Back closes the viewer but leaves the gallery screen in place.
        g.getActivity().onBackPressed();
        run(500);
        assertFalse(v.rootView.isAttachedToWindow());
        assertTrue(g.row.isAttachedToWindow());
    }

    @Test
    public void editorFliesIn() throws Exception {
        Gallery g = gallery();
        Activity[] shown = new Activity[1];
        // Opens the editor from an 80 by 60 rect; the callback receives the activity once the
        // entrance has run.
        EditorScreen e = new EditorScreen(g.entry(0), new RectF(0, 0, 80, 60), a -> shown[0] = a);
        g.showScreen(e);
        View done = e.controlsView.findViewById(R.id.picker_editor_done);
        // Done stays disabled until the entrance finishes.
        assertFalse(done.isEnabled());
        run(300);
        assertSame(g.getActivity(), shown[0]);
        assertTrue(done.isEnabled());
        assertEquals(Color.BLACK, ((ColorDrawable) e.backgroundLayout.getBackground()).getColor());
        assertEquals(1, e.controlsView.getAlpha() * e.overlayView.getAlpha(), 0);
        assertEquals(0, e.topPanel.getTranslationY() + e.bottomPanel.getTranslationY(), 0);
        // Replays the entrance by hand: its first frame scales the content to 0.25 and lifts it 59
        // px toward the 80 by 60 rect, and 300 ms later the content is back at full size.
        new EditorEnterAnimation(e, new RectF(0, 0, 80, 60), shown[0]).run();
        assertEquals(0.25f, e.contentView.getScaleX(), 0.001);
        assertEquals(-59, e.contentView.getTranslationY(), 0);
        run(300);
        assertEquals(1, e.contentView.getScaleX(), 0);
    }

    @Test
    public void emojiCellsAndTrimBar() throws Exception {
        Activity a = gallery().getActivity();
        ViewGroup content = a.findViewById(android.R.id.content);
        String[] picked = new String[1];
        EditorStickerView stickers = new EditorStickerView(a, uri -> picked[0] = uri);
        content.addView(stickers);
        run(100);
        // The third cell, whose click reports the star asset URI.
        ImageView last = (ImageView) stickers.getChildAt(2);
        last.performClick();
        assertEquals("asset:///emoji/star.png", picked[0]);
        assertTrue(last.getDrawable() != null && last.getHeight() == last.getWidth() && last.getPaddingTop() == 8);

        Bitmap red = Bitmap.createBitmap(new int[] {Color.RED}, 1, 1, Bitmap.Config.ARGB_8888);
        // Duration text 6000 and six red frames one second apart, all stored for the same path
        // that the bar opens.
        ShadowMediaMetadataRetriever.addMetadata("/v.mp4", 9, "6000");
        for (int i = 0; i < 6; i++) ShadowMediaMetadataRetriever.addFrame("/v.mp4", i * 1000000L, red);
        VideoTimelineView bar = new VideoTimelineView(a);
        float[] told = new float[2];
        bar.setDelegate(new VideoTimelineView.ProgressListener() {
            public void onLeftProgressChanged(float p) { told[0] = p; }
            public void onRightProgressChanged(float p) { }
            public void onProgressChanged(float p) { told[1] = p; }
        });
        bar.setVideoPath("/v.mp4");
        bar.setDuration(2000);
        content.addView(bar, 320, 100);
        Bitmap shot = Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888);
        // Polls until a red frame has been drawn at x 300, so the drag below acts on a bar that
        // has loaded.
        await(() -> { run(100); bar.draw(new Canvas(shot)); return shot.getPixel(300, 50) == Color.RED; });
        // Drags from near the left edge to past the bar's right end; the left handle stops at 0.5,
        // and the listener is told that same value.
        touch(bar, null, 16, 80, 400, 80);
        assertTrue(told[0] == 0.5f && bar.getLeftProgress() == 0.5f);
        // A playback position below the left handle is raised to the handle's position.
        bar.setProgress(0.1f);
        assertEquals(bar.getLeftProgress(), bar.getProgress(), 0);
        // A drag along the top edge moves the playback position, and dragging it past the end
        // reports 1.
        touch(bar, null, 160, 10, 400, 10);
        assertEquals(1, told[1], 0);
    }
}
