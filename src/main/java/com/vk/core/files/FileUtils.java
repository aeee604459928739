package com.vk.core.files;

import java.io.Closeable;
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
}
