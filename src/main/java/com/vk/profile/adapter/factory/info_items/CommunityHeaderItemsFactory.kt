/*
 * Builds the ordered rows of items shown at the top of a community profile from an
 * ExtendedCommunityProfile. Each ItemsSource or LazyItemsProvider maps the profile to zero or more
 * BaseInfoItem objects. buildRows chooses one of five row layouts by checking deactivation, ban,
 * messaging permission and invitation, in that order, and otherwise falls back to the full layout.
 * The layouts reuse the same source instances, and headerSource appears in every one. processItems
 * then walks the produced list and restyles an online status item that directly precedes a type
 * -30 item.
 */
package com.vk.profile.adapter.factory.info_items

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.newsfeed.items.posting.item.PostingItemPresenter
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.factory.BaseItemsFactory
import com.vk.profile.adapter.factory.details.CommunityDetailsItemsFactory
import com.vk.profile.adapter.factory.sections.CommunitySectionsFactory
import com.vk.profile.adapter.items.CommunityHeaderItem
import com.vk.profile.adapter.items.OverviewInfoItem
import com.vk.profile.adapter.items.TabletInfoItemsListItem
import com.vk.profile.adapter.items.community.CommunityOnlineStatusItem
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.header.BaseHeaderView
import com.vk.profile.utils.CommunityExt
import com.vk.profile.utils.ProfileExt
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.auth.VKAccountManager
import io.reactivex.functions.Consumer
import java.util.LinkedList

/**
 * Open so subclasses can override the row layouts; the click listener and nullable header callback
 * are passed to every CommunityHeaderItem it creates.
 */
open class CommunityHeaderItemsFactory(
    context: Context,
    presenter: CommunityPresenter,
    postingItemPresenter: PostingItemPresenter,
    private val buttonsClickListener: View.OnClickListener,
    private val headerCallback: ((BaseHeaderView) -> Unit)?
) : BaseInfoItemsFactory<ExtendedCommunityProfile>(context, presenter, postingItemPresenter) {

    /**
     * Held in a field so that the sectionsFactory getter returns the same instance on every
     * access.
     */
    private val sections = CommunitySectionsFactory(context, presenter)

    val details = CommunityDetailsItemsFactory(context)

    // Layout resource used for overview info items
    override val layoutId = R.layout.profile_info_row

    /**
     * Built lazily from the community's applications, so the applications row fills in only when
     * the provider produces its items.
     */
    private val applicationsProvider =
        LazyItemsProvider(this, communityApplications(presenter))

    private val headerSource = ItemsSource({
        // The callback is forwarded even when null, so a header created without one simply has no
        // callback.
        CommunityHeaderItem(it, presenter, buttonsClickListener).apply {
            setHeaderCallback(headerCallback)
        }
    })

    private val invitedBySource = ItemsSource(invitedBy(presenter))

    private val statusSource = ItemsSource(status(context, presenter))

    private val timeSource = ItemsSource(time(context))

    private val placeSource = ItemsSource(place(presenter, context))

    private val membersSource = ItemsSource(members(presenter))

    private val aboutSource = ItemsSource(about(presenter))

    private val websiteSource = ItemsSource(website(context))

    private val phoneSource = ItemsSource(phone(this, context))

    private val artistInfoSource = ItemsSource {
        val artist = it.musicArtist
        // TextUtils.isEmpty treats both null and "" as empty, so a community without an artist
        // gets no artist row at all.
        if (!TextUtils.isEmpty(artist)) {
            OverviewInfoItem(
                OverviewInfoItem.DrawableIcon(R.drawable.ic_music_artist),
                context.getString(R.string.music_artist_card),
                VKThemeHelper.resolveAttr(R.attr.colorAccent),
                artistInfoClick(it),
                layoutId
            )
        } else {
            null
        }
    }

    private val widgetSource = ItemsSource(widget)

    private val banMessageSource = ItemsSource(banMessage(context))

    private val deactivatedSource = ItemsSource(deactivatedMessage(context))

    override val sectionsFactory: CommunitySectionsFactory
        get() = sections

    private val postingSource = ItemsSource {
        // Posting is considered only when the viewer may post and the profile's own uid differs
        // from the current account's uid.
        var postingVisible = it.canPost && it.userProfile.uid != VKAccountManager.getCurrent().getUid()
        if (postingVisible) {
            // Even with canPost, the posting item appears only for adminLevel 2 or above or when
            // postponed posts exist.
            postingVisible = it.adminLevel >= 2 || it.postponedCount > 0
        }
        // Example: canPost true, adminLevel 1 and postponedCount 0 leave postingVisible false.
        // canPost is still true, so the suggest branch is skipped too and no posting item appears.
        if (postingVisible) {
            postItemFactory(it)
        } else if (VKAccountManager.getCurrent().getUid() > 0 && it.canSuggestPost && !it.canPost) {
            postItemFactory(it).apply {
                // This changes the hint on the shared postingItemPresenter, which every later
                // postItemFactory item also uses.
                postingItemPresenter.setHintText(context.getString(R.string.profile_suggest_post))
            }
        } else {
            null
        }
    }

    private val temporaryBanSource = ItemsSource(temporaryBan(context))

    private val detailsInfoSource = ItemsSource(detailsInfo(this, context, presenter))

    private val onlineStatusSource = ItemsSource(onlineStatus(presenter))

    private val infoItemsProvider = LazyItemsProvider(this, {
        // The fields go in a fixed order: status, members, time, about, place, website, phone. A
        // source that returns null adds nothing.
        val infoItems = LinkedList<BaseInfoItem>()
        infoItems.addAll(statusSource.createItems(it) ?: emptyList())
        infoItems.addAll(membersSource.createItems(it) ?: emptyList())
        infoItems.addAll(timeSource.createItems(it) ?: emptyList())
        infoItems.addAll(aboutSource.createItems(it) ?: emptyList())
        infoItems.addAll(placeSource.createItems(it) ?: emptyList())
        infoItems.addAll(websiteSource.createItems(it) ?: emptyList())
        infoItems.addAll(phoneSource.createItems(it) ?: emptyList())
        // On tablets all collected fields are wrapped into one TabletInfoItemsListItem, even when
        // the list is empty.
        if (Screen.isTablet(context)) {
            listOf(TabletInfoItemsListItem(infoItems))
        } else {
            infoItems
        }
    })

    private val errorConsumer: Consumer<Throwable> = errorHandler

    private fun buildDefaultRows(profile: ExtendedCommunityProfile): Array<BaseItemsFactory.ItemRow> {
        val headerRow = ItemRow(
            headerSource,
            onlineStatusSource,
            temporaryBanSource,
            invitedBySource,
            infoItemsProvider,
            detailsInfoSource
        )
        // Screen.dp converts density-independent units to pixels, so the spacing looks the same on
        // every screen density.
        headerRow.setBottomSpacing(Screen.dp(8))
        val matchesRow = ItemRow(matchesSource())
        val linksRow = ItemRow(linksSource(), artistInfoSource).apply {
            setTopSpacing(Screen.dp(4))
            setBottomSpacing(Screen.dp(4))
        }
        val applicationsRow = ItemRow(applicationsProvider).apply {
            setTopSpacing(Screen.dp(4))
            setBottomSpacing(Screen.dp(4))
        }
        val communitiesRow = ItemRow(communitiesSource()).apply {
            // The bottom gap is added for displayMode 2, or for displayMode 3 when displayItems is
            // null or empty. Any other mode leaves this row's spacing unset.
            if (profile.displayMode == 2) {
                setBottomSpacing(Screen.dp(8))
            }
            if (profile.displayMode == 3 && (profile.displayItems == null || profile.displayItems?.isEmpty() == true)) {
                setBottomSpacing(Screen.dp(8))
            }
        }

        val peopleRow = ItemRow(peopleSource()).apply {
            if (profile.displayMode == 2) {
                setBottomSpacing(Screen.dp(8))
            }
            if (profile.displayMode == 3 && (profile.displayItems == null || profile.displayItems?.isEmpty() == true)) {
                setBottomSpacing(Screen.dp(8))
            }
        }
        // Row order here sets the on-screen order, with widget and posting always last.
        return arrayOf(
            headerRow,
            matchesRow,
            linksRow,
            applicationsRow,
            communitiesRow,
            peopleRow,
            ItemRow(widgetSource),
            ItemRow(postingSource)
        )
    }

    private fun deactivatedRows(): Array<ItemRow> {
        return arrayOf(
            ItemRow(
                headerSource,
                deactivatedSource
            )
        )
    }

    private fun banRows(): Array<ItemRow> {
        return arrayOf(
            ItemRow(
                headerSource,
                banMessageSource
            )
        )
    }

    /**
     * Used when the community can be messaged; it drops the time, place, website and phone fields
     * and the online status of the full layout.
     */
    private fun communityRows(): Array<ItemRow> {
        val infoRow = ItemRow(
            headerSource,
            invitedBySource,
            statusSource,
            membersSource,
            aboutSource,
            detailsInfoSource
        )
        infoRow.setBottomSpacing(Screen.dp(8))
        return arrayOf(infoRow)
    }

    private fun invitedByRows(): Array<ItemRow> {
        // Only the header and the inviter item are shown while an invitation is pending.
        val headerRow = ItemRow(
            headerSource,
            invitedBySource
        )
        headerRow.setBottomSpacing(Screen.dp(8))
        return arrayOf(headerRow)
    }

    /**
     * The checks run top to bottom and the first match wins. A profile that is both deactivated
     * and banned gets deactivatedRows, and a banned one never reaches the messaging check.
     */
    override fun buildRows(profile: ExtendedCommunityProfile): Array<BaseItemsFactory.ItemRow> = when {
            profile.isDeactivated() -> {
                deactivatedRows()
            }
            CommunityExt.isBanned(profile) -> {
                banRows()
            }
            ProfileExt.canMessage(profile) -> {
                communityRows()
            }
            CommunityExt.hasInvitation(profile) -> {
                invitedByRows()
            }
            else -> {
                buildDefaultRows(profile)
            }
        }

    // An online status item (type -37) directly followed by an item of type -30 loses its divider and bottom spacing
    override fun processItems(list: List<BaseInfoItem>) {
        val size = list.size
        for (i in 0 until size) {
            val item = list[i]
            // Checking i + 1 < size first keeps the lookahead from reading past the last item.
            if (item.getViewType() == -37 && i + 1 < size
                && list[i + 1].getViewType() == -30
            ) {
                val statusItem = item as CommunityOnlineStatusItem
                // The divider and spacing are removed on the status item itself, so the -30 item
                // that follows sits directly against it.
                statusItem.setDividerVisible(false)
                statusItem.setBottomSpacing(0)
            }
        }
    }
}
