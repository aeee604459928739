/*
 * Drives a collapsing community header: as the list scrolls, it fades the toolbar background, an
 * overlay on the header and the toolbar title, and slides that title to follow the header's name.
 * A RecyclerView scroll listener hands each scroll to a HeaderScrollListener picked by setHeader:
 * OldHeaderParallax for description headers, NewHeaderParallax for the rest. The header,
 * titleView, parallaxEnabled and suspended fields are shared state, and scroll handling stops
 * while suspended or with parallax off. setParallaxEnabled moves the content below the toolbar
 * when parallax is off, and updateContentClip cuts the content off under the toolbar once the
 * cover has passed beneath it.
 */
package com.vk.profile.ui.community

import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.annotation.Keep
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.core.util.Screen
import com.vk.extensions.ViewExt
import com.vk.profile.ui.header.BaseHeaderView
import com.vk.profile.ui.header.CommunityHeaderView
import com.vk.profile.ui.header.CommunityHeaderViewOld
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.ui.drawable.TransitionFadeDrawable

class CommunityParallax(toolbar: Toolbar, fadeTarget: View?, content: View, list: RecyclerView, showNavigationIcon: Boolean) {
    /**
     * One cache handed to both fade drawables, so they share it.
     */
    private val colorFilters = SparseArrayCompat<ColorFilter>()
    /**
     * Both colours stay -1 until init resolves them from theme attributes.
     */
    private var fromColor = -1
    private var toColor = -1
    /**
     * Index 0 holds the back icon and index 1 the overflow icon.
     */
    private val fadeDrawables = arrayOfNulls<TransitionFadeDrawable>(2)
    private var header: BaseHeaderView? = null
    private var titleView: TextView? = null
    private var suspended: Boolean = false
    private val clipRect = Rect()
    var listener: HeaderScrollListener? = null
        private set
    private var parallaxEnabled = true
    /**
     * Ignores dx and dy and works only from the current layout, which is why updateParallax can
     * call it with zero deltas to recompute.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            if (!isParallaxEnabled() || isSuspended) {
                return
            }
            val headerView = header
            if (headerView != null) {
                listener?.onHeaderScrolled(headerView)
            }
        }
    }
    val toolbar: Toolbar
    private val fadeTarget: View? = fadeTarget
    val contentView: View
    private val list: RecyclerView
    private val showNavigationIcon: Boolean

    fun interface HeaderScrollListener {
        fun onHeaderScrolled(baseHeaderView: BaseHeaderView)
    }

    /**
     * Caches the description view on the first scroll and reuses it after that.
     */
    inner class OldHeaderParallax : CommunityParallax.HeaderScrollListener {
        private var anchorView: View? = null

        override fun onHeaderScrolled(headerView: BaseHeaderView) {
            if (headerView.getParent() != null) {
                if (headerView.groupCover == null) {
                    return
                }
                if (anchorView == null) {
                    anchorView = headerView.findViewById<View>(R.id.description)
                }
                // The header's top goes negative as it scrolls away, so a top of -120 gives a
                // scroll of 120.
                val scroll: Int = -headerView.getTop()
                val descriptionTop: Int = (anchorView?.getTop() ?: 0) - Screen.dp(16)
                val navigationHeight: Int = descriptionTop - toolbar.getBottom()
                // Example with 16dp as 48px and 20dp as 60px: anchor top 448 gives descriptionTop
                // 400. A toolbar bottom of 150 gives navigationHeight 250 and titleEnd 190. A
                // scroll of 220 gives progress 30/60 = 0.5 and toolbar alpha 127. At a scroll of
                // 250 or more, alpha is clamped to 1.
                val titleEnd: Int = navigationHeight - Screen.dp(20)
                if (scroll > titleEnd && scroll > 0) {
                    val progress: Float = (scroll - titleEnd).toFloat() / (navigationHeight - titleEnd)
                    val alpha: Float = if (progress > 1) 1.0f else progress
                    // The overlay is made visible before its alpha is set, and it is hidden again
                    // below the threshold.
                    var overlay: View? = headerView.overlay
                    if (overlay != null) {
                        overlay.setVisibility(View.VISIBLE)
                    }
                    overlay = headerView.overlay
                    if (overlay != null) {
                        overlay.setAlpha(alpha)
                    }
                    titleView?.setAlpha(alpha)
                    setToolbarAlpha((255 * alpha).toInt())
                } else {
                    var view: View? = headerView.overlay
                    if (view != null) {
                        view.setVisibility(View.INVISIBLE)
                    }
                    view = headerView.overlay
                    if (view != null) {
                        view.setAlpha(0f)
                    }
                    titleView?.setAlpha(0f)
                    setToolbarAlpha(0)
                }
                // Adds the tops of profileName and its three ancestors to get its y relative to
                // the fourth ancestor, then subtracts scroll so the value rises as the header
                // scrolls.
                val finalTop: Int = (((headerView.profileName.getTop() + (headerView.profileName.getParent() as View).getTop()) + (headerView.profileName.getParent().getParent() as View).getTop()) + (headerView.profileName.getParent().getParent().getParent() as View).getTop()) - scroll
                val blockHeight: Int = toolbar.getHeight()
                var textHeight: Int = toolbar.getHeight() - (titleView?.getHeight() ?: 0)
                textHeight /= 2
                // Example: a toolbar with height and bottom both 150 and a title 50 high gives
                // textHeight 50, so the translation is finalTop - 50. This clamps to 0 once the
                // name has risen to 50 or above.
                val minMargin: Int = Math.max(0, (blockHeight - textHeight) - toolbar.getBottom() + finalTop)
                titleView?.setTranslationY(minMargin.toFloat())
                updateContentClip()
            }
        }
    }

    inner class NewHeaderParallax : HeaderScrollListener {

        override fun onHeaderScrolled(headerView: BaseHeaderView) {
            if (headerView.getParent() != null) {
                if (headerView.groupCover == null) {
                    return
                }
                val scroll = -headerView.getTop()
                // The scroll at which the cover's bottom edge reaches the toolbar's bottom, the
                // same threshold updateContentClip uses.
                val titleEnd = headerView.groupCover!!.getBottom() - toolbar.getBottom()
                updateContentClip()
                if (scroll > titleEnd) {
                    headerView.overlay?.setVisibility(View.GONE)
                    setToolbarAlpha(255)
                } else {
                    headerView.overlay?.setVisibility(View.VISIBLE)
                    // Example: titleEnd 300 and scroll 150 give progress 0.5, so the overlay alpha
                    // is 0.5. The overlay starts transparent at scroll 0 and turns opaque as the
                    // cover reaches the toolbar.
                    val progress: Float = (titleEnd - scroll).toFloat() / titleEnd
                    headerView.overlay?.setAlpha(1 - progress)
                    setToolbarAlpha(0)
                }
                // In this mode the title stays opaque, and only its translation changes.
                titleView?.setAlpha(1f)
                val finalTop: Int = ((headerView.profileName.getTop() + (headerView.profileName.getParent() as View).getTop()) + (headerView.profileName.getParent().getParent() as View).getTop()) - scroll
                val blockHeight: Int = toolbar.getHeight()
                var textHeight: Int = toolbar.getHeight() - (titleView?.getHeight() ?: 0)
                textHeight /= 2
                val minMargin: Int = Math.max(0, (blockHeight - textHeight) - toolbar.getBottom() + finalTop)
                titleView?.setTranslationY(minMargin.toFloat())
            }
        }
    }

    /**
     * While true, both scroll callbacks and updateParallax return without touching any view.
     */
    var isSuspended: Boolean
        get() = suspended
        set(suspend) {
            suspended = suspend
        }

    init {
        this.toolbar = toolbar
        this.contentView = content
        this.list = list
        this.showNavigationIcon = showNavigationIcon
        // The icons fade between the header navigation colour and the primary text colour.
        this.toColor = ViewUtils.resolveColor(toolbar.getContext(), android.R.attr.textColorPrimary)
        this.fromColor = ViewUtils.resolveColor(toolbar.getContext(), R.attr.header_navigation_color)
        // Both icons are mutated so the colour filters applied by the fade drawables do not leak
        // into other users of the same drawables.
        fadeDrawables[0] = TransitionFadeDrawable(toolbar.getResources().getDrawable(R.drawable.ic_back_outline_28).mutate(), this.fromColor, this.toColor, this.colorFilters)
        fadeDrawables[1] = TransitionFadeDrawable(toolbar.getOverflowIcon()!!.mutate(), this.fromColor, this.toColor, this.colorFilters)
        if (showNavigationIcon) {
            toolbar.setNavigationIcon(fadeDrawables[0])
        }
        toolbar.setOverflowIcon(fadeDrawables[1])
        titleView = toolbar.findViewById<View>(R.id.community_name_title) as TextView?
        toolbar.setBackground(toolbar.getBackground().mutate())
        list.addOnScrollListener(scrollListener)
        // The clip is recomputed after every list layout as well, because measured sizes change.
        ViewExt.addOnLayoutListener(list, { updateContentClip() })
    }

    // Clips the content below the toolbar once the cover has scrolled under it
    private fun updateContentClip() {
        // With no header or no cover, the clip stays as it was. Otherwise it covers the full
        // content, or starts at the toolbar's bottom once the cover has passed under it.
        val headerView = header
        if (headerView != null) {
            if (headerView.groupCover == null) {
                return
            }
            val scroll = -headerView.getTop()
            val groupCover: View = headerView.groupCover!!
            if (scroll > groupCover.getBottom() - toolbar.getBottom() && parallaxEnabled) {
                clipRect.top = toolbar.getBottom()
                clipRect.bottom = contentView.getMeasuredHeight()
                clipRect.right = contentView.getMeasuredWidth()
                clipRect.left = 0
                contentView.setClipBounds(clipRect)
            } else {
                clipRect.top = 0
                clipRect.bottom = contentView.getMeasuredHeight()
                clipRect.right = contentView.getMeasuredWidth()
                clipRect.left = 0
                contentView.setClipBounds(clipRect)
            }
        }
    }

    /**
     * Sets overlay, title and toolbar to one value without any scroll math. For example, 0.4 gives
     * toolbar alpha 102.
     */
    fun applyFade(progress: Float) {
        header?.overlay?.setAlpha(progress)
        titleView?.setAlpha(progress)
        setToolbarAlpha((255 * progress).toInt())
    }

    /**
     * A null header keeps the previous listener but turns parallax off.
     */
    fun setHeader(header: BaseHeaderView?) {
        this.header = header
        if (header != null) {
            listener = if (header is CommunityHeaderView.DescriptionHeader || header is CommunityHeaderViewOld.DescriptionHeader) OldHeaderParallax() else NewHeaderParallax()
        }
        setParallaxEnabled(if (header != null) header.hasParallax else false)
    }

    fun isParallaxEnabled(): Boolean = parallaxEnabled

    /**
     * The margin waits for toolbar layout because it needs the toolbar's bottom. The flag, clip
     * and parallax update at once, so the margin may land later. With parallax off, the content
     * starts below the toolbar, and layout is requested only when the margin changes.
     */
    fun setParallaxEnabled(enabled: Boolean) {
        ViewExt.doOnLayout(toolbar, {
            val topMargin = if (enabled) 0 else toolbar.getBottom()
            val params = contentView.getLayoutParams() as ViewGroup.MarginLayoutParams
            if (params.topMargin != topMargin) {
                params.topMargin = topMargin
                contentView.requestLayout()
            }
        })
        parallaxEnabled = enabled
        updateContentClip()
        updateParallax()
    }

    fun hideToolbar() {
        toolbar.setVisibility(View.INVISIBLE)
    }

    fun showToolbar() {
        toolbar.setVisibility(View.VISIBLE)
    }

    /**
     * With parallax on, it reruns the current listener. With parallax off, it hides the overlay,
     * puts the title back in place fully opaque, and makes the toolbar opaque.
     */
    fun updateParallax() {
        if (isSuspended) {
            return
        }
        if (parallaxEnabled) {
            scrollListener.onScrolled(list, 0, 0)
            return
        }
        (header?.overlay)?.setVisibility(View.GONE)
        (header?.overlay)?.setAlpha(0f)
        titleView?.setAlpha(1f)
        titleView?.setTranslationY(0f)
        setToolbarAlpha(255)
    }

    /**
     * Reruns the margin, clip and parallax work using the current flag.
     */
    fun reapplyParallax() {
        setParallaxEnabled(parallaxEnabled)
    }

    @Keep
    fun setToolbarAlpha(alpha: Int) {
        val background: Drawable = toolbar.getBackground()
        background.setAlpha(alpha)
        fadeTarget?.setAlpha(alpha / 255.0f)
    }

    @Keep
    fun getToolbarBackgroundAndTitleAlpha(): Float {
        val background: Drawable = toolbar.getBackground()
        return background.getAlpha().toFloat() / 255.0f
    }
}
