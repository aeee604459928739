/*
 * Generic holder for a screen's presenter and paginated list view, so subclasses share storage
 * through getters and setters.
 */
package com.vk.catalog.core.ui

import com.vk.core.fragments.FragmentImpl
import com.vk.lists.RecyclerPaginatedView

/** Base of the catalog screens: holds the screen's presenter and its list view. */
abstract class CatalogBaseFragment<P> : FragmentImpl() {
    private var mvpPresenter: P? = null
    private var listView: RecyclerPaginatedView? = null

    fun getPresenter(): P? = mvpPresenter

    fun setPresenter(presenter: P?) {
        mvpPresenter = presenter
    }

    fun getPaginatedView(): RecyclerPaginatedView? = listView

    fun setPaginatedView(view: RecyclerPaginatedView?) {
        listView = view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The list view is dropped with the fragment's view, so no destroyed view is kept; the
        // presenter survives until replaced.
        listView = null
    }
}
