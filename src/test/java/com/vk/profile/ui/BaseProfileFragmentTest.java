/*
 * Robolectric tests of the profile screen, opened by id with negative ids for communities. The
 * helpers flatten the visible TextViews of the list into strings, so a whole screen is compared as
 * a list of row texts. The tests cover rows for each community state, tablet grouping of info
 * rows, a failed load, how the toolbar and title follow scrolling, and the ProfileExtKt
 * predicates.
 */
package com.vk.profile.ui;

import static com.vk.profile.utils.ProfileExtKt.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.R;
import com.dalsaza.lite.VKActivity;
import com.dalsaza.lite.api.ExtendedCommunityProfile;
import com.dalsaza.lite.api.ExtendedUserProfile;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class BaseProfileFragmentTest extends AppTest {
    private VKActivity profile(int id) {
        // The builder starts the activity itself, so the test opens the next started activity to
        // get a handle on it.
        new BaseProfileFragment.Builder(id).open(RuntimeEnvironment.getApplication());
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Collects visible TextViews depth-first in layout order. The visibility check applies only to
     * TextViews, so children of a hidden group are still visited.
     */
    private static List<TextView> views(View v, List<TextView> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static List<String> rows(VKActivity a) {
        List<String> out = new ArrayList<>();
        for (TextView v : views(a.findViewById(R.id.list), new ArrayList<>())) out.add(v.getText().toString());
        return out;
    }

    /**
     * Both lists come from the same walk, so the index of the text picks the matching view. A
     * missing text gives index -1, and get then throws.
     */
    private static View row(VKActivity a, String text) {
        return views(a.findViewById(R.id.list), new ArrayList<>()).get(rows(a).indexOf(text));
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void rowsFollowTheCommunitysState() {
        // Deleted, banned and closed communities show only their state rows. The ban row carries
        // its reason on a second line.
        assertEquals(List.of("Old times", "This community has been deleted or blocked"), rows(profile(-3)));
        assertEquals(List.of("Quiet readers", "You have been banned from this community\nSpam"), rows(profile(-4)));
        assertEquals(List.of("Night owls", "Join", "Members only", "12 members", "Closed community: join to see its content"), rows(profile(-5)));

        VKActivity invited = profile(-6);
        assertEquals(List.of("Book swap", "Join", "Boris Ivanov invited you to this community"), rows(invited));
        // Joining the invited community replaces the join and invite rows with the member count.
        row(invited, "Join").performClick();
        settle();
        assertEquals(List.of("Book swap", "30 members"), rows(invited));

        VKActivity full = profile(-1);
        assertEquals(List.of("Garden club", "Gardening", "Online now", "Sowing starts in March", "6 members", "We grow our own food.",
                "Green street 5", "https://garden.example.org", "+1 555 0100", "Seed catalogue", "Plot booking",
                "Chess nights", "Anna Petrova · Organiser", "This week\nCompost workshop", "What's new?", "Discussions: 3"), rows(full));
        // The full community has a divider, while the chess community opened below has none.
        assertNotNull(full.findViewById(R.id.divider));
        row(full, "Discussions: 3").performClick();
        // The discussions row starts an activity with group_id 1.
        assertEquals(1, shadowOf(full).getNextStartedActivity().getIntExtra("group_id", 0));
        row(full, "Chess nights").performClick();
        VKActivity chess = open(shadowOf(full).getNextStartedActivity());
        List<String> rows = rows(chess);
        // In the chess community the third row is the ban notice with its end.
        assertEquals("You are banned from this community until March 17, 2030", rows.get(2));
        assertTrue(rows.containsAll(List.of("Artist card", "Suggest a post")));
        assertNull(chess.findViewById(R.id.divider));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsGroupTheInfoRows() {
        VKActivity a = profile(-1);
        // On sw600dp the member count and the address share a parent that is not the list itself.
        assertSame(row(a, "6 members").getParent(), row(a, "Green street 5").getParent());
        assertNotSame(a.findViewById(R.id.list), row(a, "6 members").getParent());
    }

    @Test
    public void aFailedLoadShowsItsErrorAndTheToolbar() {
        api.failing.add("groups.getById");
        VKActivity a = profile(-1);
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
    }

    private static void scroll(VKActivity a, int dy) {
        ((RecyclerView) a.findViewById(R.id.list)).scrollBy(0, dy);
        settle();
    }

    @Test
    public void toolbarFollowsTheHeader() {
        VKActivity a = profile(-1);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        View title = a.findViewById(R.id.community_name_title), content = a.findViewById(R.id.content);
        Drawable back = toolbar.getNavigationIcon();
        // The back icon is first tinted light. Setting its alpha to 255 switches the tint to dark,
        // so the tint follows the icon's alpha.
        assertEquals(new PorterDuffColorFilter(0xffe1e3e6, PorterDuff.Mode.SRC_IN), back.getColorFilter());
        back.setAlpha(255);
        assertEquals(new PorterDuffColorFilter(0xde000000, PorterDuff.Mode.SRC_IN), back.getColorFilter());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Before any scroll the toolbar background is transparent, the title is invisible and the
        // content clip starts at 0.
        assertEquals(0, toolbar.getBackground().getAlpha());
        assertEquals(0f, title.getAlpha(), 0);
        assertEquals(0, content.getClipBounds().top);
        scroll(a, 10);
        float nameAt = title.getTranslationY();
        // After 125 pixels in all, the title alpha equals the background alpha over 255. The title
        // has moved up by exactly the latest 115, and the content is clipped at the toolbar's
        // bottom.
        scroll(a, 115);
        assertEquals(toolbar.getBackground().getAlpha() / 255f, title.getAlpha(), 0.01);
        assertTrue(title.getAlpha() > 0 && title.getAlpha() < 1);
        assertEquals(nameAt - 115, title.getTranslationY(), 0);
        assertEquals(toolbar.getBottom(), content.getClipBounds().top);
        // At 225 pixels the toolbar is opaque and the title rests at translation 0.
        scroll(a, 100);
        assertEquals(255, toolbar.getBackground().getAlpha());
        assertEquals(0f, title.getTranslationY(), 0);

        // For profile -2 the background is still transparent at 50 pixels and opaque at 110.
        VKActivity cover = profile(-2);
        toolbar = cover.findViewById(R.id.toolbar);
        scroll(cover, 50);
        assertEquals(0, toolbar.getBackground().getAlpha());
        scroll(cover, 60);
        assertEquals(255, toolbar.getBackground().getAlpha());

        // Profile -5 starts with an opaque toolbar, and its content is pushed below it by a top
        // margin equal to the toolbar's bottom.
        VKActivity flat = profile(-5);
        toolbar = flat.findViewById(R.id.toolbar);
        assertEquals(255, toolbar.getBackground().getAlpha());
        assertEquals(toolbar.getBottom(), ((ViewGroup.MarginLayoutParams) flat.findViewById(R.id.content).getLayoutParams()).topMargin);
    }

    @Test
    public void profilePredicates() throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used in these literals.
        ExtendedUserProfile me = new ExtendedUserProfile(new JSONObject("{id: 1, status: ''}"));
        ExtendedUserProfile other = new ExtendedUserProfile(new JSONObject("{id: 2, blacklisted: 1, relation: 3, allowed_fields: ['bdate']}"));
        ExtendedCommunityProfile open = new ExtendedCommunityProfile(new JSONObject("{id: 7, is_admin: 1}"));
        ExtendedCommunityProfile closed = new ExtendedCommunityProfile(new JSONObject("{id: 8, is_closed: 1, is_admin: 1}"));
        ExtendedCommunityProfile event = new ExtendedCommunityProfile(new JSONObject("{id: 9, is_admin: 1, type: 'event'}"));
        // me has an empty status and no allowed_fields, yet hasStatus and isFieldAllowed both hold
        // for it. other allows only bdate.
        assertTrue(hasStatus(me) && isFieldAllowed(me, "bdate") && isFieldAllowed(other, "bdate") && isUser(me) && isCommunity(open));
        assertFalse(hasStatus(other) || isFieldAllowed(other, "city") || isUser(open) || isCommunity(other));
        // other, with blacklisted 1 and relation 3, counts as request sent and can't be messaged.
        // The closed admin community can be messaged, and the open one can't.
        assertTrue(isCurrentUser(me) && isRequestSent(other) && canMessage(me) && canMessage(closed));
        assertFalse(isCurrentUser(other) || isRequestSent(me) || canMessage(other) || canMessage(open));
        // canManage holds for both users and the open admin community, but not for a closed
        // community, an event, or a community without is_admin.
        assertTrue(canManage(me) && canManage(other) && canManage(open));
        assertFalse(canManage(closed) || canManage(event) || canManage(new ExtendedCommunityProfile(new JSONObject("{id: 7}"))));
    }
}
