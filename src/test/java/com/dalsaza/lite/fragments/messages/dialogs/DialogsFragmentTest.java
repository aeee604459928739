package com.dalsaza.lite.fragments.messages.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.VKActivity;
import com.vk.im.engine.ImEngineHolder;
import com.vk.im.engine.events.OnDialogTypingEvent;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.ui.R;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsFragmentTest extends AppTest {
    private static final Application APP = RuntimeEnvironment.getApplication();

    private VKActivity home(Bundle args) {
        return open(new Intent(APP, VKActivity.class).putExtras(args));
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.dialogs_list);
    }

    /** The rows shown: title, text, unread count. */
    private static List<String> rows(Activity a) {
        settle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(a).getChildCount(); i++) {
            View r = list(a).getChildAt(i);
            out.add(text(r, R.id.vkim_dialog_title) + ": " + text(r, R.id.vkim_dialog_text)
                    + (r.findViewById(R.id.vkim_dialog_unread).isShown() ? " " + text(r, R.id.vkim_dialog_unread) : ""));
        }
        return out;
    }

    private static int first(Activity a) {
        return ((android.support.v7.widget.LinearLayoutManager) list(a).getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int i) {
        settle();
        return list(a).getChildAt(i);
    }

    private static void menu(Activity a, int id) {
        ((Toolbar) a.findViewById(com.dalsaza.lite.R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** Picks the item of the latest list dialog. */
    private static void pick(String item) {
        ListView l = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < l.getCount(); i++) if (item.equals(l.getItemAtPosition(i).toString())) l.performItemClick(null, i, i);
        settle();
    }

    private static List<String> items() {
        ListView l = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) out.add(l.getItemAtPosition(i).toString());
        return out;
    }

    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void launcherShowsConversationsWithTypingMorePagesAndClockChanges() throws Exception {
        NotificationManager nm = APP.getSystemService(NotificationManager.class);
        nm.notify(0, new Notification());
        VKActivity a = home(new Bundle());
        assertEquals(List.of("Boris Ivanov: Happy birthday! \ud83c\udf89 2", "Clara Smirnova: Hello, may I write to you? 1",
                "Camping trip: Who brings the tent?"), rows(a));
        assertEquals(0, shadowOf(nm).size());
        assertTrue(DialogsFragment.visible);
        ImEngineHolder.a().environment().sendEvent(null, new OnDialogTypingEvent(null, 3, List.of(new MsgComposing(3))));
        assertEquals("Clara Smirnova: typing\u2026 1", rows(a).get(1));

        String time = text(row(a, 2), R.id.vkim_dialog_time);
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() > 0 ? "GMT-12" : "GMT+12"));
            APP.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            assertNotEquals(time, text(row(a, 2), R.id.vkim_dialog_time));
        } finally {
            TimeZone.setDefault(zone);
        }

        for (int i = 0; i < 40; i++) api.table("conversations").put(new JSONObject().put("owner_id", 1).put("peer_id", 100 + i));
        org.robolectric.android.controller.ActivityController<VKActivity> c = launch(new Intent(APP, VKActivity.class));
        VKActivity b = c.get();
        settle();
        assertEquals(2, api.received("messages.getConversations").size()); // the end is not near yet
        list(b).scrollToPosition(10);
        await(() -> api.received("messages.getConversations").size() == 3);
        assertEquals("20", api.received("messages.getConversations").get(2).optString("offset"));
        assertTrue(first(b) > 0);
        c.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        settle();
        assertEquals(0, first(b)); // 40 s after leaving

        api.failing.add("messages.getConversations");
        home(new Bundle());
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyStatesAndTheFilterSelector() throws Exception {
        com.dalsaza.lite.auth.VKAccountManager.setCurrent(new com.dalsaza.lite.auth.VKAccount(2, "token-2"));
        assertTrue(home(new Bundle()).findViewById(R.id.empty).isShown());
        com.dalsaza.lite.auth.VKAccountManager.setCurrent(new com.dalsaza.lite.auth.VKAccount(1, "token-1"));
        api.find("conversations", "peer_id", 2).put("unread_count", 0);
        api.find("conversations", "peer_id", 3).put("unread_count", 0);
        VKActivity a = home(new Bundle());
        menu(a, R.id.vkim_dialogs_filter); // all -> unread
        assertEquals(com.vk.im.engine.models.dialogs.DialogsFilter.UNREAD, com.vk.im.ui.ImUiPrefs.b.b());
        await(() -> api.received("stats.trackEvents").toString().contains("UNREAD"));
        TextView label = a.findViewById(R.id.label);
        assertEquals("Message requests: 1", label.getText().toString());
        label.performClick();
        assertEquals(List.of("Clara Smirnova: Hello, may I write to you?"), rows(a));
        VKActivity again = home(new Bundle()); // the saved filter
        again.findViewById(R.id.dialogs_empty_switch_to_all).performClick();
        assertEquals(3, rows(again).size());
    }

    @Test
    public void chooserReturnsTheDialogOrRefusesAChatLeft() throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("select", true);
        args.putBundle("arguments", new Bundle());
        args.getBundle("arguments").putString("k", "v");
        VKActivity a = home(args);
        assertEquals("Choose a conversation", ((Toolbar) a.findViewById(com.dalsaza.lite.R.id.toolbar)).getTitle());
        row(a, 2).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(2000000001, result.getIntExtra("dialog_id", 0));
        assertEquals("v", result.getBundleExtra("arguments").getString("k"));
        api.find("conversations", "peer_id", 2000000001).getJSONObject("chat_settings").put("left", true);
        VKActivity b = home(args);
        row(b, 2).performClick();
        assertNull(shadowOf(b).getResultIntent());
        assertEquals("This chat can't be chosen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clickOpensTheChatAndSearchFindsDialogsAndMessages() {
        VKActivity a = home(new Bundle());
        row(a, 0).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(2, chat.getIntExtra("dialog_id", 0));
        assertEquals("dialogs_list", chat.getStringExtra("entry_point"));
        menu(a, R.id.vkim_dialogs_search);
        EditText query = a.findViewById(R.id.vkim_search_query);
        query.setText("CAMP");
        query.onEditorAction(0);
        settle();
        LinearLayout found = a.findViewById(R.id.vkim_search_results);
        assertEquals("Camping trip", ((TextView) found.getChildAt(0)).getText().toString());
        a.findViewById(R.id.vkim_search_voice).performClick();
        Intent voice = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        shadowOf(a).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(List.of("tent"))));
        settle();
        assertEquals("tent", query.getText().toString());
        found.getChildAt(0).performClick();
        chat = shadowOf(a).getNextStartedActivity();
        assertEquals(2000000001, chat.getIntExtra("dialog_id", 0));
        assertEquals(4, chat.getIntExtra("msg_id", 0));
        a.onBackPressed();
        assertFalse(found.isShown());
        assertFalse(a.isFinishing());
    }
}
