package com.vk.music.model

import android.media.MediaPlayer
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Section

/** The music player: the section playing, its queue and track, played with the framework's MediaPlayer. */
class PlayerModel {
    interface Listener {
        fun onPlayerReady(model: PlayerModel)
        fun onPlayerUpdate(model: PlayerModel)
        fun onPlayerSectionChanged(model: PlayerModel)

        open class Adapter : Listener {
            override fun onPlayerReady(model: PlayerModel) {}
            override fun onPlayerUpdate(model: PlayerModel) {}
            override fun onPlayerSectionChanged(model: PlayerModel) {}
        }
    }

    /**
     * Listeners are always called on a copy of this list, so one may add or remove itself while
     * being called.
     */
    private val listeners = ArrayList<Listener>()
    private var player: MediaPlayer? = null
    private var queue = emptyList<MusicTrack>()
    var section: Section? = null
        private set
    var track: MusicTrack? = null
        private set
    /**
     * False while a new track is still being prepared.
     */
    val isPlaying get() = player?.isPlaying == true

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** Plays the section's tracks (shuffled if asked) from that track, or from the first. */
    fun play(section: Section, track: MusicTrack?, shuffle: Boolean) {
        queue = if (shuffle) section.tracks.shuffled() else section.tracks
        // Identity check: only a different Section object counts as a change, not an equal one,
        // and only then are listeners told.
        if (this.section !== section) {
            this.section = section
            listeners.toList().forEach { it.onPlayerSectionChanged(this) }
        }
        // An empty section with no track given plays nothing, but the queue and section are still
        // replaced.
        start(track ?: queue.firstOrNull() ?: return)
    }

    /** Starts a track; when it ends, the next one of the queue. */
    private fun start(next: MusicTrack) {
        // The previous player is released first, so the old track stops before the new one is
        // prepared.
        player?.release()
        track = next
        player = MediaPlayer().apply {
            setOnPreparedListener {
                it.start()
                listeners.toList().forEach { l -> l.onPlayerReady(this@PlayerModel) }
            }
            // The next track is found by its place in the queue. After the last track playback
            // stops and listeners get one more update. A track listed twice goes on after its
            // first place: with queue a, b, a, the second a is followed by b.
            setOnCompletionListener { queue.getOrNull(queue.indexOf(next) + 1)?.let(::start) ?: update() }
            setDataSource(next.url)
            prepareAsync()
        }
        // Listeners hear of the new track at once, before it is prepared; onPlayerReady follows
        // when it starts.
        update()
    }

    private fun update() = listeners.toList().forEach { it.onPlayerUpdate(this) }
}
