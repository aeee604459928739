package com.vk.n;

import com.vk.core.network.RxFileDownloader.DownloadState;

/** After the downloaded mask is unpacked and stored (or failed to unpack), it is no longer pending. */
class PendingMaskRemoverOnDone extends PendingMaskRemover {
    PendingMaskRemoverOnDone(Object download) throws ReflectiveOperationException {
        super(download);
    }

    @Override
    public void accept(Object state) {
        // Progress states keep the mask pending; only the done state removes it.
        if (((DownloadState) state).isDone()) super.accept(state);
    }
}
