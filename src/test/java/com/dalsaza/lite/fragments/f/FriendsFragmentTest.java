/*
 * Robolectric tests of the friends screen and of the friend picker that FriendsBuilder builds.
 * friends launches the screen with one int argument, picker starts the picker for result from a
 * host fragment and opens it, and rows turns a list's rows into strings. Tests then select tabs,
 * send local broadcasts, click rows and read the result the picker activity sets. Several checks
 * change api tables or the loaded friend data and expect an open screen to follow through a
 * broadcast or reload, but only while it is resumed.
 */
package com.dalsaza.lite.fragments.f;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.R;
import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.VKActivity;
import com.dalsaza.lite.data.Friends;
import com.dalsaza.lite.fragments.f.FriendsFragment.FriendsBuilder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FriendsFragmentTest extends AppTest {
    /**
     * Puts one int argument (list_id or uid in these tests) into the builder's args, opens it from
     * the application, and launches the activity that started.
     */
    private ActivityController<VKActivity> friends(String arg, int value) {
        FriendsBuilder b = new FriendsBuilder();
        b.args.putInt(arg, value);
        b.open(RuntimeEnvironment.getApplication());
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Starts the picker for result from the host's fragment with the given request code, then
     * opens the recorded intent as its own activity.
     */
    private VKActivity picker(VKActivity host, FriendsBuilder b, int code) {
        b.openForResult(host.getFragment(), code);
        return open(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    /** Row texts of a list; "*" marks a friend online, "+" a checked one. */
    private static List<String> rows(Activity a, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView list = a.findViewById(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.friends_name);
            CheckBox check = row.findViewById(R.id.friends_check);
            // A row with no friends_name view is a section header and is read as a plain TextView.
            // For friend rows, isShown on the online view means the mark counts only when it and
            // all its parents are visible.
            out.add(name == null ? ((TextView) row).getText().toString() : name.getText()
                    + (row.findViewById(R.id.friends_online).isShown() ? " *" : "") + (check.isChecked() ? " +" : ""));
        }
        return out;
    }

    private static void send(Intent intent) {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered there get
        // it. settle follows, so the test reads the screen after the broadcast is handled.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        settle();
    }

    /**
     * Clicks by child index among the laid-out rows, not by adapter position.
     */
    private static void click(Activity a, int row) {
        ((RecyclerView) a.findViewById(R.id.friends_list)).getChildAt(row).performClick();
    }

    private static TabLayout.Tab tab(Activity a, int i) {
        return ((TabLayout) a.findViewById(R.id.friends_tabs)).getTabAt(i);
    }

    @Test
    public void friendsScreenShowsFriendsOnlineAndRequests() {
        // list_id 0 shows all four friends by name, and the Online tab counts the 2 who are
        // online.
        VKActivity a = friends("list_id", 0).get();
        assertEquals(List.of("Boris Ivanov", "Clara Smirnova", "Dmitri Orlov *", "Elena Volkova *"), rows(a, R.id.friends_list));
        assertEquals("Online 2", tab(a, 1).getText());
        tab(a, 1).select();
        settle();
        assertEquals(List.of("Dmitri Orlov *", "Elena Volkova *"), rows(a, R.id.friends_list));
        tab(a, 2).select();
        settle();
        // The requests page shows a header with a count before each section. The sent section here
        // shows only its count.
        assertEquals(List.of("Friend requests: 1", "Fyodor Kuznetsov", "People you may know: 1", "Igor Popov *", "Sent requests: 1"),
                rows(a, R.id.friends_requests));
        assertEquals("Requests 1", tab(a, 2).getText());

        // list_id 1 shows that list's two members, and uid 2 shows another user's friends.
        assertEquals(List.of("Clara Smirnova", "Elena Volkova *"), rows(friends("list_id", 1).get(), R.id.friends_list));
        VKActivity b = friends("uid", 2).get();
        assertEquals(List.of("Anna Petrova", "Clara Smirnova", "Igor Popov *"), rows(b, R.id.friends_list));
        // A friend-list change broadcast leads to exactly one more friends.get call.
        int loads = api.received("friends.get").size();
        send(new Intent(Friends.ACTION_FRIEND_LIST_CHANGED));
        assertEquals(loads + 1, api.received("friends.get").size());
    }

    @Test
    public void broadcastsChangeTheScreenOnlyWhileActive() throws Exception {
        ActivityController<VKActivity> c = friends("list_id", 0);
        VKActivity a = c.get();
        FriendsFragment f = (FriendsFragment) a.getFragment(); // its lists hold the cache's profiles
        tab(a, 1).select();
        settle();
        // A one-element array lets the anonymous observer increment a counter that the test reads.
        int[] refreshes = {0};
        f.friendsList.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { refreshes[0]++; }
        });
        f.friends.get(0).online = true; // by the presence connection
        // Three presence broadcasts for uid 2 update the tab count at once, but the list refresh
        // is held back.
        for (int i = 0; i < 3; i++) send(new Intent(Friends.ACTION_USER_PRESENCE).putExtra("uid", 2).putExtra("online", 1));
        assertEquals("Online 3", tab(a, 1).getText());
        assertEquals(0, refreshes[0]);
        // After 200 ms the held refresh runs once for all three broadcasts, showing Boris online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, refreshes[0]);
        assertEquals("Boris Ivanov *", rows(a, R.id.friends_list).get(0));

        tab(a, 2).select();
        settle();
        // Turns the request from user 6 into a friendship in both directions and reloads. The
        // screen gains a fifth friend, the request section empties, and the tab drops its count at
        // zero.
        api.remove("friend_requests", api.find("friend_requests", "from_id", 6));
        api.table("friends").put(new JSONObject().put("user_id", 1).put("friend_id", 6)).put(new JSONObject().put("user_id", 6).put("friend_id", 1));
        Friends.reload(true);
        settle();
        assertEquals(5, f.friends.size());
        assertEquals(List.of("Friend requests: 0", "People you may know: 1", "Igor Popov *", "Sent requests: 1"), rows(a, R.id.friends_requests));
        assertEquals("Requests", tab(a, 2).getText());

        // A counter broadcast of type OUT replaces the sent count shown in the row at index 3.
        send(new Intent(Friends.ACTION_FRIEND_COUNTER_CHANGED).putExtra("type", Friends.Request.OUT).putExtra("value", 4));
        assertEquals("Sent requests: 4", rows(a, R.id.friends_requests).get(3));
        // A requests-updated broadcast replaces the incoming list, its count and the suggestions.
        // suggestionCount stays 1 because the broadcast carries none.
        ArrayList<UserProfile> in = new ArrayList<>(f.friends.subList(1, 2));
        send(new Intent(Friends.ACTION_REQUESTS_UPDATED).putParcelableArrayListExtra("in", in)
                .putParcelableArrayListExtra("suggest", new ArrayList<UserProfile>()).putExtra("count_in", 7));
        assertEquals(in, f.inRequests);
        assertEquals(List.of(7, 0, 1), List.of(f.inRequestCount, f.suggestions.size(), f.suggestionCount));

        // Once paused, counter and request-change broadcasts leave the fragment's fields as they
        // were.
        c.pause();
        send(new Intent(Friends.ACTION_FRIEND_COUNTER_CHANGED).putExtra("type", Friends.Request.OUT).putExtra("value", 9));
        send(new Intent(Friends.ACTION_FRIEND_REQUESTS_CHANGED));
        assertEquals(4, f.outRequestCount);
        assertEquals(1, f.inRequests.size());
    }

    @Test
    public void requestsPageShowsNewListsAtTheSameCounts() throws Exception {
        VKActivity a = friends("list_id", 0).get();
        tab(a, 2).select();
        settle();
        // Copies user 6 as a new user 9 named Hanna and moves the incoming request to come from 9.
        // After the change broadcast the page shows Hanna, and the section counts stay the same.
        api.table("users").put(new JSONObject(api.find("users", "id", 6).toString()).put("id", 9).put("first_name", "Hanna"));
        api.find("friend_requests", "from_id", 6).put("from_id", 9);
        send(new Intent(Friends.ACTION_FRIEND_REQUESTS_CHANGED));
        assertEquals(List.of("Friend requests: 1", "Hanna Kuznetsov", "People you may know: 1", "Igor Popov *", "Sent requests: 1"),
                rows(a, R.id.friends_requests));
    }

    @Test
    public void pickersReturnOneOrSeveralFriends() {
        VKActivity host = friends("list_id", 0).get();
        // A default picker returns the tapped friend's uid at once. Row 1 is Clara, whose uid is
        // 3.
        VKActivity p = picker(host, new FriendsBuilder(), 321);
        click(p, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertEquals(3, shadowOf(p).getResultIntent().getIntExtra("uid", 0));

        // Multi-select without tabs and with online friends first, Clara (uid 3) preselected,
        // returning profiles, and a custom title.
        p = picker(host, new FriendsBuilder().setMultiSelect().setTabs(false).setOnlineFirst().setNeedPick().setPreselected(new int[]{3}).setReturnProfiles().setTitle("New chat"), 322);
        Toolbar toolbar = p.findViewById(R.id.friends_toolbar);
        assertEquals("New chat", toolbar.getTitle());
        assertFalse(p.findViewById(R.id.friends_tabs).isShown());
        assertEquals(List.of("Dmitri Orlov *", "Elena Volkova *", "Boris Ivanov", "Clara Smirnova +"), rows(p, R.id.friends_list));
        // Unchecking Clara leaves nothing checked, and with setNeedPick the done item is disabled.
        click(p, 3);
        assertFalse(toolbar.getMenu().findItem(R.id.friends_done).isEnabled());
        click(p, 2);
        click(p, 0);
        // Boris and then Dmitri were checked, and the result lists uids 2 and 4.
        toolbar.getMenu().performIdentifierAction(R.id.friends_done, 0);
        List<UserProfile> result = shadowOf(p).getResultIntent().getParcelableArrayListExtra("result");
        assertEquals(List.of(2, 4), List.of(result.get(0).uid, result.get(1).uid));

        // Without setReturnProfiles, done returns the checked ids as an int array. Here that is
        // the untouched preselection.
        p = picker(host, new FriendsBuilder().setMultiSelect().setPreselected(new int[]{5}), 38920);
        ((Toolbar) p.findViewById(R.id.friends_toolbar)).getMenu().performIdentifierAction(R.id.friends_done, 0);
        assertArrayEquals(new int[]{5}, shadowOf(p).getResultIntent().getIntArrayExtra("ids"));
    }
}
