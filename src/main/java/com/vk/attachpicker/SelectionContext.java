package com.vk.attachpicker;

import android.content.Intent;

import com.vk.attachpicker.analytics.PhotoAttachesAnalytics;
import com.vk.attachpicker.b.NotificationCenter;
import com.vk.core.util.TimeoutLock;
import com.vk.mediastore.system.MediaStoreEntry;

import java.util.ArrayList;

/** The picker's selected entries, in the order picked. Each change posts notification 1. */
public class SelectionContext {
    /** The picked entries (ArrayList of MediaStoreEntry). */
    public static final String RESULT = "result_entries";
    /** Taps on the selection controls of every screen within 500 ms of the last one are dropped. */
    public static final TimeoutLock clickLock = new TimeoutLock(500);
    /**
     * Kept in the order picked, so the result lists entries in that order.
     */
    private final ArrayList<MediaStoreEntry> selected = new ArrayList<>();

    public int getCount() {
        return selected.size();
    }

    public boolean isSelected(MediaStoreEntry entry) {
        return selected.contains(entry);
    }

    /**
     * Removes the entry if it is selected, else appends it at the end. Notification 1 is posted
     * either way, and the entry's new state is returned.
     */
    public boolean toggle(MediaStoreEntry entry) {
        if (!selected.remove(entry)) selected.add(entry);
        NotificationCenter.getInstance().post(1);
        return isSelected(entry);
    }

    /** Selects the entry shown at that position of the gallery. */
    public void select(int position, MediaStoreEntry entry) {
        // An entry that is already selected is left alone, with no analytics and no notification.
        if (isSelected(entry)) return;
        PhotoAttachesAnalytics.instance.trackSelect(position, true, entry.id);
        toggle(entry);
    }

    public Intent getResultIntent() {
        // The extra holds a copy, so later changes to the selection don't reach the intent.
        return new Intent().putExtra(RESULT, new ArrayList<>(selected));
    }

    public static Intent createResultIntent(MediaStoreEntry entry) {
        ArrayList<MediaStoreEntry> list = new ArrayList<>();
        list.add(entry);
        return new Intent().putExtra(RESULT, list);
    }
}
