/*
 * Robolectric tests of the group board screen. Each test opens a board through
 * BoardTopicsFragment.BoardTopicsNavigator, finds rows in the window's RecyclerView, and then
 * checks the fragment's data list, row views, dialogs, toasts and the rows kept in the api
 * object's tables. The helpers build on one another: launchBoard starts the screen, board and
 * fragment unwrap it, row finds a bound row, and menu long-presses that row and picks an item from
 * its dialog. Tests seed or change api tables and the current account before opening a board,
 * because the board shows whatever those hold when it loads.
 */
package com.dalsaza.lite.fragments.board;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.R;
import com.dalsaza.lite.VKActivity;
import com.dalsaza.lite.api.BoardTopic;
import com.dalsaza.lite.auth.VKAccount;
import com.dalsaza.lite.auth.VKAccountManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BoardTopicsFragmentTest extends AppTest {
    /**
     * Opens group gid's board from the application context and launches the activity that call
     * started. It returns the controller so that a test can pause and resume the board later.
     */
    private ActivityController<VKActivity> launchBoard(int gid) {
        new BoardTopicsFragment.BoardTopicsNavigator(gid).open(RuntimeEnvironment.getApplication());
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private VKActivity board(int gid) {
        return launchBoard(gid).get();
    }

    /**
     * Casts whatever fragment the activity shows, so it is valid only for activities opened
     * through launchBoard or board.
     */
    private static BoardTopicsFragment fragment(VKActivity a) {
        return (BoardTopicsFragment) a.getFragment();
    }

    /**
     * Returns the titles in the order of the fragment's data list, which the ordering assertions
     * compare against.
     */
    private static List<String> titles(VKActivity a) {
        List<String> out = new ArrayList<>();
        for (BoardTopic t : fragment(a).data) out.add(t.title);
        return out;
    }

    /**
     * Depth-first search that returns v itself when it matches, otherwise the first match among
     * its descendants in child order, or null. The loop condition checks instanceof ViewGroup
     * first, so a leaf view ends the loop without a cast.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Uses the first RecyclerView in the window. findViewHolderForAdapterPosition returns null for
     * a row that is not laid out, so asking for an off-screen position throws NullPointerException
     * here.
     */
    private static View row(VKActivity a, int position) {
        RecyclerView list = find(a.getWindow().getDecorView(), RecyclerView.class);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a row and picks an item of its topic menu. */
    private static void menu(VKActivity a, int position, int item) {
        // The assertion makes a row that offers no menu fail at this point, instead of clicking
        // items of an older dialog.
        assertTrue(row(a, position).performLongClick());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    @Test
    public void boardShowsTopicsPageByPageWithTheAddItemWhereAllowed() throws Exception {
        // Seeds 25 more topics in group 1. Their updated value falls by one per index, so Old 0 is
        // the newest and Old 24 the oldest.
        for (int i = 0; i < 25; i++)
            api.table("topics").put(new JSONObject().put("id", 100 + i).put("group_id", 1).put("title", "Old " + i).put("updated", 1600000000 - i));
        VKActivity a = board(1);
        // The first load stops at 20 entries, even though group 1 then holds 28 topics: its 3 own
        // topics plus the 25 seeded.
        assertEquals(20, fragment(a).data.size());
        assertEquals("Rules of the club", ((android.widget.TextView) row(a, 0).findViewById(R.id.title)).getText().toString());
        // Row 0 is the rules topic, which is both closed and pinned. Row 1 shows no pinned mark.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.closed).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.fixed).getVisibility());
        // Scrolling to the last loaded row makes the fragment fetch the next page. Once all 28 are
        // in, the oldest seeded topic is at index 27.
        find(a.getWindow().getDecorView(), RecyclerView.class).scrollToPosition(19);
        await(() -> fragment(a).data.size() == 28);
        assertEquals("Old 24", titles(a).get(27));
        assertTrue(find(a.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.create_topic).isVisible());

        // A second board for group 2 shows that the data is per group and that this group hides
        // the create-topic item.
        VKActivity other = board(2);
        assertEquals(List.of("Openings for beginners"), titles(other));
        assertFalse(find(other.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.create_topic).isVisible());
    }

    @Test
    public void createTopicOpensTheTopicScreenWhichCreatesItAndTheBoardShowsIt() throws Exception {
        ActivityController<VKActivity> controller = launchBoard(1);
        VKActivity a = controller.get();
        Toolbar toolbar = find(a.getWindow().getDecorView(), Toolbar.class);
        toolbar.getMenu().performIdentifierAction(R.id.create_topic, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing typed, the positive button starts no topic screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        toolbar.getMenu().performIdentifierAction(R.id.create_topic, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Compost");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // A typed title starts the topic screen for result with request code 1. Opening that
        // intent creates the topic at the server with created_by 1, and the screen returns the new
        // id.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        VKActivity topic = open(started.intent);
        JSONObject created = api.find("topics", "title", "Compost");
        assertEquals(1, created.getInt("created_by"));
        assertEquals(Activity.RESULT_OK, shadowOf(topic).getResultCode());
        Intent result = shadowOf(topic).getResultIntent();
        assertEquals(created.getInt("id"), result.getIntExtra("id", 0));

        // Counts board.getTopics calls before handing the result back. Inserting Compost must then
        // cause no call of its own, and the pause and resume below must cause exactly one.
        int loads = api.received("board.getTopics").size();
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        // Compost is the newest unpinned topic, so it goes right after the pinned rules topic.
        assertEquals(List.of("Rules of the club", "Compost", "Tomatoes this year", "Seed swap in spring"), titles(a));
        controller.pause().resume();
        settle();
        assertEquals(loads + 1, api.received("board.getTopics").size());
    }

    @Test
    public void topicMenuChangesTopicsAtTheServerAndInTheList() throws Exception {
        VKActivity a = board(1);
        // Menu items by index: 0 deletes, 1 closes or reopens, 2 pins or unpins, 3 copies the
        // link.
        menu(a, 1, 2); // pin "Tomatoes this year"
        // Pinned topics come first, so after the server call Tomatoes moves above Rules in the
        // local list.
        assertEquals(List.of("Tomatoes this year", "Rules of the club", "Seed swap in spring"), titles(a));
        assertEquals("Topic pinned", ShadowToast.getTextOfLatestToast());
        assertEquals(1, api.find("topics", "id", 2).getInt("is_fixed"));
        menu(a, 0, 2); // unpin: newest update, so first after the pinned block
        assertEquals(List.of("Rules of the club", "Tomatoes this year", "Seed swap in spring"), titles(a));
        // Pinning Seed swap moves it to row 0, so the call below unpins that same topic.
        menu(a, 2, 2);
        menu(a, 0, 2); // "Seed swap in spring" sorts after "Tomatoes this year"
        assertEquals(List.of("Rules of the club", "Tomatoes this year", "Seed swap in spring"), titles(a));

        menu(a, 0, 1); // reopen the closed rules
        assertEquals("Topic reopened", ShadowToast.getTextOfLatestToast());
        // Bit 1 of flags holds the closed state in the local copy. Reopening clears it there and
        // sets is_closed to 0 at the server.
        assertEquals(0, fragment(a).data.get(0).flags & 1);
        assertEquals(0, api.find("topics", "id", 1).getInt("is_closed"));

        // Item 3 on row 1 copies that topic's link, which is built from group 1 and topic id 2.
        menu(a, 1, 3);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://vk.com/topic-1_2", clipboard.getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());

        // With board.deleteTopic failing, the confirmed delete shows the server's error and keeps
        // all three topics.
        api.failing.add("board.deleteTopic");
        menu(a, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast());
        assertEquals(3, titles(a).size());
        // With failures cleared, the same delete removes Seed swap from the list and from the
        // topics table.
        api.failing.clear();
        menu(a, 2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("Rules of the club", "Tomatoes this year"), titles(a));
        assertNull(api.find("topics", "id", 3));
    }

    @Test
    public void onlyAdminsAndAuthorsGetTheTopicMenu() {
        // Account 2 wrote topic 2 but not topic 3, so only topic 2's row should offer a menu.
        VKAccountManager.setCurrent(new VKAccount(2, "token-2"));
        VKActivity a = board(1);
        ShadowAlertDialog.reset();
        // A long press with no menu reports that it was not handled, and no dialog appears after
        // the reset.
        assertFalse(row(a, 2).performLongClick()); // written by user 1
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(row(a, 1).performLongClick()); // user 2's own topic
        // The author gets all four menu items.
        assertEquals(4, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void tappingATopicOpensItWithItsComments() {
        VKActivity a = board(1);
        // A plain tap opens the topic at its start, with scroll_to_end false. The topic screen
        // titles itself and loads three comments.
        row(a, 1).performClick();
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertFalse(intent.getBooleanExtra("scroll_to_end", true));
        VKActivity topic = open(intent);
        assertEquals("Tomatoes this year", find(topic.getWindow().getDecorView(), Toolbar.class).getTitle());
        assertEquals(3, ((BoardTopicViewFragment) topic.getFragment()).data.size());
        // The info area of the rules row opens the topic at its end and passes its closed state
        // along.
        row(a, 0).findViewById(R.id.info).performClick();
        intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(intent.getBooleanExtra("scroll_to_end", false));
        assertTrue(intent.getBooleanExtra("closed", false));
    }
}
