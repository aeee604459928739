package com.dalsaza.lite.media;

import com.dalsaza.lite.data.Analytics;

/** Reports to the app's analytics when the sound of a playing video goes off and on. */
public class VideoTracker {
    private final String videoId;

    public VideoTracker(String videoId) {
        this.videoId = videoId;
    }

    public void onMute() {
        track("mute");
    }

    public void onUnmute() {
        track("unmute");
    }

    /**
     * Each call sends one "video_sound" event, with the video id and "mute" or "unmute" as its
     * action.
     */
    private void track(String action) {
        Analytics.track("video_sound").addParam("video_id", videoId).addParam("action", action).send();
    }
}
