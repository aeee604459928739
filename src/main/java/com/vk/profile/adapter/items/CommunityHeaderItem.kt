/*
 * Makes the profile header view with view type -1, choosing the description variant when the json
 * has an activity key. The callback is read only when the view is created, so it must be set
 * before then; it receives each header made, and both variants get the same click listener.
 */
package com.vk.profile.adapter.items

import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.header.BaseHeaderView
import com.vk.profile.ui.header.CommunityHeaderView

/** The header, handed to the callback when made; a community with an activity line gets the description header. */
class CommunityHeaderItem(private val profile: ExtendedCommunityProfile, presenter: CommunityPresenter, private val listener: View.OnClickListener) :
    BaseInfoItem() {
    private var callback: ((BaseHeaderView) -> Unit)? = null

    fun setHeaderCallback(callback: ((BaseHeaderView) -> Unit)?) {
        this.callback = callback
    }

    override fun getViewType() = -1

    override fun createView(parent: ViewGroup): View {
        val header = if (profile.json.has("activity")) CommunityHeaderView.DescriptionHeader(parent.context, profile, listener)
        else CommunityHeaderView(parent.context, profile, listener)
        callback?.invoke(header)
        return header
    }
}
