/*
 * Turns a profile's json into list rows. Subclasses supply the rows, the sections provider and the
 * layout for overview rows, and the helpers here make the creators for each row. build walks the
 * rows in order, drops a row whose providers yield nothing, wraps the others in optional top and
 * bottom spacers, appends the sections and lets processItems change the list in place before
 * returning it. Most creators map one json field to an OverviewInfoItem and yield null for empty
 * text, so that row is skipped.
 */
package com.vk.profile.adapter.factory.info_items

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.dalsaza.lite.utils.LinkUtils
import com.vk.api.base.ThrowableExt
import com.vk.newsfeed.items.posting.item.PostingItemPresenter
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.factory.BaseItemsFactory
import com.vk.profile.adapter.items.OverviewInfoItem
import com.vk.profile.adapter.items.community.CommunityOnlineStatusItem
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.BaseProfileFragment
import io.reactivex.functions.Consumer
import java.text.DateFormat
import java.util.Date

/** A profile's rows, made from the fields of its json: mostly overview rows of layoutId (none for an empty field). */
abstract class BaseInfoItemsFactory<T : ExtendedUserProfile>(val context: Context, presenter: CommunityPresenter, val postingItemPresenter: PostingItemPresenter) :
    BaseItemsFactory<T>() {
    abstract val layoutId: Int
    abstract val sectionsFactory: ItemsProvider<T>

    /** The list: the rows' items with their spacing, then the sections. */
    fun build(profile: T): List<BaseInfoItem> {
        val items = ArrayList<BaseInfoItem>()
        for (row in buildRows(profile)) {
            @Suppress("UNCHECKED_CAST")
            val rowItems = row.providers.flatMap { (it as ItemsProvider<T>).createItems(profile).orEmpty() }
            // An empty row gets no spacers either, so missing fields leave no gaps.
            if (rowItems.isEmpty()) continue
            if (row.top > 0) items.add(space(row.top))
            items.addAll(rowItems)
            if (row.bottom > 0) items.add(space(row.bottom))
        }
        items.addAll(sectionsFactory.createItems(profile).orEmpty())
        processItems(items)
        return items
    }

    /**
     * Spacer rows have view type -2 and a full-width view exactly px tall.
     */
    private fun space(px: Int) = object : BaseInfoItem() {
        override fun getViewType() = -2
        override fun createView(parent: ViewGroup) = View(context).apply { layoutParams = RecyclerView.LayoutParams(-1, px) }
    }

    /**
     * Returns null for null or empty text, so creators built on it skip absent fields; icon and
     * colour are 0, meaning none.
     */
    private fun row(text: String?, click: View.OnClickListener? = null, type: Int = -3) =
        if (text.isNullOrEmpty()) null else OverviewInfoItem(OverviewInfoItem.DrawableIcon(0), text, 0, click, layoutId, type)

    private fun itemCreator(creator: (T) -> BaseInfoItem?) = creator

    /**
     * optString gives an empty string for a missing key, which row turns into no item.
     */
    private fun field(key: String) = itemCreator { row(it.json.optString(key)) }

    private fun text(id: Int, vararg args: Any) = context.getString(id, *args)

    /**
     * Json dates are in seconds, and Date takes milliseconds: 86400 becomes 86400000, one day
     * after the epoch.
     */
    private fun date(seconds: Long) = DateFormat.getDateInstance(DateFormat.LONG).format(Date(seconds * 1000))

    private fun open(url: String) = View.OnClickListener { LinkUtils.openLink(it.context, url, null) }

    /** A row for each entry of a json list ({name, desc}); one with a url opens it, one with an id opens that community. */
    private fun list(key: String) = LazyItemsProvider<T>(this) { profile ->
        profile.json.optJSONArray(key)?.let { a ->
            (0 until a.length()).map { a.getJSONObject(it) }.mapNotNull { o ->
                val id = o.optInt("id")
                // Name and description are joined with a middle dot and empty parts are skipped,
                // so an entry with only a name shows just the name and one with neither gives no
                // row. A url takes precedence over an id, and the id is negated because the
                // profile screen addresses communities by negative ids.
                row(listOf(o.optString("name"), o.optString("desc")).filter { it.isNotEmpty() }.joinToString(" · "),
                    if (o.has("url")) open(o.getString("url")) else if (id > 0) View.OnClickListener { BaseProfileFragment.Builder(-id).open(it.context) } else null)
            }
        }
    }

    /**
     * Only the provider's createItems function is passed on, so callers get a function from
     * profile to list rather than a provider.
     */
    fun communityApplications(presenter: CommunityPresenter) = list("apps")::createItems
    fun matchesSource() = list("matches")
    fun linksSource() = list("links")
    fun communitiesSource() = list("groups")
    fun peopleSource() = list("contacts")
    fun status(context: Context, presenter: CommunityPresenter) = itemCreator { row(it.status) }
    fun place(presenter: CommunityPresenter, context: Context) = field("place")
    fun about(presenter: CommunityPresenter) = field("description")
    fun phone(factory: BaseInfoItemsFactory<T>, context: Context) = field("phone")
    /**
     * An empty site gives no row, so a click is never attached to an empty url.
     */
    fun website(context: Context) = itemCreator { it.json.optString("site").let { s -> row(s, open(s)) } }
    fun deactivatedMessage(context: Context) = itemCreator { row(text(R.string.profile_deactivated)) }

    fun invitedBy(presenter: CommunityPresenter) = itemCreator { it.json.optJSONObject("invited_by")?.let { u -> row(text(R.string.profile_invited_by, u.optString("name"))) } }

    /**
     * A missing or zero start date gives no row.
     */
    fun time(context: Context) = itemCreator { it.json.optLong("start_date").takeIf { s -> s > 0 }?.let { s -> row(text(R.string.profile_starts, date(s))) } }

    /**
     * A missing or zero count gives no row; n both picks the plural form and is formatted into it.
     */
    fun members(presenter: CommunityPresenter) = itemCreator { it.json.optInt("members_count").takeIf { n -> n > 0 }?.let { n -> row(context.resources.getQuantityString(R.plurals.profile_members, n, n)) } }

    /** The viewer's ban notice, with its reason. */
    fun banMessage(context: Context) = itemCreator { row(text(R.string.profile_banned) + it.json.optJSONObject("ban_info")?.optString("comment")?.let { c -> "\n" + c }.orEmpty()) }

    /** A ban with an end date: a notice row (view type -30) of when it ends. */
    fun temporaryBan(context: Context) = itemCreator { it.json.optJSONObject("ban_info")?.optLong("end_date")?.takeIf { s -> s > 0 }?.let { s -> row(text(R.string.profile_banned_until, date(s)), null, -30) } }

    fun detailsInfo(factory: CommunityHeaderItemsFactory, context: Context, presenter: CommunityPresenter) = itemCreator { row(factory.details.info(it)) }

    fun onlineStatus(presenter: CommunityPresenter) = itemCreator { it.json.optString("online_status").takeIf { s -> s.isNotEmpty() }?.let(::CommunityOnlineStatusItem) }

    /**
     * The text always contains the newline, so any widget object gives a row, even one whose title
     * and text are empty.
     */
    val widget = itemCreator { it.json.optJSONObject("widget")?.let { w -> row(w.optString("title") + "\n" + w.optString("text")) } }

    val errorHandler = Consumer<Throwable> { ThrowableExt.showToast(it) }

    fun artistInfoClick(profile: T) = open(profile.json.optString("music_artist"))

    /** The row that starts a post, showing the posting presenter's hint as it is when the row shows. */
    fun postItemFactory(profile: T): BaseInfoItem = object : BaseInfoItem() {
        override fun getViewType() = -5
        // View type -5; the view is built from an overview row made from the hint at that moment.
        override fun createView(parent: ViewGroup) = row(postingItemPresenter.hint)!!.createView(parent)
    }
}
