package com.vk.attachpicker.b;

import android.util.SparseArray;

import java.util.ArrayList;

/** Posts numbered notifications (on the main thread) to the listeners added for that number. */
public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();
    private final SparseArray<ArrayList<NotificationListener>> listeners = new SparseArray<>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public void addListener(int id, NotificationListener listener) {
        // The list for an id is made on its first add. A listener added twice is called twice.
        if (listeners.get(id) == null) listeners.put(id, new ArrayList<NotificationListener>());
        listeners.get(id).add(listener);
    }

    public void removeListener(NotificationListener listener) {
        // Takes the listener out of every id's list. Emptied lists stay in the array.
        for (int i = 0; i < listeners.size(); i++) listeners.valueAt(i).remove(listener);
    }

    @SuppressWarnings("unchecked")
    public void post(int id) {
        if (listeners.get(id) == null) return;
        // Iterates a copy, so listeners may add or remove themselves while being notified. account
        // is always 0 and args null.
        for (NotificationListener listener : new ArrayList<>(listeners.get(id))) listener.onNotification(id, 0, null);
    }
}
