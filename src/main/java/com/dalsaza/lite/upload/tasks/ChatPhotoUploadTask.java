/*
 * Runs two API steps inside doUpload. First it gets the chat's upload URL and posts the file there
 * with uploadToUrl. Then it sends the stored upload reply to messages.setChatPhoto.
 * handleResponseBody keeps the upload server's reply in uploaded for that second step. ArgsSaver
 * saves the chat id next to the file name, so a persisted job can rebuild the task.
 */
package com.dalsaza.lite.upload.tasks;

import android.net.Uri;

import com.vk.api.base.ApiRequest;
import com.vk.instantjobs.PersistedArgs;
import com.vk.upload.base.UploadException;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts a file to the chat's upload server and makes it the chat's photo; the result is the photo's URL. */
public class ChatPhotoUploadTask extends HTTPFileUploadTask<Uri> {
    private final int chatId;
    /**
     * Set by handleResponseBody, and null until the upload server has answered.
     */
    private String uploaded;

    public ChatPhotoUploadTask(int chatId, String filePath) {
        super(filePath, "chat_photo");
        this.chatId = chatId;
    }

    @Override
    protected Uri doUpload() throws Exception {
        uploadToUrl(new ApiRequest<JSONObject>("photos.getChatUploadServer").param("chat_id", chatId).execSync().getString("upload_url"));
        // A cancel during the upload stops before the chat photo changes. The null result is then
        // dropped, because cancel() has already cleared the callback.
        if (isCancelled()) return null;
        JSONObject saved = new ApiRequest<JSONObject>("messages.setChatPhoto").param("file", uploaded).execSync();
        // The new photo's address is read from the photo field of the returned chat object.
        return Uri.parse(saved.getJSONObject("chat").getString("photo"));
    }

    @Override
    protected void handleResponseBody(String responseText) throws UploadException {
        try {
            uploaded = new JSONObject(responseText).getString("response");
        } catch (JSONException e) {
            // A reply without a string "response" field becomes an UploadException that carries
            // the raw text.
            throw new UploadException("bad upload response", responseText, e);
        }
    }

    public static class ArgsSaver extends FileArgsSaver<ChatPhotoUploadTask> {
        @Override
        public void saveArgs(ChatPhotoUploadTask task, PersistedArgs args) {
            super.saveArgs(task, args);
            // Stored as a string and read back with Integer.parseInt in restore.
            args.putString("chat_id", String.valueOf(task.chatId));
        }

        @Override
        protected ChatPhotoUploadTask restore(PersistedArgs args) {
            // The restored task takes the saved file_name as its file path.
            return new ChatPhotoUploadTask(Integer.parseInt(args.getString("chat_id")), args.getString("file_name"));
        }
    }
}
