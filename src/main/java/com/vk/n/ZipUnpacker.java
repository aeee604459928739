/*
 * Extracts a downloaded zip into dir once its download state is done, then replaces that state
 * with a done state pointing at dir; states still in progress pass through unchanged.
 */
package com.vk.n;

import com.vk.core.network.RxFileDownloader.DownloadState;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.functions.Function;
import okio.BufferedSink;
import okio.Okio;

/** Once a zip is downloaded, unpacks it into its folder (the archive is then deleted); the state is done with that folder. */
class ZipUnpacker implements Function<DownloadState, DownloadState> {
    private final File dir;

    ZipUnpacker(File dir) {
        this.dir = dir;
    }

    @Override
    public DownloadState apply(DownloadState state) throws Exception {
        if (!state.isDone()) return state;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(state.file))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (BufferedSink out = Okio.buffer(Okio.sink(file))) {
                    // Reading from the ZipInputStream stops at the end of the current entry, so
                    // each file gets only its own bytes.
                    out.writeAll(Okio.source(in));
                }
            }
        } finally {
            // Runs even when extraction throws, so a failed unpack still removes the archive and
            // the error still propagates.
            state.file.delete();
        }
        return DownloadState.done(dir);
    }
}
