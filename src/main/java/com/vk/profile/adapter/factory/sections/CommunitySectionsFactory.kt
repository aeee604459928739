/*
 * Supplies the sections of a community: nothing when the json has no topics key, otherwise one
 * board row that shows the topic count and whose tap opens the board topics for the presenter's
 * gid. A null result makes build add no sections.
 */
package com.vk.profile.adapter.factory.sections

import android.content.Context
import android.view.View
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.fragments.board.BoardTopicsFragment
import com.vk.profile.adapter.factory.BaseItemsFactory
import com.vk.profile.adapter.items.OverviewInfoItem
import com.vk.profile.presenter.CommunityPresenter

/** The sections the viewer may open: the board, with its topic count. */
class CommunitySectionsFactory(private val context: Context, private val presenter: CommunityPresenter) :
    BaseItemsFactory.ItemsProvider<ExtendedCommunityProfile> {
    override fun createItems(profile: ExtendedCommunityProfile) = if (!profile.json.has("topics")) null else listOf(
        OverviewInfoItem(OverviewInfoItem.DrawableIcon(0), context.getString(R.string.profile_board, profile.json.optInt("topics")), 0,
            View.OnClickListener { BoardTopicsFragment.BoardTopicsNavigator(presenter.gid).open(it.context) }, R.layout.profile_info_row)
    )
}
