/*
 * Fetches a user or a community for the fragment depending on the sign of gid, and hands the
 * result to the fragment's showUser or show. Errors go through SimpleCallback with the fragment;
 * for a community the toolbar is also shown again, because the fragment hides it while loading.
 * join sends the join request and reloads on success, so the screen shows the new state.
 */
package com.vk.profile.presenter

import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.SimpleCallback
import com.vk.api.base.ApiRequest
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.api.users.UsersGet
import com.vk.profile.ui.BaseProfileFragment
import org.json.JSONArray

/** Loads community gid for its screen (a negative gid: the user -gid); joins it (asks to, when closed) and loads it again. */
class CommunityPresenter(private val fragment: BaseProfileFragment, val gid: Int) {
    fun load() {
        if (gid < 0) {
            UsersGet(intArrayOf(-gid), emptyArray()).setCallback(object : SimpleCallback<List<UserProfile>>(fragment) {
                override fun onSuccess(result: List<UserProfile>) = fragment.showUser(result[0])
            }).exec()
            return
        }
        ApiRequest<JSONArray>("groups.getById").param("group_id", gid).setCallback(object : SimpleCallback<JSONArray>(fragment) {
            // Only the first community in the returned array is shown.
            override fun onSuccess(result: JSONArray) = fragment.show(ExtendedCommunityProfile(result.getJSONObject(0)))

            override fun onError(error: VKApiExecutionException) {
                super.onError(error)
                fragment.parallax?.showToolbar()
            }
        }).exec()
    }

    fun join() {
        ApiRequest<Any>("groups.join").param("group_id", gid).setCallback(object : SimpleCallback<Any>(fragment) {
            override fun onSuccess(result: Any) = load()
        }).exec()
    }
}
