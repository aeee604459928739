/*
 * Robolectric tests of the post editor, run with native graphics so drawn pixels can be read. Each
 * test opens the editor through PostingNavigator, launches the started activity and waits for
 * three posters and an author name. It then drives the editor with clicks, dialogs and the main
 * looper. The tests cover publishing, editing, settings and postponing, refusals and leaving a
 * draft, the tablet dialog width, and how the poster image is drawn.
 */
package com.vk.newsfeed.posting;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.R;
import com.dalsaza.lite.TabletDialogActivity;
import com.dalsaza.lite.VKActivity;
import com.vk.core.util.Screen;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingFragmentTest extends AppTest {
    private VKActivity activity;

    /**
     * The navigator only starts the activity. This method takes the next started activity and
     * launches it, and the wait keeps tests from touching the posters or author before they load.
     */
    private VKActivity editor(PostingNavigator nav) {
        nav.open(RuntimeEnvironment.getApplication());
        activity = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        await(() -> ((ViewGroup) view(R.id.posting_posters)).getChildCount() == 3 && text(R.id.posting_author).length() > 0);
        return activity;
    }

    /**
     * Looks up views in the editor opened most recently, because each editor call replaces the
     * activity field.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Runs pending work after the click so its result can be checked right away.
     */
    private void click(int id) {
        view(id).performClick();
        settle();
    }

    /**
     * Advances the main looper one second so delayed and posted work runs.
     */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The latest dialog may be a platform or a support AlertDialog. Both expose the positive
     * button through the same constant.
     */
    private static void ok() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(BUTTON_POSITIVE) : ((android.support.v7.app.AlertDialog) d).getButton(BUTTON_POSITIVE)).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Unlike click, this does not settle, so poster tests can see the image before loading
     * finishes.
     */
    private void pickPoster(int i) {
        ((ViewGroup) view(R.id.posting_posters)).getChildAt(i).performClick();
    }

    @Test
    public void newPostGoesOutWithAuthorMentionPosterAndDocument() throws Exception {
        editor(new PostingNavigator());
        assertEquals("Anna Petrova", text(R.id.posting_author));
        // The author chooser needs a second of looper time to show. Its second row switches the
        // author to "Garden club".
        click(R.id.posting_author);
        later();
        ViewGroup authors = view(R.id.posting_authors);
        assertEquals(View.VISIBLE, authors.getVisibility());
        authors.getChildAt(1).performClick();
        assertEquals("Garden club", text(R.id.posting_author));
        ((EditText) view(R.id.posting_text)).append("Hello @bo");
        // The mention suggestions are the second child of the fragment's root. Typing "@bo" yields
        // one match, and picking it inserts a bracketed mention followed by a space.
        ViewGroup mentions = (ViewGroup) ((ViewGroup) activity.getFragment().getView()).getChildAt(1);
        await(() -> mentions.getChildCount() == 1);
        mentions.getChildAt(0).performClick();
        assertEquals("Hello [id2|Boris Ivanov] ", text(R.id.posting_text));
        pickPoster(1);
        // The document picker is started for a result. The test opens it, picks the second of two
        // documents and hands the picker's result back to the editor.
        click(R.id.posting_add_doc);
        android.content.Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        VKActivity docs = open(pick);
        await(() -> ((com.dalsaza.lite.fragments.CardRecyclerFragment<?>) docs.getFragment()).data.size() == 2);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) ((ViewGroup) docs.getFragment().getView()).getChildAt(1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(docs).getResultIntent());
        assertEquals("Dancing cat", text(R.id.doc_title));
        click(R.id.posting_publish);
        await(activity::isFinishing);
        // The stored post has owner -1, poster 1 and attachment id 6, matching the author, poster
        // and document picked above.
        JSONObject post = api.find("wall", "text", "Hello [id2|Boris Ivanov] ");
        assertEquals(-1, post.getInt("owner_id"));
        assertEquals(1, post.getInt("poster_id"));
        assertEquals(6, post.getJSONArray("attachments").getJSONObject(0).getInt("id"));
        assertEquals("Post published", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedPostComesFilledAndIsSavedOnlyAsked() throws Exception {
        editor(new PostingNavigator().edit(api.find("wall", "id", 1)));
        assertEquals("Spring meeting on Sunday", text(R.id.posting_text));
        assertEquals("Garden club", text(R.id.posting_author));
        // When editing, the author can't be changed and the likes switch ignores clicks.
        assertFalse(view(R.id.posting_author).isEnabled());
        click(R.id.posting_likes); // locked on edits
        assertFalse(((android.widget.Checkable) view(R.id.posting_likes)).isChecked());
        // Publishing this edit first asks for confirmation. wall.edit is sent only after the
        // dialog is confirmed.
        click(R.id.posting_publish);
        assertEquals(0, api.received("wall.edit").size());
        ok();
        await(() -> api.received("wall.edit").size() == 1);

        editor(new PostingNavigator().edit(api.find("wall", "id", 1)));
        // After this click the saved post has no attachments.
        view(R.id.doc_frame).performClick();
        ((EditText) view(R.id.posting_text)).setText("Spring meeting moved to Monday");
        // With a changed text, Back opens a dialog instead of leaving. Dismissing the dialog keeps
        // the editor open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.posting_publish);
        await(activity::isFinishing);
        JSONObject post = api.find("wall", "id", 1);
        assertEquals("Spring meeting moved to Monday", post.getString("text"));
        assertEquals(0, post.getJSONArray("attachments").length());
        assertEquals("Post saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSumUpAndReachThePost() throws Exception {
        editor(new PostingNavigator());
        View on = view(R.id.posting_settings_on);
        // The settings summary shows while a setting is on. Toggling likes twice hides it again,
        // and turning on reposts shows it.
        click(R.id.posting_likes);
        assertEquals(View.VISIBLE, on.getVisibility());
        click(R.id.posting_likes);
        assertEquals(View.GONE, on.getVisibility());
        click(R.id.posting_reposts);
        assertEquals(View.VISIBLE, on.getVisibility());
        click(R.id.posting_more);
        click(R.id.posting_silent);
        click(R.id.posting_anonymous);
        ((EditText) view(R.id.posting_text)).setText("Later");

        // Postponing opens a date dialog and then a second dialog, each confirmed. Publishing with
        // the chosen day is refused with a "Can't publish at" toast.
        click(R.id.posting_postpone);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2020, 0, 2);
        ok();
        ok();
        assertTrue(text(R.id.posting_postpone).contains("20"));
        click(R.id.posting_publish);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't publish at "));
        // Reopening postpone shows a list. Its second item switches back to "Publish now", which
        // is stored as publish_date 0.
        click(R.id.posting_postpone);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Publish now", text(R.id.posting_postpone));
        click(R.id.posting_publish);
        await(activity::isFinishing);
        JSONObject post = api.find("wall", "text", "Later");
        assertEquals(0, post.getInt("publish_date"));
        // hide_likes is 0 because likes were toggled back off. The other three flags were turned
        // on and come back as 1.
        assertEquals("0 1 1 1", post.get("hide_likes") + " " + post.get("close_reposts") + " " + post.get("mute_notifications") + " " + post.get("anonymous"));
    }

    @Test
    public void leavingAndRefusals() throws Exception {
        editor(new PostingNavigator());
        // An empty post is refused with a toast.
        click(R.id.posting_publish);
        assertEquals("Write something or attach a document.", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.posting_text)).setText("Draft");
        // A failing wall.post shows the server error, and the wall table keeps only its one
        // existing row.
        api.failing.add("wall.post");
        click(R.id.posting_publish);
        await(() -> "Internal server error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, api.table("wall").length() - 1);
        // Back with unsaved text asks first and leaves once confirmed. A fresh, untouched editor
        // leaves at once.
        activity.onBackPressed();
        ok();
        assertTrue(activity.isFinishing());

        editor(new PostingNavigator());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
    public void onTabletsTheEditorIsADialogThreeQuartersOfTheScreenWide() {
        // At this tablet configuration the navigator starts TabletDialogActivity instead. Its
        // window is three quarters of the screen width, so a 1600-pixel screen gives 1200.
        new PostingNavigator().open(RuntimeEnvironment.getApplication());
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TabletDialogActivity.class.getName(), intent.getComponent().getClassName());
        TabletDialogActivity t = org.robolectric.Robolectric.buildActivity(TabletDialogActivity.class, intent).setup().get();
        assertEquals(Screen.getWidth() * 3 / 4, t.getWindow().getAttributes().width);
    }

    /**
     * Draws the poster into a bitmap and reads the pixel at fraction x of its width on the middle
     * row. For example, x 0.1 on a 500-pixel poster reads column 50.
     */
    private int pixel(float x) {
        View poster = view(R.id.posting_poster);
        Bitmap b = Bitmap.createBitmap(poster.getWidth(), poster.getHeight(), Bitmap.Config.ARGB_8888);
        poster.draw(new Canvas(b));
        return b.getPixel((int) (poster.getWidth() * x), poster.getHeight() / 2);
    }

    /**
     * Each attempt advances the looper one second before drawing, so loading and fading can
     * progress between checks.
     */
    private void awaitPixel(float x, int colour) {
        await(() -> {
            later();
            return pixel(x) == colour;
        });
    }

    @Test
    public void posterShowsBlurredPreviewThenCentredImageAndCrossFades() {
        editor(new PostingNavigator());
        // With the 1_128 request failing, poster 1 draws red at 0.1. At 0.45 its blue channel is
        // strictly between 10 and 200, which the assertion calls blurred.
        api.failing.add("poster/1_128");
        pickPoster(1);
        awaitPixel(0.1f, 0xFFFF0000);
        int edge = pixel(0.45f) & 0xFF;
        assertTrue("blurred " + edge, edge > 10 && edge < 200);
        // After failures are cleared and poster 1 is picked again, the area right of centre turns
        // blue while 0.44 stays red.
        api.failing.clear();
        pickPoster(0);
        pickPoster(1);
        awaitPixel(0.56f, 0xFF0000FF);
        assertEquals(0xFFFF0000, pixel(0.44f));
        // Picking poster 2 still draws the old blue at first. Yellow replaces it only as looper
        // time passes.
        pickPoster(2);
        assertEquals(0xFF0000FF, pixel(0.56f));
        awaitPixel(0.56f, 0xFFFFFF00);
    }
}
