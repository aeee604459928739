/*
 * Robolectric tests of the artist header. Each test opens an ArtistFragment against the test API
 * and waits for its sections. The tests check what the header shows, that its play controls start
 * the player, how scrolling moves and fades views, and that a large screen blocks the bar from
 * scrolling.
 */
package com.vk.music.artists;

import static org.junit.Assert.*;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NonBouncedAppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalsaza.lite.AppTest;
import com.vk.music.model.PlayerModel;
import com.vk.navigation.Navigator;
import com.vkontakte.android.R;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MusicArtistHeaderContainerTest extends AppTest {
    /**
     * Registers three audio files, each 1000 ms long, with the shadow media player so the artist's
     * tracks can play. It then opens the fragment through the Navigator and waits until the model
     * has sections.
     */
    private ArtistFragment artist(int id) {
        for (int t = 1; t <= 3; t++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.url() + "audio/" + t + ".mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Navigator n = new Navigator(ArtistFragment.class);
        n.args.putString("artist_id", "" + id);
        ArtistFragment f = (ArtistFragment) open(n.getIntent(RuntimeEnvironment.getApplication())).getFragment();
        await(() -> f.model.getSections() != null);
        return f;
    }

    /**
     * Adds a 200-pixel NonBouncedAppBarLayout to the root with a second offset helper. That
     * helper's only listener writes each offset into a one-element array, so the test can read the
     * last reported value.
     */
    private static float[] nonBounced(ArtistFragment f) {
        float[] offset = {0};
        NonBouncedAppBarLayout bar = new NonBouncedAppBarLayout(f.getContext());
        f.root.addView(bar, new CoordinatorLayout.LayoutParams(-1, 200));
        MusicAppBarOffsetHelper helper = new MusicAppBarOffsetHelper(f.getContext(), 300, Collections.emptyList(), Collections.singletonList(o -> offset[0] = o));
        helper.setupAppBar(bar);
        helper.setupAppBarWithHeight(bar, 24);
        settle();
        return offset;
    }

    @Test
    public void headerShowsTheArtistAndPlaysIt() throws Exception {
        // With a photo the header background stays null and the image view gets a drawable. Artist
        // 2 below has no photo, and a background is set instead.
        api.find("music_artists", "id", 1).put("photo", new JSONArray().put(new JSONObject().put("width", 600).put("url", api.url() + "method/photo")));
        ArtistFragment f = artist(1);
        View h = f.header;
        assertEquals("The Quiet Owls", ((CollapsingToolbarLayout) h.findViewById(R.id.collapsingToolbarLayout)).getTitle());
        assertEquals("Indie, Folk", ((TextView) h.findViewById(R.id.toolbar_title)).getText().toString());
        assertNull(h.findViewById(R.id.artist_header_background).getBackground());
        await(() -> ((ImageView) h.findViewById(R.id.toolbar_image)).getDrawable() != null);
        h.findViewById(R.id.playImage).performClick();
        settle();
        PlayerModel p = f.model.getPlayerModel();
        // Play starts the model's first section, and the player is playing its first track.
        assertSame(f.model.getSections().get(0), p.getSection());
        assertTrue(p.isPlaying());
        assertEquals(api.url() + "audio/1.mp3", p.getTrack().getUrl());
        ((Toolbar) h.findViewById(R.id.artist_toolbar)).getChildAt(0).performClick(); // back
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void plainArtistPlaysAllFromTheMenuHiddenOnReloadError() {
        ArtistFragment f = artist(2);
        View h = f.header;
        assertNotNull(h.findViewById(R.id.artist_header_background).getBackground());
        Menu menu = ((Toolbar) h.findViewById(R.id.artist_toolbar)).getMenu();
        // Menu item id 0 starts playback. For artist 2 the current track is the third audio file.
        assertTrue(menu.performIdentifierAction(0, 0));
        settle();
        assertEquals(api.url() + "audio/3.mp3", f.model.getPlayerModel().getTrack().getUrl());
        // When reloading the sections fails, that menu item is hidden.
        api.failing.add("audio.getArtistSections");
        f.model.load();
        settle();
        assertFalse(menu.getItem(0).isVisible());
    }

    @Test
    public void scrollMovesViewsByHalfTheOffsetAndFades() {
        ArtistFragment f = artist(1);
        float[] offset = nonBounced(f);
        View h = f.header;
        assertEquals(-110, f.content.getTranslationY(), 0.01); // (300 - 24 - 56) / 2
        h.layout(0, 0, h.getWidth(), 120); // the fade keeps the first height, 240
        assertTrue(f.root.onStartNestedScroll(f.content, f.content, View.SCROLL_AXIS_VERTICAL));
        // Scrolling 60 pixels moves the content from -110 to -80, which is half of 60 added, and
        // the listener reports the same -80. The title alpha drops to 0.75: 1 - 60 / 240, using
        // the first height.
        f.root.onNestedPreScroll(f.content, 0, 60, new int[2]);
        assertEquals(-80, f.content.getTranslationY(), 0.01);
        assertEquals(-80, offset[0], 0.01);
        assertEquals(0.75, h.findViewById(R.id.toolbar_title).getAlpha(), 0.01);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenBlocksTheBarScrolling() {
        ArtistFragment f = artist(1);
        float[] offset = nonBounced(f);
        // On a large screen nested scrolling is refused, and the reported offset and the content
        // translation add up to zero.
        assertFalse(f.root.onStartNestedScroll(f.content, f.content, View.SCROLL_AXIS_VERTICAL));
        assertEquals(0, f.content.getTranslationY() + offset[0], 0);
    }
}
