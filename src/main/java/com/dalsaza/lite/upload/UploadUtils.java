package com.dalsaza.lite.upload;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.OpenableColumns;

import com.vk.core.concurrent.VkExecutors;
import com.vk.core.util.AppContextHolder;
import com.vk.instantjobs.PersistedArgs;

public class UploadUtils {
    public interface Callback<S> {
        void onDone(S result);

        void onError(Exception error);
    }

    /** Runs the task in the background; task.cancel() stops it. */
    public static <S extends Parcelable> void start(UploadTask<S> task, Callback<S> callback) {
        task.callback = callback;
        VkExecutors.backgroundExecutor.execute(task::run);
    }

    /** The task whose arguments an UploadTask.ArgsWriter saved. */
    public static UploadTask<?> restore(PersistedArgs args) throws Exception {
        return ((UploadTask.ArgsWriter<?>) Class.forName(args.getString("writer")).newInstance()).restore(args);
    }

    /** The name a content:// source gives for itself. */
    public static String getFileName(Uri uri) {
        try (Cursor c = AppContextHolder.context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : uri.getLastPathSegment();
        }
    }
}
