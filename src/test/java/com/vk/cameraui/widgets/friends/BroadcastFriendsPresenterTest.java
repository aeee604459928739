/*
 * Checks BroadcastFriendsPresenter with the test class itself acting as its view. presenter()
 * builds a presenter for an owner id. observe() subscribes to observeFriends on the main thread
 * and, once the looper settles, records items, errors and a done marker. load() also requires that
 * the single item equals the list given to showFriends. showFriends flattens the names, the total
 * and the group flag into one string, so each case is a single comparison against that string.
 */
package com.vk.cameraui.widgets.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.auth.VKAccount;
import com.dalsaza.lite.auth.VKAccountManager;
import apistub.ApiStandIn;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

/** The test is the widget: the camera screen that holds it is not in this tree. */
public class BroadcastFriendsPresenterTest extends AppTest implements BroadcastFriends.View {
    private List<? extends UserProfile> friends;
    private String shown;

    @Override
    public void showFriends(List<? extends UserProfile> friends, int total, boolean isGroup) {
        // Kept so that load() can compare the view's list with the observer's item for equality.
        this.friends = friends;
        shown = "";
        // Each name ends in a comma and a space, and the total and the group flag follow, so an
        // empty list reads as just "1 true".
        for (UserProfile p : friends) shown += p.fullName + ", ";
        shown += total + " " + isGroup;
    }

    private BroadcastFriendsPresenter presenter(int ownerId) {
        BroadcastFriendsPresenter presenter = new BroadcastFriendsPresenter(this);
        presenter.setOwnerId(ownerId);
        return presenter;
    }

    /** What the observer got from the presenter for that owner, on the main thread. */
    private List<Object> observe(int ownerId) {
        List<Object> got = new ArrayList<>();
        // Errors and completion go into the same list, so a failure shows up as a single exception
        // with no done marker.
        presenter(ownerId).observeFriends().observeOn(AndroidSchedulers.mainThread()).subscribe(got::add, got::add, () -> got.add("done"));
        settle();
        return got;
    }

    /** What the view shows for that owner; the observer got the same list. */
    private String load(int ownerId) {
        List<Object> got = observe(ownerId);
        // Exactly one item followed by completion, and that item equals what showFriends received.
        assertEquals(Arrays.asList(friends, "done"), got);
        return shown;
    }

    @Test
    public void communityMembersOtherThanTheUser() throws Exception {
        assertEquals("Boris Ivanov, Clara Smirnova, Dmitri Orlov, 6 true", load(-1));
        api.table("accounts").put(new JSONObject().put("uid", 3).put("token", "token-3"));
        VKAccountManager.setCurrent(new VKAccount(3, "token-3"));
        // With user 3 as the current account, group 2 lists no names although its total is 1.
        assertEquals("1 true", load(-2));

        api.failing.add("groups.getMembers");
        shown = null;
        List<Object> got = observe(-1);
        // A failing getMembers reaches the observer as the exception alone, and showFriends is
        // never called.
        assertTrue(got.size() == 1 && got.get(0) instanceof VKApiExecutionException);
        assertNull(shown);
    }

    @Test
    public void onlineFriendsOfAUser() throws Exception {
        // Before anyone is marked online, user 3 gets an empty list.
        assertEquals("0 false", load(3));
        api.find("users", "id", 2).put("online", 1);
        api.find("users", "id", 3).put("online", 1);
        assertEquals("Boris Ivanov, Clara Smirnova, Dmitri Orlov, 4 false", load(1));
    }

    @Test
    public void disposingCancelsTheRequestInFlight() throws Exception {
        Disposable[] subscription = new Disposable[1];
        ApiStandIn.Method users = api.methods.get("users.get");
        // Disposes from inside the request, before delegating, so the answer arrives after the
        // subscription is already gone.
        api.methods.put("users.get", call -> {
            subscription[0].dispose();
            return users.call(call);
        });
        api.find("users", "id", 2).put("online", 1);
        List<Object> got = new ArrayList<>();
        // Subscribed without observeOn; onSubscribe stores the Disposable before any request is
        // made.
        presenter(1).observeFriends().subscribe(got::add, got::add, () -> got.add("done"), d -> subscription[0] = d);
        // The request still went out once, but nothing reached the observer or the view.
        assertEquals(1, api.received("users.get").size());
        assertTrue(got.isEmpty());
        assertNull(shown);
    }
}
