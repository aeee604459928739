/*
 * Each task handles one frame index. It decodes the frame in the background and then, on the main
 * thread, appends it and asks the view's loadFrames to start the next index, so frames arrive
 * strictly in order. All view state is reached by field name through reflection, so a renamed or
 * missing field makes get throw, and that is caught and only logged.
 */
package com.vk.attachpicker.videotrim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.dalsaza.lite.utils.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Grabs frame number params[0] of the strip from the view's video off the main thread, adds it to the strip
 * and goes on with the next until the strip is full. Reads the view's private state by name.
 */
class TimelineFrameLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
    private final VideoTimelineView view;
    private int frameIndex;

    TimelineFrameLoadTask(VideoTimelineView view) {
        this.view = view;
    }

    /**
     * Looks up a declared field of VideoTimelineView by name and reads it from this view. It
     * throws when no such field exists.
     */
    private Object get(String name) throws Exception {
        Field field = VideoTimelineView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        frameIndex = params[0];
        try {
            // All use of the retriever happens while holding the monitor of the view's lock
            // object.
            synchronized (get("lock")) {
                MediaMetadataRetriever retriever = (MediaMetadataRetriever) get("retriever");
                if (retriever == null || isCancelled()) return null;
                // getFrameAtTime takes microseconds, hence the factor 1000. For example, frameTime
                // 500 and index 3 ask for 1,500,000 µs, the sync frame closest to 1.5 s.
                Bitmap frame = retriever.getFrameAtTime((Long) get("frameTime") * frameIndex * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // A missing frame stays null; otherwise the frame is scaled to frameWidth by
                // frameSize with filtering.
                return frame == null ? null : Bitmap.createScaledBitmap(frame, (Integer) get("frameWidth"), (Integer) get("frameSize"), true);
            }
        } catch (Exception e) {
            L.d(e, "timeline");
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap is added too, so a list position still matches its frame index.
        try {
            ((ArrayList<Bitmap>) get("frames")).add(bitmap);
            view.invalidate();
            // The chain stops once the next index reaches frameCount; with 10 frames, index 9
            // starts no further task.
            if (frameIndex + 1 < (Integer) get("frameCount")) {
                Method next = VideoTimelineView.class.getDeclaredMethod("loadFrames", int.class);
                next.setAccessible(true);
                next.invoke(view, frameIndex + 1);
            }
        } catch (Exception e) {
            L.d(e, "timeline");
        }
    }
}
