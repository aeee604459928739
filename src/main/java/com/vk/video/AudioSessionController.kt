/*
 * Watches audio-related system events for a video player and reports them through Callback.
 * register() attaches a headset-plug receiver and an observer on all system settings, and
 * unregister() detaches them; the registered flag stops a double registration or removal. Each
 * settings change re-reads the music stream volume and passes mute or unmute changes to the
 * optional VideoTracker. requestFocus() and abandonFocus() manage transient audio focus, and the
 * focus listener mutes playback on a focus change, then restores or escalates it 100 ms later on
 * the main looper. The context is held weakly, so steps that need it are skipped once it is
 * collected.
 */
package com.vk.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import com.dalsaza.lite.audio.utils.Utils
import com.dalsaza.lite.media.VideoTracker
import java.lang.ref.WeakReference

class AudioSessionController(context: Context, private val callback: Callback) {
    private val contextRef = WeakReference(context)
    private val settingsObserver: SettingsObserver = SettingsObserver()
    private val headsetReceiver: HeadsetReceiver = HeadsetReceiver()
    private val audioFocusListener: AudioFocusListener = AudioFocusListener(this)

    private var focusState: Int = AudioManager.AUDIOFOCUS_NONE
    private var registered: Boolean = false
    private var muted: Boolean = false

    private var tracker: VideoTracker? = null

    /**
     * True only when STREAM_MUSIC volume is 0; a collected context or a null AudioManager gives
     * false, so it counts as not muted.
     */
    private val isVolumeZero: Boolean
        get() {
            val contextWrapper = contextRef.get()
            if (contextWrapper != null) {
                val manager = Utils.getAudioManager(contextWrapper)
                if (manager != null) {
                    return manager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
                }
            }
            return false
        }

    fun register() {
        try {
            if (!registered) {
                registered = true
                // onReceive drops events within 1000 ms of this time, so a headset-plug broadcast
                // delivered right at registration is not handled as an unplug.
                headsetReceiver.lastEventTime = SystemClock.elapsedRealtime()

                val contextWrapper = contextRef.get()
                if (contextWrapper != null) {
                    val intentFilter = IntentFilter(AudioManager.ACTION_HEADSET_PLUG)
                    contextWrapper.registerReceiver(headsetReceiver, intentFilter)

                    val resolver = contextWrapper.contentResolver
                    // Passing true also observes descendant URIs, so any system setting change,
                    // volume included, runs updateMuteState.
                    resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver)
                }
            }
        } catch (ignored: Exception) {
            // Clearing the flag lets a later register() try again.
            registered = false
        }

    }

    fun setTracker(tracker: VideoTracker?) {
        this.tracker = tracker
    }

    fun unregister() {
        try {
            if (registered) {
                // The flag is cleared before the calls below, so even if they throw, the
                // controller counts as unregistered.
                registered = false

                val contextWrapper = contextRef.get()
                if (contextWrapper != null) {
                    contextWrapper.unregisterReceiver(headsetReceiver)

                    val resolver = contextWrapper.contentResolver
                    resolver.unregisterContentObserver(settingsObserver)
                }
            }
        } catch (ignored: Exception) {
        }

    }

    fun abandonFocus() {
        val contextWrapper = contextRef.get() ?: return

        val manager = Utils.getAudioManager(contextWrapper) ?: return
        manager.abandonAudioFocus(audioFocusListener)
        // Resetting to NONE means the next requestFocus() is not skipped by its GAIN_TRANSIENT
        // check.
        focusState = AudioManager.AUDIOFOCUS_NONE
    }

    fun requestFocus() {
        if (focusState == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) return

        val contextWrapper = contextRef.get() ?: return
        val manager = Utils.getAudioManager(contextWrapper) ?: return
        focusState = manager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        // Once granted, the listener is called directly so the mute-then-restore ramp runs at
        // once; it sets focusState to GAIN_TRANSIENT. A denied request leaves it at NONE (0).
        if (focusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    }

    fun updateMuteState() {
        val zero = isVolumeZero
        // Only changes reach the tracker. For example, volume 5 to 0 turns muted from false to
        // true and calls onMute once, while later setting changes at volume 0 return here.
        if (muted == zero) return

        muted = zero
        tracker?.let {
            if (zero) it.onMute() else it.onUnmute()
        }
    }

    interface Callback {
        fun onHeadsetUnplugged()

        fun setMuted(muted: Boolean)

        fun isPlaying(): Boolean

        fun stop()

        fun setVolume(f: Float)
    }

    /**
     * Callbacks arrive on the main looper, and both onChange overloads do the same thing.
     */
    private inner class SettingsObserver : ContentObserver(Handler(Looper.getMainLooper())) {

        override fun onChange(selfChange: Boolean) {
            updateMuteState()
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            updateMuteState()
        }
    }

    private inner class HeadsetReceiver : BroadcastReceiver() {
        /**
         * Set only by register() and never updated in onReceive, so the 1000 ms window counts from
         * registration.
         */
        var lastEventTime: Long = 0

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                val t = SystemClock.elapsedRealtime()
                if (t - lastEventTime > 1000) {
                    val action = intent.action
                    if (AudioManager.ACTION_HEADSET_PLUG == action) {
                        // State 0 is the unplugged case; -1 is used when the extra is missing, and
                        // it is ignored like the plugged state.
                        val state = intent.getIntExtra("state", -1)
                        if (state == 0) {
                            callback.setMuted(true)
                            callback.onHeadsetUnplugged()
                        }
                    }
                }
            }
        }
    }

    internal inner class AudioFocusListener(owner: AudioSessionController) : AudioManager.OnAudioFocusChangeListener {
        private val owner: AudioSessionController = owner

        private val volumeHandler: Handler = Handler(Looper.getMainLooper())

        override fun onAudioFocusChange(focusChange: Int) {
            // Every code is stored, including the loss codes, so after a loss requestFocus() asks
            // for focus again.
            owner.focusState = focusChange

            val callback = owner.callback
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN -> {
                    // Playback is silenced at once only if playing; VolumeTask is posted either
                    // way and checks isPlaying again before restoring.
                    if (callback.isPlaying()) {
                        callback.setMuted(true)
                        callback.setVolume(0f)
                    }
                    volumeHandler.postDelayed(VolumeTask(callback), 100)
                }
                // A permanent loss stops playback with no delayed task.
                AudioManager.AUDIOFOCUS_LOSS -> callback.stop()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    callback.setMuted(true)
                    // A transient loss mutes now and, after 100 ms, is reported as if the headset
                    // were unplugged.
                    volumeHandler.postDelayed(UnplugTask(this), 100)
                }
            }
        }

        internal inner class VolumeTask(private val callback: AudioSessionController.Callback) : Runnable {
            override fun run() {
                // If playback stopped during the 100 ms delay, it stays muted at volume 0.
                if (callback.isPlaying()) {
                    callback.setMuted(false)
                    callback.setVolume(1f)
                }
            }
        }

        internal inner class UnplugTask(listener: AudioSessionController.AudioFocusListener) : Runnable {
            private val listener: AudioSessionController.AudioFocusListener = listener

            override fun run() {
                listener.owner.callback.onHeadsetUnplugged()
            }
        }
    }
}
