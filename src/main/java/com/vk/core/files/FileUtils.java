package com.vk.core.files;

import com.vk.core.util.AppContextHolder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static class Streams {
        /** Closes it, if there is one, ignoring a failure to close. */
        public static void closeQuietly(Closeable closeable) {
            if (closeable == null) return;
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first, because a folder must be empty before File.delete removes it. A plain
        // file's listFiles gives null.
        if (children != null) for (File child : children) delete(child);
        // A failure is silent; the false result is ignored.
        file.delete();
    }

    /** A file of that name in the app's cache folder. */
    public static File getCacheFile(String name) {
        // AppContextHolder.context must be set before this is called.
        return new File(AppContextHolder.context.getCacheDir(), name);
    }
}
