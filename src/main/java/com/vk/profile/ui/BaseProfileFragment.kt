/*
 * Shows a profile whose id comes from the Builder's arguments; the presenter gets the negated id,
 * so a negative id loads a community and a positive one a user. onCreateView sets up the list and
 * the toolbar parallax, hides the toolbar and starts the load, and the presenter then calls
 * showUser or show, which both show the toolbar again. For a community, show builds the rows
 * through the header items factory and binds them with an adapter in which each position is its
 * own view type.
 */
package com.vk.profile.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator
import com.vk.newsfeed.items.posting.item.PostingItemPresenter
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.factory.info_items.CommunityHeaderItemsFactory
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.community.CommunityParallax

/** A community's profile (id < 0): its rows, under a toolbar hidden while it loads, then following the header; of a user (id > 0), the name. */
class BaseProfileFragment : FragmentImpl() {
    class Builder(id: Int) : Navigator(BaseProfileFragment::class.java) {
        init {
            args.putInt("id", id)
        }
    }

    var parallax: CommunityParallax? = null
    /**
     * Lazy, so arguments are first read in onCreateView; the !! requires the fragment to have been
     * opened through Builder or given arguments some other way.
     */
    private val presenter by lazy { CommunityPresenter(this, -arguments!!.getInt("id")) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.profile_fragment, container, false)
        val list = view.findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = LinearLayoutManager(context)
        parallax = CommunityParallax(view.findViewById(R.id.toolbar)!!, view.findViewById(R.id.toolbar_shadow), view.findViewById<View>(R.id.content)!!, list, true)
        parallax!!.toolbar.setNavigationOnClickListener { activity?.finish() }
        parallax!!.hideToolbar()
        presenter.load()
        return view
    }

    fun showUser(user: UserProfile) {
        view?.findViewById<TextView>(R.id.community_name_title)?.text = user.fullName
        parallax?.showToolbar()
    }

    fun show(profile: ExtendedCommunityProfile) {
        view?.findViewById<TextView>(R.id.community_name_title)?.text = profile.profile.fullName
        val posting = PostingItemPresenter(getString(R.string.profile_post_hint))
        // The header callback passes each header created to the parallax, and the join click goes
        // to the presenter, which reloads the screen on success.
        val items = CommunityHeaderItemsFactory(context!!, presenter, posting, View.OnClickListener { presenter.join() }) { parallax?.setHeader(it) }.build(profile)
        view?.findViewById<RecyclerView>(R.id.list)?.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.size

            // Each row makes its own view: the view type is the position.
            override fun getItemViewType(position: Int) = position

            // Because type is the position, items[type] is the item this holder shows; since
            // onBindViewHolder does nothing, each view keeps the content it was created with.
            override fun onCreateViewHolder(parent: ViewGroup, type: Int) = object : RecyclerView.ViewHolder(items[type].createView(parent)) {
                init {
                    // A row whose view has no layout params gets full width and wraps its height.
                    if (itemView.layoutParams == null) itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            }
        }
        parallax?.showToolbar()
    }
}
