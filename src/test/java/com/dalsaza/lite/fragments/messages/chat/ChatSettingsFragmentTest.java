/*
 * Robolectric tests of the chat settings screen, reached the way a user reaches it: open a chat
 * through ChatFragment.Builder, then tap the settings item of its toolbar. The settings activity
 * is kept in the field a, which every helper reads. chat() reads the chat_settings of the
 * conversation at index 2 in the api's data, so tests use it both to set up the chat before
 * opening and to check what the screen saved. pick answers the last activity started for result,
 * and choose taps the photo view and then one item of its dialog.
 */
package com.dalsaza.lite.fragments.messages.chat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.R;
import com.dalsaza.lite.VKActivity;
import com.vk.im.ui.bridges.PhotoPickerActivity;
import com.vk.im.ui.fragments.ChatFragment;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatSettingsFragmentTest extends AppTest {
    /**
     * Set by open, and every helper reads it, so each test calls open before anything else.
     */
    private VKActivity a;

    /** Opens the chat, then its settings from its toolbar, as the user does. */
    private void open() {
        new ChatFragment.Builder().setDialogId(2000000001).open(RuntimeEnvironment.getApplication());
        VKActivity chat = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((Toolbar) chat.findViewById(R.id.vkim_toolbar)).getMenu().performIdentifierAction(R.id.vkim_chat_settings, 0);
        a = open(shadowOf(chat).getNextStartedActivity());
        // Both current members' views must be present before a test acts on them.
        await(() -> members().getChildCount() == 2);
    }

    private ViewGroup members() {
        return a.findViewById(R.id.vkim_cs_members);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JSONObject chat() {
        // The opt calls return null for a missing entry, so a missing conversation makes the next
        // call on it throw NullPointerException.
        return api.db.optJSONArray("conversations").optJSONObject(2).optJSONObject("chat_settings");
    }

    private void pick(Intent result) {
        // -1 is Activity.RESULT_OK.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, result);
    }

    /**
     * In the photo dialog, item 0 chooses a new photo and item 2 removes the current one.
     */
    private void choose(int item) {
        a.findViewById(R.id.vkim_cs_photo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
    }

    @Test
    public void showsTheChatAndChangesItsMembersAndTitle() throws Exception {
        open();
        assertEquals("Chat settings", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Camping trip", text(R.id.vkim_cs_title));
        assertEquals("Members: 2", text(R.id.vkim_cs_count));
        // Child 1 is Boris's row, and its first child holds his name.
        assertEquals("Boris Ivanov", ((TextView) ((ViewGroup) members().getChildAt(1)).getChildAt(0)).getText());

        a.findViewById(R.id.vkim_cs_invite).performClick();
        Intent picker = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The invite picker gets members 1 and 2 preselected. Returning 1, 2 and 3 makes one
        // addChatUser call, shows a progress dialog and closes it when done.
        assertArrayEquals(new int[] {1, 2}, picker.getIntArrayExtra("preselected"));
        pick(new Intent().putExtra("ids", new int[] {1, 2, 3}));
        assertEquals("Adding the member\u2026", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        await(() -> members().getChildCount() == 3);
        assertEquals(1, api.received("messages.addChatUser").size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((ViewGroup) members().getChildAt(1)).getChildAt(1).performClick();
        // Clicking the second child of Boris's row removes him, leaving members 1 and 3.
        await(() -> members().getChildCount() == 2);
        assertEquals("[1,3]", chat().getJSONArray("members").toString());

        ((TextView) a.findViewById(R.id.vkim_cs_title)).setText("Hike");
        ((TextView) a.findViewById(R.id.vkim_cs_title)).setText("Hiking trip");
        // Two edits before one save store the last text. The save item leaves the menu once the
        // save finishes.
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.chat_settings_save, 0));
        await(() -> toolbar.getMenu().size() == 0);
        assertEquals("Hiking trip", chat().getString("title"));
    }

    @Test
    public void aChannelsSettingsSayChannel() throws Exception {
        // Setting is_channel before open makes the toolbar say Channel instead of Chat.
        chat().put("is_channel", true);
        open();
        assertEquals("Channel settings", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void failedInviteTellsWhy() {
        open();
        // A failing addChatUser shows the server's error, keeps the member count and closes the
        // progress dialog.
        api.failing.add("messages.addChatUser");
        a.findViewById(R.id.vkim_cs_invite).performClick();
        pick(new Intent().putExtra("ids", new int[] {3}));
        await(() -> "Internal server error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Members: 2", text(R.id.vkim_cs_count));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changesThePhotoOnceAllowedAndRemovesIt() throws Exception {
        open();
        choose(0);
        // Without the permission, choosing a photo first records a permission request, under code
        // 38919.
        assertEquals(38919, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // A denial (-1 is PERMISSION_DENIED) shows a toast and starts no picker.
        a.onRequestPermissionsResult(38919, new String[] {READ_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals("Allow access to your photos to choose one", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        choose(0);
        assertEquals(PhotoPickerActivity.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        File photo = new File(a.getCacheDir(), "p.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2});
        // A picked two-byte file makes the screen upload it and load the chat a second time, and
        // the stored chat gains a photo.
        pick(new Intent().putExtra("file", photo.getPath()));
        await(() -> api.received("messages.getChat").size() == 2);
        assertTrue(chat().has("photo"));
        settle();

        // Removing the photo needs a confirmation, after which the stored chat has no photo.
        choose(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !chat().has("photo"));
    }
}
