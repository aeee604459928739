/*
 * Robolectric tests of the conversation list on VKActivity's home screen. The helpers read rows as
 * "title: text unread" strings, run toolbar items, list and click a dialog's items by label, press
 * a dialog's positive button and read the dialog_id of the next started activity. Each helper
 * calls settle before it reads or after it acts. Tests change api conversations, the current
 * account, the default time zone or the failing methods before opening a screen, and then check
 * rows, toasts, started intents and the api's received calls.
 */
package com.dalsaza.lite.fragments.messages.dialogs;

import static com.vk.im.ui.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.os.*;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;
import com.dalsaza.lite.*;
import com.dalsaza.lite.auth.*;
import com.vk.im.engine.ImEngineHolder;
import com.vk.im.engine.events.OnDialogTypingEvent;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.ui.ImUiPrefs;
import com.vk.pushes.helpers.MessageNotificationHelper;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class DialogsFragmentTest extends AppTest {
    private static final Application APP = RuntimeEnvironment.getApplication();

    private VKActivity home() {
        return open(new Intent(APP, VKActivity.class));
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(dialogs_list);
    }

    /**
     * settle runs before the child count is read, and row settles again for each row it returns.
     */
    private static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        settle();
        for (int i = 0; i < list(a).getChildCount(); i++) {
            View r = row(a, i);
            out.add(text(r, vkim_dialog_title) + ": " + text(r, vkim_dialog_text) + " " + text(r, vkim_dialog_unread));
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int i) {
        settle();
        return list(a).getChildAt(i);
    }

    private static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(toolbar)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /**
     * Returns every item label of the latest dialog and clicks item only when it is among them. A
     * test can therefore read a menu without choosing anything.
     */
    private static List<String> pick(String item) {
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) out.add(l.getItemAtPosition(i).toString());
        if (out.contains(item)) l.performItemClick(null, out.indexOf(item), 0);
        settle();
        return out;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Consumes the next started activity and returns 0 when it carries no dialog_id.
     */
    private static int opened(Activity a) {
        return shadowOf(a).getNextStartedActivity().getIntExtra("dialog_id", 0);
    }

    @Test
    public void list() throws Exception {
        NotificationManager nm = APP.getSystemService(NotificationManager.class);
        // A message notification posted before the list opens is gone once the list shows.
        MessageNotificationHelper.show(APP, 2, "Boris Ivanov", "Happy birthday!");
        VKActivity a = home();
        assertEquals(List.of("Boris Ivanov: Happy birthday! \ud83c\udf89 2", "Clara Smirnova: Hello, may I write to you? 1",
                "Camping trip: Who brings the tent? 0"), rows(a));
        assertEquals(0, shadowOf(nm).size());
        // A typing event for peer 3 replaces Clara's last text with the typing label, while her
        // unread count stays the same.
        ImEngineHolder.get().environment().sendEvent(null, new OnDialogTypingEvent(null, 3, List.of(new MsgComposing(3))));
        assertEquals("Clara Smirnova: typing\u2026 1", rows(a).get(1));
        String time = text(row(a, 2), vkim_dialog_time);
        TimeZone zone = TimeZone.getDefault();
        // Picks GMT-12 when the raw offset is above 7000000 ms and GMT+12 otherwise, so the shift
        // is always large. The zone broadcast must then change the time the row shows.
        TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() > 7000000 ? "GMT-12" : "GMT+12"));
        APP.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        String changed = text(row(a, 2), vkim_dialog_time);
        // Restores the zone before asserting, so a failed assertion does not leave it changed for
        // later tests.
        TimeZone.setDefault(zone);
        assertNotEquals(time, changed);

        // Forty more conversations make the list long enough to page.
        for (int i = 0; i < 40; i++) api.table("conversations").put(new JSONObject().put("owner_id", 1).put("peer_id", 100 + i));
        ActivityController<VKActivity> c = launch(new Intent(APP, VKActivity.class));
        assertEquals(2, api.received("messages.getConversations").size()); // the end is not near yet
        // Scrolling to row 10 brings the end near enough to load one more page.
        list(c.get()).scrollToPosition(10);
        await(() -> api.received("messages.getConversations").size() == 3);
        assertTrue(list(c.get()).computeVerticalScrollOffset() > 0);
        // After a pause and 40 idle seconds, the list is back at its top.
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(0, list(c.get()).computeVerticalScrollOffset());

        // With getConversations failing, a new home screen shows the server's error as a toast.
        api.failing.add("messages.getConversations");
        home();
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyStatesAndFilter() throws Exception {
        // Account 2 has no conversations, so the empty view is shown.
        VKAccountManager.setCurrent(new VKAccount(2, "token-2"));
        assertTrue(home().findViewById(empty).isShown());
        VKAccountManager.setCurrent(new VKAccount(1, "token-1"));
        // With both unread counts at zero, the unread filter leaves only the message-requests
        // label, which the filter item saves as UNREAD.
        api.find("conversations", "peer_id", 2).put("unread_count", 0);
        api.find("conversations", "peer_id", 3).put("unread_count", 0);
        VKActivity a = home();
        menu(a, vkim_dialogs_filter);
        assertEquals(DialogsFilter.UNREAD, ImUiPrefs.INSTANCE.getSavedFilter());
        TextView count = a.findViewById(label);
        assertEquals("Message requests: 1", count.getText().toString());
        // Tapping the label lists the one request conversation.
        count.performClick();
        assertEquals(List.of("Clara Smirnova: Hello, may I write to you? 0"), rows(a));
        // A new screen starts from the saved filter. Switching to all from its empty view saves
        // MAIN, shows three rows, and keeps three on the next screen.
        VKActivity again = home();
        again.findViewById(dialogs_empty_switch_to_all).performClick();
        assertEquals(3, rows(again).size());
        assertEquals("All", ((Toolbar) again.findViewById(toolbar)).getMenu().findItem(vkim_dialogs_filter).getTitle().toString());
        assertEquals(DialogsFilter.MAIN, ImUiPrefs.INSTANCE.getSavedFilter());
        assertEquals(3, rows(home()).size());
    }

    @Test
    public void chooser() throws Exception {
        Bundle back = new Bundle();
        back.putInt("k", 7);
        // In select mode a tap returns the chosen dialog_id along with the arguments bundle it was
        // given.
        Intent chooser = new Intent(APP, VKActivity.class).putExtra("select", true).putExtra("arguments", back);
        VKActivity a = open(chooser);
        row(a, 2).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(2000000001, result.getIntExtra("dialog_id", 0));
        assertEquals(7, result.getBundleExtra("arguments").getInt("k"));
        // A chat marked left cannot be chosen, so there is no result, only a toast.
        api.find("conversations", "peer_id", 2000000001).getJSONObject("chat_settings").put("left", true);
        VKActivity b = open(chooser);
        row(b, 2).performClick();
        assertNull(shadowOf(b).getResultIntent());
        assertEquals("This chat can't be chosen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openAndSearch() {
        VKActivity a = home();
        row(a, 0).performClick();
        assertEquals(2, opened(a));
        menu(a, vkim_dialogs_search);
        // The voice button starts recognition for result, and its first result becomes the query.
        a.findViewById(vkim_search_voice).performClick();
        Intent voice = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(voice, -1, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("TRIP"))));
        settle();
        assertEquals("TRIP", text(a.getWindow().getDecorView(), vkim_search_query));
        LinearLayout found = a.findViewById(vkim_search_results);
        assertEquals("Camping trip", ((TextView) found.getChildAt(0)).getText().toString());
        // Result 1 is a message, and tapping it opens the chat at msg_id 6.
        found.getChildAt(1).performClick();
        assertEquals(6, shadowOf(a).getNextStartedActivity().getIntExtra("msg_id", 0));
        // Back closes the search first and leaves the activity open.
        a.onBackPressed();
        assertFalse(found.isShown() || a.isFinishing());
    }

    /**
     * A profile with only uid set, which is all the picker result here needs.
     */
    private static UserProfile user(int id) {
        UserProfile p = new UserProfile();
        p.uid = id;
        return p;
    }

    @Test
    public void newChat() {
        VKActivity a = home();
        menu(a, vkim_dialogs_new);
        // Item 1 of the new-chat menu starts the friend picker, and two returned profiles start
        // the chat-creation screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, -1, new Intent().putParcelableArrayListExtra("result", new ArrayList<>(List.of(user(4), user(5)))));
        Intent newChat = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(newChat, 0, null); // left: the picker again
        assertArrayEquals(new int[] {4, 5}, shadowOf(a).getNextStartedActivityForResult().intent.getIntArrayExtra("preselected"));

        // Creating a chat named Trip opens it and sets the result to -1, which is RESULT_OK.
        VKActivity create = open(newChat);
        LinearLayout form = (LinearLayout) create.getFragment().getView();
        ((EditText) form.getChildAt(0)).setText("Trip");
        form.getChildAt(1).performClick();
        settle();
        assertEquals(2000000002, opened(create));
        assertEquals(-1, shadowOf(create).getResultCode());
    }

    @Test
    public void actionsAndHomeScreen() throws Exception {
        VKActivity a = home();
        // On the group chat, mute it for an hour, then leave it after confirming. Its menu then
        // offers Return to chat, which adds the user back to chat 1.
        row(a, 2).performLongClick();
        pick("Disable notifications");
        pick("1 hour");
        row(a, 2).performLongClick();
        pick("Leave chat");
        confirm();
        row(a, 2).performLongClick();
        assertEquals(List.of("Add to home screen", "Enable notifications", "Clear history", "Return to chat"), pick("Return to chat"));
        assertEquals("1", api.received("messages.addChatUser").get(0).optString("chat_id"));

        // A failed clear shows its progress dialog, closes it again and reports the error.
        api.failing.add("messages.deleteConversation");
        row(a, 0).performLongClick();
        pick("Clear history");
        confirm();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertEquals("Clearing history\u2026", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast());
        // Add to home screen pins a shortcut to Clara's dialog 3, labelled with her name, and
        // finishes the activity.
        row(a, 1).performLongClick();
        pick("Add to home screen");
        ShortcutInfo shortcut = APP.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Clara Smirnova", shortcut.getShortLabel().toString());
        assertEquals(3, shortcut.getIntent().getIntExtra("dialog_id", 0));
        assertTrue(a.isFinishing());
    }
}
