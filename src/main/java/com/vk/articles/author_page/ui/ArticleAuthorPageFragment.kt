/*
 * Shows an article author's page: a collapsing header with the author's avatar, name, badge and
 * subscribe button above a paginated list of the author's articles. onCreate reads an owner id or
 * a domain from the arguments, creates the presenter and starts loading. onCreateView then builds
 * the views, the adapter and a web-cache preloader. The presenter calls back through the View
 * contract to bind the author, set items and change subscription state, and the inner
 * UiStateCallbacks decides what the empty and error states show. Sort changes go to both the
 * preloader and the presenter, so preloading follows the same order as the list.
 */
package com.vk.articles.author_page.ui

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.base.ThrowableExt
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.articles.author_page.ArticleAuthorPageContract
import com.vk.articles.author_page.ArticleAuthorPageSortHelper
import com.vk.articles.author_page.ArticleAuthorPageSortType
import com.vk.articles.author_page.adapter.ArticleAuthorPageAdapter
import com.vk.articles.author_page.items.ArticleAuthorPageItem
import com.vk.articles.author_page.items.ArticleAuthorPageSortItem
import com.vk.articles.author_page.presenter.ArticleAuthorPagePresenter
import com.vk.articles.preload.WebCacheRecyclerViewHelper
import com.vk.bridges.AuthBridge
import com.vk.common.data.RecyclerItem
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.extensions.applyAction
import com.vk.core.extensions.clearCompoundDrawables
import com.vk.core.extensions.setDrawableEnd
import com.vk.core.extensions.setTextColorRes
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.util.DrawableUtils
import com.vk.core.util.Screen
import com.vk.core.util.StringUtils
import com.vk.core.util.ToastUtils
import com.vk.dto.articles.Article
import com.vk.dto.articles.ArticleAuthor
import com.vk.extensions.gone
import com.vk.extensions.invisible
import com.vk.extensions.updatePadding
import com.vk.extensions.visible
import com.vk.imageloader.view.VKImageView
import com.vk.lists.AbstractErrorView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.DefaultErrorView
import com.vk.lists.PaginationHelper
import com.vk.lists.PaginationHelperExt
import com.vk.mvp.BaseContract
import com.vk.mvp.BaseScreenContract
import com.vk.navigation.ui.FragmentWhiteStatusBar
import com.vk.profile.ui.BaseProfileFragment
import com.dalsaza.lite.R
import com.dalsaza.lite.VKAlertDialog
import com.dalsaza.lite.utils.L

/**
 * Implements the View side of the author-page contract. All view fields are nullable because they
 * exist only between onCreateView and onDestroyView, so presenter callbacks use safe calls on
 * them.
 */
class ArticleAuthorPageFragment : BaseMvpFragment<ArticleAuthorPageContract.Presenter>(),
        ArticleAuthorPageContract.View,
        FragmentWhiteStatusBar {

    private var appBarLayout: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private var toolbarTitleView: TextView? = null
    private var overlayView: View? = null
    private var headerBackground: View? = null
    private var avatarView: VKImageView? = null
    private var nameView: TextView? = null
    private var subtitleView: TextView? = null
    private var subscribeButton: TextView? = null
    private var menuItem: MenuItem? = null
    private var paginatedView: ArticleAuthorPageRecyclerPaginatedView? = null
    private var footerView: TextView? = null

    /**
     * Set in onCreate. It stays null if onCreate finishes early because the arguments name no
     * author, and then every presenter call below is skipped.
     */
    private var presenter: ArticleAuthorPageContract.Presenter? = null

    private lateinit var adapter: ArticleAuthorPageAdapter
    private lateinit var webCacheHelper: WebCacheRecyclerViewHelper

    /**
     * Zero means no owner id was passed; a non-zero value takes precedence over domain when
     * loading.
     */
    private var ownerId: Int = 0
    private var domain: String? = null

    override fun setPresenter(presenter: ArticleAuthorPageContract.Presenter?) {
        this.presenter = presenter
    }

    override fun updateArticle(article: Article) {
        // Replaces the first list item whose article equals the given one with a copy holding the
        // new article, then redraws only that row. The return inside the inline forEachIndexed
        // leaves updateArticle itself, so a second matching item is left untouched.
        val items = adapter.list
        items.forEachIndexed { index, item ->
            val articleItem = item as? ArticleAuthorPageItem
            val itemArticle = articleItem?.article
            if (itemArticle == article) {
                items[index] = (item as ArticleAuthorPageItem).copy(article)
                adapter.notifyItemChanged(index)
                return
            }
        }
    }

    override fun bindAuthor(author: ArticleAuthor, updateSubscribe: Boolean) {
        toolbarTitleView?.text = author.name
        nameView?.text = author.name
        avatarView?.load(author.photo)
        // A closed author with a positive id gets the follower wording; every other author gets
        // the subscriber wording, with a matching text for a count of zero.
        subtitleView?.text = StringUtils.formatQuantity(
                author.followersCount,
                if (author.id > 0 && author.isClosed) R.plurals.art_followers else R.plurals.art_subscribers,
                if (author.id > 0 && author.isClosed) R.string.art_no_followers else R.string.art_no_subscribers)
        val verifyInfo = author.owner.verifyInfo
        verifyInfo?.isVerified
        val isOfficial = verifyInfo?.isOfficial ?: false
        val isFeatured = verifyInfo?.isFeatured ?: false
        // Badge drawable and tint color shown after the author's name
        val iconAndColor = when {
            isFeatured -> Pair(R.drawable.art_featured, R.color.art_badge)
            isOfficial -> Pair(R.drawable.art_official, R.color.art_badge)
            verifyInfo?.isVerified == true -> Pair(R.drawable.art_verified, R.color.art_verified)
            else -> Pair(0, 0)
        }
        // A first value of 0 comes from the else branch and means no badge, so any end drawable
        // left by an earlier bind is cleared. Featured wins over official, and official wins over
        // verified.
        nameView?.setDrawableEnd(if (iconAndColor.first != 0) DrawableUtils.getTintedDrawable(context!!, iconAndColor.first, iconAndColor.second) else null)

        // The subscribe button appears only when the viewer may subscribe. Otherwise it is set to
        // invisible rather than gone, so it keeps its space in the layout.
        if (updateSubscribe) {
            subscribeButton?.visible()
            updateSubscribeState(author.isClosed, author.isSubscribed, author.isRequestSent)
        } else {
            subscribeButton?.invisible()
        }

        // Undoes what showErrorState and the access-denied error branch turn off: swipe refresh
        // and the menu come back and the lock footer is hidden.
        paginatedView?.setSwipeRefreshEnabled(true)
        menuItem?.isVisible = true
        footerView?.gone()
    }

    override fun showError(e: Throwable?) {
        // A null error falls back to the generic error toast.
        if (e != null) {
            ThrowableExt.showToast(e)
        } else ToastUtils.showToast(R.string.art_error)
    }

    override fun setItems(list: List<RecyclerItem>) {
        adapter.setItems(list)
    }

    /**
     * bindAuthor passes isClosed, isSubscribed and isRequestSent into hasSub, isSubbed and
     * isSubLoading. The first branch runs when hasSub is false or isSubbed is true. For example,
     * an open author who is not subscribed gets the white Subscribe style, with 16dp right padding
     * and no drawable. A subscribed author gets the chevron style with 13dp padding, leaving room
     * for the chevron.
     */
    override fun updateSubscribeState(hasSub: Boolean, isSubbed: Boolean, isSubLoading: Boolean) {
        if (!hasSub || isSubbed) {
            subscribeButton?.let { button ->
                button.visible()
                if (isSubbed) {
                    button.setText(R.string.art_subscribed)
                    button.setTextColorRes(R.color.art_subscribed)
                    button.setBackgroundResource(R.drawable.art_subscribed_bg)
                    button.setDrawableEnd(DrawableUtils.getTintedDrawable(button.context, R.drawable.art_chevron, R.color.art_subscribed))
                    button.updatePadding(right = Screen.dp(13))
                } else {
                    button.setText(R.string.art_subscribe)
                    button.setTextColorRes(R.color.art_white)
                    button.setBackgroundResource(R.drawable.art_subscribe_bg)
                    button.clearCompoundDrawables()
                    button.updatePadding(right = Screen.dp(16))
                }
            }
        } else {
            // The remaining case is hasSub true while isSubbed is false. The button is hidden and
            // the empty text is updated, but only once the presenter has an author. The first
            // argument is true for a negative author id.
            getArticlePresenter()?.getAuthor()?.let {
                paginatedView?.updateEmptyText(it.id < 0, isSubLoading)
                subscribeButton?.invisible()
            }
        }
    }

    override fun hasSortHeader() = adapter.getItem(0) is ArticleAuthorPageSortItem

    override fun setHeaderHighlighted(highlighted: Boolean) {
        headerBackground?.setBackgroundResource(if (highlighted) R.drawable.art_highlight else 0)
    }

    fun getArticlePresenter() = presenter

    override fun getScreenPresenter() = getArticlePresenter()

    override fun createPaginationHelper(builder: PaginationHelper.Builder): PaginationHelper {
        // Requires onCreateView to have run, because paginatedView is force-unwrapped.
        return PaginationHelperExt.build(builder, paginatedView!!)
    }

    override fun showErrorState(e: Throwable?) {
        // Clears the title, the avatar and the menu so a failed load shows no stale author data.
        // swipe refresh stays off until bindAuthor turns it back on.
        toolbar?.title = ""
        avatarView?.clear()
        menuItem?.isVisible = false
        paginatedView?.setSwipeRefreshEnabled(false)
        paginatedView?.showError(e)
    }

    override fun refreshFooterItem() {
        // Redraws every row from position 1 to the end and leaves row 0 alone. For example, with 5
        // items positions 1 to 4 are notified.
        adapter.takeIf { it.itemCount > 0 }?.run { notifyItemRangeChanged(1, adapter.itemCount - 1) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ownerId = arguments?.getInt("owner_id", 0) ?: 0
        domain = arguments?.getString("domain")
        // With neither an owner id nor a domain there is nothing to load. The screen shows a toast
        // and closes.
        if (ownerId == 0 && domain.isNullOrEmpty()) {
            L.e("You can't open ArticleAuthorPageFragment without authorId or domain")
            ToastUtils.showToast(R.string.art_error)
            finish()
            return
        }

        setPresenter(ArticleAuthorPagePresenter(this))

        // Loading starts here, before onCreateView has built any views.
        if (ownerId != 0) getArticlePresenter()?.loadByOwnerId(ownerId) else getArticlePresenter()?.loadByDomain(domain)
    }

    override fun onDestroyView() {
        // The helper is detached first, because paginatedView is nulled below and the recycler
        // view could not be reached after that.
        paginatedView?.recyclerView?.let { webCacheHelper.detach(it) }
        // Dropping the view references keeps the fragment from holding the destroyed view
        // hierarchy while it sits on the back stack.
        appBarLayout = null
        headerBackground = null
        toolbar = null
        toolbarTitleView = null
        avatarView = null
        nameView = null
        subtitleView = null
        subscribeButton = null
        paginatedView = null
        footerView = null
        overlayView = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun getPresenter(): BaseContract.Presenter? {
        return getArticlePresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.article_author_page, parent, false)
        headerBackground = fragmentView.findViewById(R.id.header_bg)
        avatarView = fragmentView.findViewById<VKImageView>(R.id.image)
        nameView = fragmentView.findViewById<TextView>(R.id.name)
        subtitleView = fragmentView.findViewById<TextView>(R.id.subtitle)
        subscribeButton = fragmentView.findViewById<TextView>(R.id.subscribe_button)
        // The toolbar@ label lets the menu click listener below receive the toolbar, not the menu
        // item that is the receiver inside the inner apply.
        toolbar = fragmentView.findViewById<Toolbar>(R.id.toolbar)?.apply toolbar@{

            // The back arrow is added only on non-tablet screens, and it closes this screen.
            if (!Screen.isTablet(activity!!)) {
                setNavigationIcon(DrawableUtils.getTintedDrawable(context!!, R.drawable.art_back, R.color.art_back))
                setNavigationOnClickListener { finish() }
            }

            menuItem = this.menu.add(R.string.art_more).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                setIcon(DrawableUtils.getTintedDrawable(context!!, R.drawable.art_more, R.color.art_menu))
                setOnMenuItemClickListener(ToolbarMenuClickListener(this@toolbar, this@ArticleAuthorPageFragment))
                // The menu item stays hidden until bindAuthor has an author to act on.
                isVisible = false
            }
        }
        toolbarTitleView = fragmentView.findViewById<TextView>(R.id.vk_dialog_title)
        footerView = fragmentView.findViewById<TextView>(R.id.footer_view)
        overlayView = fragmentView.findViewById<View>(R.id.overlay_view)

        // Opens the profile of the loaded author. Before the author is known, getAuthor returns
        // null and a tap does nothing.
        val openProfile: (View) -> Unit = {
            getArticlePresenter()?.getAuthor()?.let {
                BaseProfileFragment.Builder(it.id).open(context)
            }
        }
        avatarView?.applyAction(openProfile)
        nameView?.applyAction(openProfile)
        toolbarTitleView?.applyAction(openProfile)

        fragmentView.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).apply {
            scrimAnimationDuration = 100
            scrimVisibleHeightTrigger = SCRIM_TRIGGER_HEIGHT
        }

        subscribeButton?.let {
            // A subscribed author gets a popup that asks before unsubscribing. Any other state
            // toggles the subscription right away.
            it.applyAction {
                val author = getArticlePresenter()?.getAuthor()
                if (author != null && author.isSubscribed) {
                    showUnsubscribeMenu()
                } else {
                    getArticlePresenter()?.toggleSubscription()
                }
            }
        }

        appBarLayout = fragmentView.findViewById<AppBarLayout>(R.id.appbar)?.apply {
            // A phone in landscape starts with the header collapsed and no animation, leaving more
            // height for the list.
            if (!Screen.isTablet(activity!!) && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setExpanded(false, false)
            }

            addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // verticalOffset runs from 0 when fully expanded to minus totalScrollRange
                    // when collapsed, so visibleHeight is how much of the collapsible header is
                    // still showing.
                    val visibleHeight = appBarLayout.totalScrollRange + verticalOffset

                    // The header contents stay opaque above 150dp of visible header and fade in a
                    // straight line below it. For example, 75dp gives an alpha of 0.5 and a
                    // collapsed header gives 0.
                    val alpha = when {
                        visibleHeight > ALPHA_FADE_RANGE -> 1f
                        else -> visibleHeight.toFloat() / ALPHA_FADE_RANGE
                    }
                    avatarView?.alpha = alpha
                    nameView?.alpha = alpha
                    subtitleView?.alpha = alpha
                    subscribeButton?.alpha = alpha
                    when {
                        // The toolbar title fades in as the header fades out. At 40dp visible it
                        // is transparent, at 20dp its alpha is 0.5 and at 0 it is fully shown.
                        visibleHeight <= TITLE_FADE_RANGE -> toolbarTitleView?.alpha = 1 - visibleHeight.toFloat() / TITLE_FADE_RANGE
                        else -> toolbarTitleView?.alpha = 0f
                    }

                    // Below Lollipop, the overlay view fades in over the last 16dp of collapse,
                    // using the same linear formula.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        when {
                            visibleHeight <= ICON_FADE_RANGE -> overlayView?.alpha = 1 - visibleHeight.toFloat() / ICON_FADE_RANGE
                            else -> overlayView?.alpha = 0f
                        }
                    }
                }
            })
        }

        paginatedView = fragmentView.findViewById<ArticleAuthorPageRecyclerPaginatedView>(R.id.paginated_view)
        paginatedView?.run {
            setUiStateCallbacks(UiStateCallbacks())
            configureLayout(AbstractPaginatedView.LayoutType.LINEAR)?.build()
            setToggleSubscription { getArticlePresenter()?.toggleSubscription() }
        }
        // The adapter gets two callbacks: one that applies a newly chosen sort, and one that reads
        // the current sort. The second falls back to VIEWS when there is no presenter.
        adapter = ArticleAuthorPageAdapter({ setSortType(it) }) { getArticlePresenter()?.getSortType() ?: ArticleAuthorPageSortType.VIEWS }
        paginatedView?.setAdapter(adapter)
        webCacheHelper = WebCacheRecyclerViewHelper(6)
        // Applies the presenter's current sort to the preloader so preloading matches the list
        // order from the start.
        getArticlePresenter()?.getSortType()?.let { sortType ->
            webCacheHelper.preloader.let { ArticleAuthorPageSortHelper.applySortType(it, sortType) }
        }
        webCacheHelper.setProvider(adapter)
        webCacheHelper.attach(paginatedView!!.recyclerView)

        // Puts the lock icon above the footer text. The footer is shown when the articles cannot
        // be accessed.
        footerView?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, DrawableUtils.getTintedDrawable(context!!, R.drawable.art_lock, R.color.art_lock), null, null)

        return fragmentView
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // On phones, while no items have loaded, rotating expands the header in portrait and
        // collapses it in any other orientation, matching the initial landscape rule in
        // onCreateView.
        if (!Screen.isTablet(activity!!) && adapter.itemCount == 0) {
            appBarLayout?.setExpanded(newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT, false)
        }
    }

    private fun setSortType(type: ArticleAuthorPageSortType) {
        // Updates the preloader before the presenter so both use the new sort when the presenter
        // reloads.
        webCacheHelper.preloader.let { ArticleAuthorPageSortHelper.applySortType(it, type) }
        getArticlePresenter()?.setSortType(type)
    }

    private fun showUnsubscribeMenu() {
        ActionsPopup.Builder(subscribeButton!!, true)
                .addItem(context!!.getString(R.string.profile_unsubscribe)) {
                    // With no author the id is 0, so no dialog is shown and the toggle runs
                    // directly.
                    val authorId = getArticlePresenter()?.getAuthor()?.id ?: 0
                    // Leaving a closed or private community needs a confirmation
                    val showDialog = authorId < 0 &&
                            (getArticlePresenter()?.getAuthor()?.isClosed == true || getArticlePresenter()?.getAuthor()?.isPrivate == true)
                    // Yes toggles the subscription and No just closes the dialog.
                    if (showDialog) {
                        VKAlertDialog.Builder(activity)
                                .setTitle(R.string.art_leave)
                                .setMessage(R.string.art_leave_closed)
                                .setPositiveButton(R.string.yes) { _, _ -> getArticlePresenter()?.toggleSubscription() }
                                .setNegativeButton(R.string.no, null)
                                .show()
                    } else getArticlePresenter()?.toggleSubscription()
                }.show(true)
    }

    /**
     * Chooses what the paginated view shows when the list is empty or fails to load.
     */
    inner class UiStateCallbacks : AbstractPaginatedView.UiCallbacks() {
        override fun onEmpty() {
            // Assumes an empty result comes only after the presenter has loaded an author. A null
            // presenter or a null author throws here.
            val author = getArticlePresenter()!!.getAuthor()!!
            // The normal empty text is used when the author is open, when the viewer is subscribed
            // with no pending request, or when the author is the current user. Its wording is
            // chosen as own page first, then a user for a positive id, then a group.
            if (!author.isClosed || (author.isSubscribed && !author.isRequestSent) || AuthBridge.get().isCurrentUser(author.id)) {
                paginatedView?.emptyView?.findViewById<TextView>(android.support.design.R.id.text)?.setText(when {
                    AuthBridge.get().isCurrentUser(author.id) -> R.string.art_empty_own
                    author.id > 0 -> R.string.art_empty_user
                    else -> R.string.art_empty_group
                })
                return
            }
            // In the other cases the articles are closed to the viewer. The empty view gets the
            // closed-content text, which depends on whether the author is a group and whether a
            // request is pending, and the subscribe button is hidden.
            paginatedView?.updateEmptyText(author.id < 0, author.isRequestSent)
            subscribeButton?.invisible()
        }

        override fun onError(e: Throwable?) {
            val errorView: AbstractErrorView? = paginatedView?.errorView
            // Only the default error view is adjusted. An access-denied API error replaces it with
            // the lock footer, hides the header background and expands the app bar so the author
            // header stays visible. Any other error restores the normal error view.
            if (errorView is DefaultErrorView) {
                if (e is VKApiExecutionException && e.isAccessDenied()) {
                    (errorView as View).gone()
                    footerView?.visible()
                    headerBackground?.invisible()
                    appBarLayout?.setExpanded(true, false)
                } else {
                    headerBackground?.visible()
                    (errorView as View).visible()
                    footerView?.gone()
                }
            }
        }
    }

    companion object {
        /**
         * Pixel values converted from dp once, when the class is loaded. They are used by the
         * scroll listener above.
         */
        private val SCRIM_TRIGGER_HEIGHT = Screen.dp(100)
        private val ALPHA_FADE_RANGE = Screen.dp(150)
        private val TITLE_FADE_RANGE = Screen.dp(40)
        private val ICON_FADE_RANGE = Screen.dp(16)
    }
}
