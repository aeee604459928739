package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.vk.im.engine.models.attaches.Attach;

/** The uploads of attachments, by their localId: whether each runs, and how far it has come of its total. */
public class UploadVc {
    private static final SparseBooleanArray FLAGS = new SparseBooleanArray();
    private static final SparseIntArray CURRENT = new SparseIntArray();
    private static final SparseIntArray TOTAL = new SparseIntArray();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static SparseBooleanArray getUploadFlags() {
        return FLAGS;
    }

    public static SparseIntArray getCurrentArray() {
        return CURRENT;
    }

    public static SparseIntArray getTotalArray() {
        return TOTAL;
    }

    /** Records the upload's progress; when over (current reaches total) its flag is reset. Returns whether it runs. */
    public static boolean onProgress(Attach attach, int current, int total) {
        new UploadProgressListener(attach).onProgress(current, total);
        boolean running = current < total;
        if (running) FLAGS.put(attach.getLocalId(), true);
        else MAIN.post(new ResetUploadFlagTask(attach.getLocalId()));
        return running;
    }
}
