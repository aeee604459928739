/*
 * Supplies the three hooks that CatalogSectionFragment calls: a presenter rebuilt from cached
 * state, a list presenter for the RecyclerPaginatedView, and a section request by key. The cached
 * path makes no request, and that is what lets recreation skip reloading.
 */
package com.vk.catalog.core.ui

import com.vk.catalog.core.CatalogContract
import com.vk.catalog.core.api.CatalogGetSection
import com.vk.catalog.core.presenter.CatalogListPresenter
import com.vk.catalog.core.presenter.CatalogLoadSectionPresenter
import com.vk.catalog.core.presenter.CatalogSectionPresenter
import com.vk.catalog.core.util.CatalogStateCache
import com.vk.lists.RecyclerPaginatedView
import io.reactivex.Observable

/** README's example catalog screen: a section from the API, its blocks as rows, kept across recreation. */
class ExampleCatalogFragment : CatalogSectionFragment() {
    /**
     * Returns null when there is no cache; otherwise the cached section is emitted at once as a
     * presenter, with no request made.
     */
    override fun createPresenter(cache: CatalogStateCache?) =
            cache?.let { CatalogLoadSectionPresenter(Observable.just(CatalogSectionPresenter(it.section))) }

    /**
     * The section presenter argument is not used, because the list presenter needs only the view.
     */
    override fun createListPresenter(view: RecyclerPaginatedView, presenter: CatalogContract.SectionPresenter?) =
            CatalogListPresenter(view)

    /**
     * Makes one request per call and wraps the loaded section in a new CatalogSectionPresenter.
     */
    override fun requestSection(key: String): Observable<CatalogContract.SectionPresenter> =
            CatalogGetSection(key).toObservable().map { CatalogSectionPresenter(it) }
}
