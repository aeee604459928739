/*
 * Drives ChatFragment for dialog 2 through the activity it starts, checking history paging,
 * sending, pinning, the bar, and how attachment parts are drawn and respond. chat() opens the
 * fragment at a message id and waits until the MsgListAdapter has entries. entries, texts, row,
 * part, indexOf and firstVisible read that adapter and the RecyclerView; row, indexOf and
 * firstVisible settle the looper first. addMsgs adds messages to the api table, send types text
 * and clicks send, and progress() posts upload progress events into the engine. The dialog and
 * toast shadows show what the confirmations and errors displayed.
 */
package com.vk.im.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.VKActivity;
import com.vk.im.engine.ImEngineHolder;
import com.vk.im.engine.events.OnAttachUploadProgressEvent;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter;
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatFragmentTest extends AppTest {
    private VKActivity chat(int msgId) {
        // The builder starts the activity through the application, so the intent is taken back
        // from the shadow's queue of started activities.
        new ChatFragment.Builder().setEntryPoint("test").setDialogId(2).setMsgId(msgId).open(RuntimeEnvironment.getApplication());
        VKActivity a = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Opening returns before the history loads, and waiting for entries keeps the later index
        // lookups valid.
        await(() -> !entries(a).isEmpty());
        return a;
    }

    private static List<AdapterEntry> entries(VKActivity a) {
        return ((MsgListAdapter) list(a).getAdapter()).getEntries();
    }

    private static RecyclerView list(VKActivity a) {
        return a.findViewById(R.id.vkim_list);
    }

    private static List<String> texts(VKActivity a) {
        List<String> out = new ArrayList<>();
        for (AdapterEntry e : entries(a)) if (e.getViewType() == AdapterEntry.TEXT) out.add(e.getMsg().getBody());
        return out;
    }

    private static View row(VKActivity a, int pos) {
        settle();
        // The holder is null when the position is not laid out, so callers scroll or size the
        // screen first.
        return list(a).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View part(VKActivity a, int pos) {
        return ((ViewGroup) row(a, pos)).getChildAt(0);
    }

    private static int indexOf(VKActivity a, int msgId) {
        settle();
        // There is no bound, so an id that is not in the list ends in an exception from get.
        for (int i = 0; ; i++) if (entries(a).get(i).getMsg().getId() == msgId) return i;
    }

    private static int firstVisible(VKActivity a) {
        settle();
        // The id of the message in the top child view, used to check that the scroll survives
        // changes to the list.
        return entries(a).get(list(a).getChildAdapterPosition(list(a).getChildAt(0))).getMsg().getId();
    }

    private void addMsgs(int n) throws Exception {
        // Ids run from 100 to 100+n−1 in dialog 2, ten minutes apart, with texts m0, m1 and so on,
        // so id 120 has the text m20.
        for (int i = 0; i < n; i++)
            api.table("messages").put(new JSONObject().put("id", 100 + i).put("owner_id", 1).put("peer_id", 2).put("from_id", 2)
                    .put("date", 1700100000 + i * 600).put("text", "m" + i));
    }

    private static void send(VKActivity a, String text) {
        ((EditText) a.findViewById(R.id.vkim_input)).setText(text);
        a.findViewById(R.id.vkim_send).performClick();
        settle();
    }

    /** The message of the last progress dialog shown, which is no longer showing. */
    private static String progressShownAndGone() {
        ProgressDialog p = null;
        // The last ProgressDialog shown is the one used; if none was shown, p stays null and the
        // next line throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) p = (ProgressDialog) d;
        assertFalse(p.isShowing());
        return shadowOf(p).getMessage().toString();
    }

    @Test
    public void historyComesFromTheCacheThenTheStandInAndOlderOnScrollingUp() throws Exception {
        addMsgs(30);
        VKActivity a = chat(0);
        // The first entry is id 110, so the older messages are not yet loaded.
        assertEquals(110, entries(a).get(0).getMsg().getId());
        list(a).scrollToPosition(0);
        // Scrolling to the top loads older pages until message 1 comes first.
        await(() -> entries(a).get(0).getMsg().getId() == 1);
        // The second history request continues from 110, the oldest message shown.
        assertEquals("110", api.received("messages.getHistory").get(1).optString("start_message_id"));
        api.failing.add("messages.getHistory");
        VKActivity again = chat(0);
        assertEquals(110, entries(again).get(0).getMsg().getId());
        // With history failing, the cached page still shows, and the error appears as a toast.
        assertEquals("Internal server error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoSendsInARowKeepBothAtTheNewestEndAndOlderStillLoads() throws Exception {
        addMsgs(30);
        VKActivity a = chat(2); // opened at a message: more messages come after the page after it
        assertEquals("Hi Anna!", texts(a).get(0));
        // m29 lies past the loaded window, so it is absent until the newest end loads.
        assertFalse(texts(a).contains("m29"));
        send(a, "one");
        send(a, "two");
        // Sending brings in the newest end, and both sent texts appear.
        await(() -> texts(a).contains("two") && texts(a).contains("m29"));
        List<String> t = texts(a);
        // Both sends sit last, in the order they were sent.
        assertEquals(List.of("one", "two"), t.subList(t.size() - 2, t.size()));
        assertEquals("one", api.received("messages.send").get(0).optString("message"));
    }

    @Test
    public void pinUnpinAndHideTheBarKeepingTheScroll() throws Exception {
        addMsgs(30);
        VKActivity a = chat(0);
        assertTrue(((TextView) a.findViewById(R.id.vkim_bar_text)).getText().toString().startsWith("Boris Ivanov is not"));
        assertEquals(View.GONE, a.findViewById(R.id.vkim_pinned).getVisibility());
        list(a).scrollToPosition(indexOf(a, 120));
        int firstId = firstVisible(a); // one more cached shifts the rows
        // A message added straight to storage, newer than the rest, while the list stays scrolled
        // at 120.
        ImEngineHolder.get().environment().storage().msgs().addAll(List.of(new MsgFromUser(200, 2, 2, 1700200000000L, "new", "[]")));
        // The long click selects message 120 for the toolbar's pin action.
        assertTrue(part(a, indexOf(a, 120)).performLongClick());
        ((Toolbar) a.findViewById(R.id.vkim_toolbar)).getMenu().performIdentifierAction(R.id.vkim_pin, 0);
        // Confirms the pin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> a.findViewById(R.id.vkim_pinned).getVisibility() == View.VISIBLE);
        // Id 120 was added with the text m20.
        assertEquals("m20", ((TextView) a.findViewById(R.id.vkim_pinned_text)).getText().toString());
        assertEquals("Pinning the message\u2026", progressShownAndGone());
        // Pinning and the added message leave the top visible message where it was.
        assertEquals(firstId, firstVisible(a));

        a.findViewById(R.id.vkim_pinned_unpin).performClick();
        // Cancelling the unpin dialog keeps the pin and sends no request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.vkim_pinned).getVisibility());
        assertTrue(api.received("messages.unpin").isEmpty());
        a.findViewById(R.id.vkim_pinned_unpin).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> a.findViewById(R.id.vkim_pinned).getVisibility() == View.GONE);

        a.findViewById(R.id.vkim_bar_hide).performClick();
        await(() -> a.findViewById(R.id.vkim_bar).getVisibility() == View.GONE);
        assertEquals("Hiding the bar\u2026", progressShownAndGone());
    }

    private static void progress(Attach attach, int current, int total) {
        // Posts the event straight into the engine, then settles so the row rebinds with the new
        // counts.
        ImEngineHolder.get().environment().sendEvent(null, new OnAttachUploadProgressEvent(null, attach, current, total));
        settle();
    }

    /**
     * A tall screen, so all 8 rows are laid out and have view holders.
     */
    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    public void docAndGiftPartsAreDrawnSpacedAndReportTheirTaps() throws Exception {
        // A message from user 1 with an empty gift_stickers object; it becomes the second gift
        // row, which has no description.
        api.table("messages").put(new JSONObject().put("id", 8).put("owner_id", 1).put("peer_id", 2).put("from_id", 1)
                .put("date", 1700000300).put("text", "").put("attachments", new JSONArray("[{type:gift_stickers,gift_stickers:{}}]")));
        VKActivity a = chat(0); // rows: date, 2 texts, pdf, "Our trip" with its gif, 2 gifts
        RecyclerView list = list(a);
        int[] gaps = new int[8];
        for (int i = 0; i < 8; i++) {
            Rect r = new Rect();
            // The bottom offset that the first decoration gives each row.
            list.getItemDecorationAt(0).getItemOffsets(r, row(a, i), list, new RecyclerView.State());
            gaps[i] = r.bottom;
        }
        assertArrayEquals(new int[] {8, 8, 8, 1, 0, 4, 5, 0}, gaps);

        View pdf = part(a, 3), gif = part(a, 5);
        assertEquals("PDF \u00b7 123 kB", ((TextView) pdf.findViewById(R.id.label_default)).getText().toString());
        assertEquals(View.GONE, pdf.findViewById(R.id.label_play).getVisibility());
        assertEquals(14f, ((GradientDrawable) ((ImageView) pdf.findViewById(R.id.image)).getDrawable()).getCornerRadius(), 0);
        assertTrue(((TextView) gif.findViewById(R.id.label_play)).getText().toString().startsWith("GIF \u00b7 2"));
        assertEquals(View.GONE, gif.findViewById(R.id.label_default).getVisibility());
        // GradientDrawable radii go top-left, top-right, bottom-right and bottom-left as x, y
        // pairs, so the top corners are 4 and the bottom corners 14.
        assertArrayEquals(new float[] {4, 4, 4, 4, 14, 14, 14, 14},
                ((GradientDrawable) ((ImageView) gif.findViewById(R.id.image)).getDrawable()).getCornerRadii(), 0);

        assertTrue(pdf.performLongClick());
        // A long press leaves a color filter on the doc's image.
        assertNotNull(((ImageView) part(a, 3).findViewById(R.id.image)).getColorFilter());
        part(a, 3).performClick();
        // Clicking the doc starts an activity for its URL.
        assertEquals("https://example.org/plan.pdf", shadowOf(a).getNextStartedActivity().getDataString());
        Attach doc = entries(a).get(3).getAttach();
        progress(doc, 30, 100);
        // Partial progress shows the upload view.
        assertEquals(View.VISIBLE, part(a, 3).findViewById(R.id.upload).getVisibility());
        progress(doc, 100, 100);
        // Complete progress hides it.
        assertEquals(View.GONE, part(a, 3).findViewById(R.id.upload).getVisibility());
        progress(doc, 50, 100);
        part(a, 3).findViewById(R.id.upload).performClick();
        // Clicking the upload view while progress is under way hides it.
        assertEquals(View.GONE, part(a, 3).findViewById(R.id.upload).getVisibility());

        assertEquals("Happy birthday! \ud83c\udf89", ((TextView) part(a, 6).findViewById(R.id.description)).getText().toString());
        // The empty gift from message 8 has no description.
        assertEquals(View.GONE, part(a, 7).findViewById(R.id.description).getVisibility());
        part(a, 6).findViewById(R.id.button).performClick();
        // The gift's button opens its sticker pack URL.
        assertEquals("https://example.org/stickers/cats", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
