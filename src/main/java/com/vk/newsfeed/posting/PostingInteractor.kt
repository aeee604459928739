/*
 * Wraps the editor's API calls as RxJava observables: authors and posters run their requests
 * synchronously inside fromCallable, so subscription chooses the thread, and publish turns the
 * parameters into a wall.post or wall.edit request. The companion keeps one shared instance until
 * reset, and settingsView lets the presenter read the settings switches.
 */
package com.vk.newsfeed.posting

import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.base.ApiRequest
import com.vk.dto.common.Image
import com.vk.newsfeed.posting.PostingContracts.SettingsViewContract
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject

/** The editor's API calls; one per editor screen, shared by its parts (the settings view is read from here). */
class PostingInteractor {
    var settingsView: SettingsViewContract? = null

    /** The user, then the communities they manage (negative ids). */
    fun authors(): Observable<List<UserProfile>> = Observable.fromCallable {
        val me = ApiRequest<JSONArray>("users.get").param("user_ids", VKAccountManager.getCurrent().uid).execSync()
        // All admin community ids go comma-joined into a single groups.getById call.
        val ids = ApiRequest<JSONObject>("groups.get").param("filter", "admin").execSync().getJSONArray("items").join(",")
        val groups = ApiRequest<JSONArray>("groups.getById").param("group_ids", ids).execSync()
        listOf(UserProfile(me.getJSONObject(0))) + List(groups.length()) {
            // Community ids are negated so a community author has a negative uid; PostingPresenter
            // then sends from_group 1.
            UserProfile().apply { uid = -groups.getJSONObject(it).getInt("id"); fullName = groups.getJSONObject(it).getString("name") }
        }
    }

    fun posters(): Observable<List<Poster>> = Observable.fromCallable {
        val items = ApiRequest<JSONObject>("posters.get").execSync().getJSONArray("items")
        List(items.length()) { i ->
            val p = items.getJSONObject(i)
            Poster(p.getInt("id"), p.getString("name"), Image(p.getJSONArray("images")))
        }
    }

    /** wall.post for a new post (postId 0), else wall.edit of that post. */
    fun publish(postId: Int, params: Map<String, String>): Observable<Any> {
        val request = ApiRequest<Any>(if (postId == 0) "wall.post" else "wall.edit").param("post_id", if (postId == 0) null else "$postId")
        params.forEach { (k, v) -> request.param(k, v) }
        return request.toObservable()
    }

    companion object {
        private var current: PostingInteractor? = null

        /**
         * Created on first call and reused; after reset the next call builds a fresh instance, so
         * settingsView starts null again.
         */
        fun instance() = current ?: PostingInteractor().also { current = it }

        fun reset() {
            current = null
        }
    }
}

class Poster(val id: Int, val name: String, val image: Image)
