/*
 * Streams an HTTP response body into a file through the shared API client, wrapping the blocking
 * call in an Observable. Each chunk read yields an in-progress state, and the last item carries
 * the file, so isDone marks the end.
 */
package com.vk.core.network;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/** Downloads a file over HTTP, telling its progress as it goes. */
public class RxFileDownloader {
    /** A download's progress (0..1) while it runs, then the file once done. */
    public static class DownloadState {
        public final float progress;
        public final File file;

        private DownloadState(float progress, File file) {
            this.progress = progress;
            this.file = file;
        }

        public boolean isInProgress() {
            return file == null;
        }

        public boolean isDone() {
            return file != null;
        }

        public static DownloadState inProgress(float progress) {
            return new DownloadState(progress, null);
        }

        public static DownloadState done(File file) {
            return new DownloadState(1F, file);
        }
    }

    /** Saves the file at url to dest, on the subscribing thread; disposing stops it. A failed download leaves no dest. */
    public static Observable<DownloadState> download(String url, File dest) {
        return Observable.create(emitter -> {
            Call call = Network.getClient().newCall(new Request.Builder().url(url).build());
            // Disposing cancels the call, so execute or the read loop throws IOException and the
            // catch deletes the partial file.
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                // A non-2xx response joins the same IOException path, so it also deletes dest.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // contentLength is -1 when unknown, and progress then stays 0; with 1000 bytes and
                // 250 read it is 0.25.
                long total = response.body().contentLength();
                long read = 0;
                try (BufferedSource in = response.body().source(); BufferedSink out = Okio.buffer(Okio.sink(dest))) {
                    // Reads up to 8192 bytes straight into the sink's buffer until -1 marks the
                    // end.
                    for (long n; (n = in.read(out.buffer(), 8192)) != -1; ) {
                        // Writes full segments to the file now, so the buffer never holds the
                        // whole body.
                        out.emitCompleteSegments();
                        read += n;
                        emitter.onNext(DownloadState.inProgress(total > 0 ? (float) read / total : 0F));
                    }
                }
                // Sent after the streams close, so the file is fully flushed.
                emitter.onNext(DownloadState.done(dest));
                emitter.onComplete();
            } catch (IOException e) {
                dest.delete();
                // tryOnError drops the error once the subscriber has disposed, instead of passing
                // it to RxJava's global handler.
                emitter.tryOnError(e);
            }
        });
    }
}
