/*
 * Runs the chat photo upload task against the test API and checks four cases: a successful upload
 * that sets the chat photo and reports success stats, save and restore of the task's arguments,
 * failure on a bad server response and on a missing file, and cancelling while a request is in
 * flight. Every result or error from the upload callback is appended to outcome. run starts a
 * task, waits for an entry and removes the first one, so several runs in one test each get their
 * own result.
 */
package com.dalsaza.lite.upload.tasks;

import static org.junit.Assert.*;

import android.net.Uri;
import com.dalsaza.lite.AppTest;
import com.dalsaza.lite.upload.UploadUtils;
import com.vk.core.network.Network;
import com.vk.instantjobs.PersistedArgs;
import com.vk.upload.base.UploadException;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChatPhotoUploadTaskTest extends AppTest {
    /**
     * Holds results and errors in arrival order; they are added from the upload callback and
     * consumed by run.
     */
    private final List<Object> outcome = new ArrayList<>();
    private File photo;

    @Before
    public void seed() throws Exception {
        // The task is built with chat id 7, and chat() looks this conversation up by this peer id
        // to read the photo it sets.
        api.table("conversations").put(new JSONObject("{owner_id: 1, peer_id: 2000000007, chat_settings: {title: Trip}}"));
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        // The content has a non-ASCII character, CRLF and a "--" sequence; the download check
        // below compares it byte for byte.
        Files.write(photo.toPath(), "photo \u00ff\r\n--bytes".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns right after starting, without waiting, so a test can act on the task while its
     * upload is still running.
     */
    private ChatPhotoUploadTask start(ChatPhotoUploadTask task) {
        UploadUtils.start(task, new UploadUtils.Callback<Uri>() {
            public void onDone(Uri result) {
                outcome.add(result);
            }

            public void onError(Exception error) {
                outcome.add(error);
            }
        });
        return task;
    }

    /**
     * Blocks until the callback fires, then returns either the Uri or the Exception.
     */
    private Object run(ChatPhotoUploadTask task) {
        start(task);
        await(() -> !outcome.isEmpty());
        return outcome.remove(0);
    }

    /**
     * The stats report arrives asynchronously; wait until at least one is recorded and return the
     * first.
     */
    private JSONObject stats() {
        await(() -> !api.received("stats.trackUploadServerState").isEmpty());
        return api.received("stats.trackUploadServerState").get(0);
    }

    @Test
    public void uploadsThePhotoAndSetsIt() throws Exception {
        Uri url = (Uri) run(new ChatPhotoUploadTask(7, photo.getPath()));
        assertEquals(url.toString(), chat().getString("photo"));
        // Downloads the returned URL with the app's own network client and compares the bytes with
        // the local file.
        try (Response r = Network.getClient().newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), r.body().bytes());
        }
        JSONObject upload = api.find("uploads", "id", 1);
        assertEquals("me.jpg", upload.getString("file_name"));
        assertEquals(Network.instance.getUserAgentProvider().getUserAgent(), upload.getString("user_agent"));
        JSONObject st = stats();
        assertEquals("success", st.getString("state"));
        assertEquals("200", st.getString("http_code"));
        assertEquals(String.valueOf(photo.length()), st.getString("file_size"));

        // Saved for the job queue, then restored: the same file is uploaded again.
        PersistedArgs args = new PersistedArgs();
        new ChatPhotoUploadTask.ArgsSaver().saveArgs(new ChatPhotoUploadTask(7, "file://" + photo.getPath()), args);
        assertEquals("file://" + photo.getPath(), args.getString("file_name"));
        assertTrue(run((ChatPhotoUploadTask) UploadUtils.restore(args)) instanceof Uri);
        // The restored task uploads the same data as the first upload, again for chat 7.
        assertEquals(upload.getString("data"), api.find("uploads", "id", 2).getString("data"));
        assertEquals("7", api.find("uploads", "id", 2).getString("chat_id"));
    }

    @Test
    public void badResponseAndMissingFileFail() throws Exception {
        // With the upload endpoint failing, the stats state is bad_response and the server's error
        // text is copied into the response field.
        api.failing.add("upload");
        assertTrue(run(new ChatPhotoUploadTask(7, photo.getPath())) instanceof UploadException);
        JSONObject st = stats();
        assertEquals("bad_response", st.getString("state"));
        assertTrue(st.getString("response").contains("No file posted"));

        // A missing path fails with "no file found". After both failures no chat photo is set and
        // the uploads table is still empty.
        UploadException e = (UploadException) run(new ChatPhotoUploadTask(7, "/no/such.jpg"));
        assertTrue(e.getMessage().contains("no file found"));
        assertTrue(api.received("messages.setChatPhoto").isEmpty());
        assertEquals(0, api.table("uploads").length());
    }

    @Test
    public void cancelDropsTheRunningUpload() throws Exception {
        // Start, wait and cancel all happen while the uploads table's monitor is held. Cancel is
        // called only once activeCall is set, and the stats state reported for the cancelled
        // upload is unknown.
        synchronized (api.table("uploads")) {
            ChatPhotoUploadTask task = start(new ChatPhotoUploadTask(7, photo.getPath()));
            await(() -> task.activeCall != null);
            task.cancel();
            assertEquals("unknown", stats().getString("state"));
        }
        // Once pending work finishes, neither callback has fired and the chat still has no photo.
        settle();
        assertTrue(outcome.isEmpty());
        assertTrue(api.received("messages.setChatPhoto").isEmpty());
        assertFalse(chat().has("photo"));
    }

    private JSONObject chat() throws Exception {
        return api.find("conversations", "peer_id", 2000000007).getJSONObject("chat_settings");
    }
}
