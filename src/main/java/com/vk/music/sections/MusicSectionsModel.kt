/*
 * Holds the sections of one artist fetched through audio.getArtistSections and tells registered
 * listeners about loading, refreshing and failure. load runs the request on the io scheduler and
 * delivers results on the main thread, so listeners are called there. Playback is only forwarded
 * to the shared PlayerModel. sections stays null until the first success, which is how a first
 * failure is told apart from a failed refresh.
 */
package com.vk.music.sections

import com.vk.api.base.ApiRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Section
import com.vk.music.model.PlayerModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray

/** The sections of an artist's page, loaded from the API (audio.getArtistSections), played by the player. */
class MusicSectionsModel(private val artistId: String, private val playerModel: PlayerModel) {
    interface Listener {
        fun onModelLoaded(model: MusicSectionsModel)
        fun onModelError(model: MusicSectionsModel, error: VKApiExecutionException)
        fun onModelRefreshing(model: MusicSectionsModel)
        fun onModelLoadFailed(model: MusicSectionsModel, error: VKApiExecutionException)
    }

    private val listeners = ArrayList<Listener>()
    private var sections: List<Section>? = null

    fun getSections() = sections

    fun getPlayerModel() = playerModel

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun play(section: Section, track: MusicTrack?, shuffle: Boolean) = playerModel.play(section, track, shuffle)

    /**
     * Loads the sections, or reloads them (onModelRefreshing first). A failure is onModelLoadFailed while none
     * are loaded, else onModelError (the loaded ones stay).
     */
    fun load() {
        // Refreshing is announced only when sections are already held; a first load announces
        // nothing before its result.
        if (sections != null) listeners.toList().forEach { it.onModelRefreshing(this) }
        ApiRequest<JSONArray>("audio.getArtistSections").param("artist_id", artistId).toObservable()
            .map { a -> List(a.length()) { Section(a.getJSONObject(it)) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A successful reload replaces the whole list.
                sections = it
                // Listeners are copied before the loop, so one can remove itself inside its
                // callback.
                listeners.toList().forEach { l -> l.onModelLoaded(this) }
            }, {
                // Errors that aren't API errors are wrapped with code -1 and their text, so
                // listeners always receive a VKApiExecutionException.
                val e = it as? VKApiExecutionException ?: VKApiExecutionException(-1, it.toString())
                if (sections == null) listeners.toList().forEach { l -> l.onModelLoadFailed(this, e) }
                else listeners.toList().forEach { l -> l.onModelError(this, e) }
            })
    }
}
