/*
 * Tests the buttons and delete intent of message and friend-request notifications under
 * Robolectric. Each test posts notifications through MessageNotificationHelper or
 * NotificationHelper and fires their PendingIntents through press(). It then checks the server
 * rows and calls recorded by api, the toasts shown, and which notifications remain in the shadow
 * NotificationManager. MessageNotificationCache.INSTANCE is shared across tests, so forget()
 * empties it after each one. Message notifications use tag NewMsg with the peer id as notification
 * id, and id 0 holds the summary.
 */
package com.vk.pushes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.data.Friends;
import com.vk.pushes.helpers.MessageNotificationCache;
import com.vk.pushes.helpers.MessageNotificationHelper;
import com.vk.pushes.helpers.NotificationHelper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class NotificationActionsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows the system NotificationManager so tests can look up posted notifications by tag and
     * id and count them.
     */
    private final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));

    @After
    public void forget() {
        // The cache is a static singleton that outlives each test; clearing it keeps one test's
        // messages out of the next test's summary count.
        MessageNotificationCache.INSTANCE.getItems().clear();
    }

    private Notification msg(int peer) {
        // The result is null once that peer's notification has been cancelled, which the
        // assertNull checks rely on.
        return nm.getNotification("NewMsg", peer);
    }

    private String summary() {
        // The summary notification's text counts the messages still shown, for example New
        // messages: 1 after one of two peers is handled.
        return msg(0).extras.getString(Notification.EXTRA_TEXT);
    }

    /** Presses the button with that title as the system does, with the reply typed if any. */
    private void press(Notification n, String title, String reply) throws Exception {
        // Every action whose title matches is fired, so a title with no matching button sends
        // nothing.
        for (Notification.Action a : n.actions) {
            if (!a.title.toString().equals(title)) continue;
            Intent typed = new Intent();
            Bundle text = new Bundle();
            text.putCharSequence("reply", reply);
            // addResultsToIntent copies only the bundle values under each RemoteInput's result
            // key, so the key reply must match the button's input. Buttons pressed with no reply
            // get an empty fill-in intent.
            if (reply != null) RemoteInput.addResultsToIntent(a.getRemoteInputs(), typed, text);
            // The fill-in intent's extras merge into the PendingIntent's own intent, as when the
            // system delivers a pressed button.
            a.actionIntent.send(app, 0, typed);
        }
        settle();
    }

    private JSONObject dialog(int peer) throws Exception {
        // The conversations row for that peer, read back to check unread_count after an action.
        return api.find("conversations", "peer_id", peer);
    }

    private static UserProfile user(int id) throws Exception {
        return new UserProfile(new JSONObject().put("id", id).put("first_name", "U" + id));
    }

    @Test
    public void markAsReadAndReplyTakeTheirMessagesAway() throws Exception {
        MessageNotificationHelper.show(app, 2, "Boris Ivanov", "Hi Anna!");
        MessageNotificationHelper.show(app, 3, "Clara Smirnova", "May I write?");
        // Three: one notification per peer plus the summary at id 0.
        assertEquals(3, nm.size());
        press(msg(2), "Mark as read", null);
        assertEquals(0, dialog(2).getInt("unread_count"));
        assertNull(msg(2));
        assertEquals("New messages: 1", summary());
        press(msg(3), "Reply", "Yes, write");
        // The typed text arrives as the message parameter of the first messages.send call.
        assertEquals("Yes, write", api.received("messages.send").get(0).getString("message"));
        // When the last peer's notification goes, the summary goes too and the cache is left
        // empty.
        assertEquals(0, nm.size());
        assertTrue(MessageNotificationCache.INSTANCE.getItems().isEmpty());
    }

    @Test
    public void failedActionsShowTheErrorAndKeepTheNotification() throws Exception {
        MessageNotificationHelper.show(app, 9, "Nobody", "?");
        press(msg(9), "Mark as read", null);
        // The server's error message is shown in a toast after the prefix Could not do it:.
        assertEquals("Could not do it: peer_id is invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(2, api.received("messages.markAsRead").size());
        // Method names in failing make the server answer them with error 10, Internal server
        // error.
        api.failing.add("messages.send");
        press(msg(9), "Reply", "Hi");
        assertEquals(1, api.received("messages.send").size());
        api.failing.add("friends.add");
        api.failing.add("friends.delete");
        NotificationHelper.showFriendRequest(app, user(6));
        Notification request = nm.getNotification("friend", 6);
        press(request, "Accept", null);
        press(request, "Decline", null);
        // One toast per failed press: mark as read, reply, accept and decline.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("Could not do it: Internal server error", ShadowToast.getTextOfLatestToast());
        // A failed answer triggers no friends reload, and all three notifications stay: peer 9,
        // the summary and the friend request.
        assertTrue(api.received("friends.get").isEmpty());
        assertEquals(3, nm.size());
        assertNotNull(api.find("friend_requests", "from_id", 6));
    }

    @Test
    public void answeringFriendRequestsReloadsFriendsAndRequests() throws Exception {
        NotificationHelper.showFriendRequest(app, user(6));
        press(nm.getNotification("friend", 6), "Accept", null);
        // The friends list is read only once Friends::isLoaded holds, because the reload follows
        // the accept.
        await(Friends::isLoaded);
        List<UserProfile> friends = new ArrayList<>();
        Friends.getFriends(friends);
        assertTrue(friends.stream().anyMatch(p -> p.uid == 6));
        assertEquals(1, api.received("friends.getRequests").size());
        assertNull(api.find("friend_requests", "from_id", 6));
        // A request row from 8 to 1 is added so that Decline has a row to delete.
        api.table("friend_requests").put(new JSONObject().put("from_id", 8).put("to_id", 1));
        NotificationHelper.showFriendRequest(app, user(8));
        press(nm.getNotification("friend", 8), "Decline", null);
        assertNull(api.find("friend_requests", "from_id", 8));
        assertEquals(0, nm.size());
    }

    @Test
    public void dismissingAMessageRebuildsTheOthers() throws Exception {
        MessageNotificationHelper.show(app, 2, "Boris Ivanov", "Hi Anna!");
        MessageNotificationHelper.show(app, 2, "Boris Ivanov", "Six?");
        MessageNotificationHelper.show(app, 3, "Clara Smirnova", "May I write?");
        assertEquals("New messages: 3", summary());
        // Firing the delete intent acts as the user swiping the notification away.
        msg(2).deleteIntent.send();
        settle();
        assertFalse(MessageNotificationCache.INSTANCE.getItems().containsKey(2));
        assertEquals("New messages: 1", summary());
        assertNotNull(msg(3));
        // Dismissing does not mark the dialog read, so unread_count for peer 2 stays at 2.
        assertEquals(2, dialog(2).getInt("unread_count"));
    }

    @Test
    public void linkButtonOpensTheLinkOrShowsTheError() throws Exception {
        MessageNotificationHelper.show(app, 2, "Boris Ivanov", "Plan", "https://example.org/plan.pdf");
        MessageNotificationHelper.show(app, 3, "Clara Smirnova", "Look", "https://example.org/look");
        // With checkActivities(true), Robolectric's startActivity throws when no activity resolves
        // the intent, so the link fails to open, one toast is shown and the notification stays.
        shadowOf(app).checkActivities(true);
        press(msg(3), "Open link", null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotNull(msg(3));
        shadowOf(app).checkActivities(false);
        press(msg(2), "Open link", null);
        assertEquals("https://example.org/plan.pdf", shadowOf(app).getNextStartedActivity().getDataString());
        // Opening the link also broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, which collapses the
        // notification shade.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())));
        assertNull(msg(2));
        assertEquals("New messages: 1", summary());
    }
}
