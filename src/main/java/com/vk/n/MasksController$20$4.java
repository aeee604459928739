package com.vk.n;

import com.vk.core.network.RxFileDownloader.DownloadState;

/** After the downloaded mask is unpacked and stored (or failed to unpack), it is no longer pending. */
class MasksController$20$4 extends MasksController$20$3 {
    MasksController$20$4(Object download) throws ReflectiveOperationException {
        super(download);
    }

    @Override
    public void accept(Object state) {
        if (((DownloadState) state).isDone()) super.accept(state);
    }
}
