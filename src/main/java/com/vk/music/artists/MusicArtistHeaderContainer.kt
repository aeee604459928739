/*
 * Builds a collapsing artist header as an AppBarLayout that inflates its own toolbar, title, image
 * and play button. When attached to a window, it subscribes to the sections model and the player
 * model, and it unsubscribes on detach. bindSection fills the header from the model's single
 * artist section whenever the model loads or the view attaches. In compact mode the header starts
 * collapsed, has no back navigation, and sets only the title, the margin and the play icon. The
 * title and play image fade with the collapse fraction, computed from the first measured height.
 */
package com.vk.music.artists

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.Font
import com.vk.core.util.DrawableUtils
import com.vk.core.util.dimenPx
import com.vk.dto.music.Section
import com.vk.extensions.findView
import com.vk.imageloader.transform.BlurTransform
import com.vk.imageloader.view.VKImageView
import com.vk.music.model.PlayerModel
import com.vk.music.sections.MusicSectionsModel
import com.vkontakte.android.R

@SuppressLint("ViewConstructor")
class MusicArtistHeaderContainer(fragment: FragmentImpl,
                                 private val model: MusicSectionsModel,
                                 private val isCompact: Boolean) : AppBarLayout(fragment.context) {

    private val artistImage: VKImageView
    private val backgroundView: View
    private val toolbar: Toolbar
    private val titleView: TextView
    private var playImage: ImageView? = null
    private val collapsingLayout: CollapsingToolbarLayout

    private var currentSection: Section? = null
    /**
     * Holds the first nonzero measured height, used as the denominator of the fade fraction. It
     * stays 0 until then.
     */
    private var measuredHeight = 0
    private var playMenuItem: MenuItem? = null

    private val playDrawable: Drawable = DrawableUtils.tint(
        context,
        R.drawable.ic_play_24,
        R.color.black
    )

    /**
     * Each player event resets the play image to the same tinted play drawable. A section change
     * does so only once a section is bound.
     */
    private val playerListener = object : PlayerModel.Listener.Adapter() {
        override fun onPlayerReady(model: PlayerModel) {
            playImage?.setImageDrawable(playDrawable)
        }

        override fun onPlayerUpdate(model: PlayerModel) {
            playImage?.setImageDrawable(playDrawable)
        }

        override fun onPlayerSectionChanged(model: PlayerModel) {
            currentSection?.let {
                playImage?.setImageDrawable(playDrawable)
            }
        }
    }

    /**
     * A model error hides the play-all menu item. Refreshing and load-failed events are ignored.
     */
    private val sectionsListener = object : MusicSectionsModel.Listener {
        override fun onModelLoaded(model: MusicSectionsModel) {
            bindSection()
        }

        override fun onModelError(model: MusicSectionsModel, error: VKApiExecutionException) {
            playMenuItem?.isVisible = false
        }

        override fun onModelRefreshing(model: MusicSectionsModel) {}
        override fun onModelLoadFailed(
            model: MusicSectionsModel,
            error: VKApiExecutionException
        ) {
        }
    }

    init {
        LayoutInflater.from(context).inflate(
            R.layout.view_music_artists_header,
            this
        )

        artistImage = findView(R.id.toolbar_image)
        backgroundView = findViewById(R.id.artist_header_background)
        toolbar = findView(R.id.artist_toolbar)

        // Only the non-compact header gets a back arrow and navigation handling.
        if (!isCompact) {
            toolbar.apply {
                navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_back_24)
                setNavigationOnClickListener(NavigationClickListener(this@MusicArtistHeaderContainer, fragment))
            }
        }

        // The play-all item stays hidden until bindSection finds an artist section.
        toolbar.menu.add(R.string.playall).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            setOnMenuItemClickListener(MenuItemClickListener(toolbar, this@MusicArtistHeaderContainer, fragment))
            isVisible = false
            playMenuItem = this
        }
        titleView = findView(R.id.toolbar_title)
        // A tap plays the bound section. It does nothing before bindSection has set
        // currentSection.
        playImage = findView<ImageView>(R.id.playImage).apply {
            setOnClickListener {
                currentSection?.let {
                    model.play(it, null, false)
                }
            }
        }
        collapsingLayout = findView(R.id.collapsingToolbarLayout)
        collapsingLayout.apply {
            setScrimAnimationDuration(300)
            setExpandedTitleTypeface(Font.titleTypeface())
        }

        // Compact mode starts collapsed, without animation.
        if (isCompact) {
            setExpanded(false, false)
        }

        addOnOffsetChangedListener { _: AppBarLayout, verticalOffset: Int ->
            if (measuredHeight > 0) {
                // Example: a measured height of 400 and an offset of -100 give 300 / 400 = 0.75. A
                // fully collapsed offset of -400 gives 0. The guard above avoids dividing by zero
                // before the first measure.
                val offsetFraction = (measuredHeight + verticalOffset).toFloat() / measuredHeight.toFloat()

                playImage?.alpha = offsetFraction
                titleView.alpha = offsetFraction
            }
        }
    }

    private fun bindSection() {
        // If the model has no sections yet, nothing is bound.
        model.getSections()?.run {
            // The header is bound only when there is exactly one artist section
            singleOrNull { it.type == Section.Type.artist }?.let { section ->
                val artist = section.artist

                playMenuItem?.isVisible = true

                val genres = artist?.getGenres()
                // Becomes an empty string when the artist or its genres are null. Otherwise it
                // joins the genres with the default ", " separator.
                val genreText = genres?.joinToString(transform = { it.toString() }) ?: ""

                // The expanded title's bottom margin depends on whether a genre line will be shown
                // under it.
                if (genreText.isEmpty()) {
                    collapsingLayout.setExpandedTitleMarginBottom(
                        collapsingLayout.context.dimenPx(R.dimen.album_artist_header_margin_bottom_no_genres)
                    )
                } else {
                    collapsingLayout.setExpandedTitleMarginBottom(
                        collapsingLayout.context.dimenPx(R.dimen.album_artist_header_margin_bottom)
                    )
                }

                currentSection = section
                collapsingLayout.title = artist?.getName()

                playImage?.setImageDrawable(playDrawable)

                // Compact headers stop here and never set the image, background or genre text.
                if (isCompact) {
                    return@let
                }

                playImage?.visibility = View.VISIBLE

                // Blurred artists get a BlurTransform built from 50 and ab_color as the image
                // postprocessor. The others get a plain ab_color background.
                if (artist?.shouldBlur() == true) {
                    artistImage.setPostprocessor(
                        BlurTransform(50, ContextCompat.getColor(context, R.color.ab_color))
                    )
                } else {
                    backgroundView.background = ContextCompat.getDrawable(context, R.color.ab_color)
                }

                // The image size is chosen by artistImage's current width. Loading happens only
                // when every step of the chain is non-null.
                artist?.getImage()?.getImageByWidth(artistImage.width)?.getUrl()?.let {
                    artistImage.load(it)
                }

                titleView.text = genreText
            }
        }
    }

    /**
     * Subscriptions live only while attached. Binding immediately covers sections that were
     * already loaded before attachment.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        model.addListener(sectionsListener)
        model.getPlayerModel().addListener(playerListener)
        bindSection()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        model.removeListener(sectionsListener)
        model.getPlayerModel().removeListener(playerListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Later measure passes keep the first nonzero value, so the fade fraction keeps a stable
        // denominator.
        if (measuredHeight == 0) {
            measuredHeight = getMeasuredHeight()
        }
    }

}
