/*
 * Loads the real section presenter on io and receives it on the main thread. It works in either
 * order: if the list presenter arrives first it is kept and handed on once loading succeeds, and
 * if loading fails first the stored error is replayed to a list presenter set later.
 */
package com.vk.catalog.core.presenter

import com.vk.catalog.core.CatalogContract
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Loads a section's presenter in the background and hands it the list presenter; shows a failure on the list. */
class CatalogLoadSectionPresenter(request: Observable<CatalogContract.SectionPresenter>) : CatalogContract.SectionPresenter {
    private var sectionPresenter: CatalogContract.SectionPresenter? = null
    private var listPresenter: CatalogContract.ListPresenter? = null
    private var error: Throwable? = null

    init {
        // Subscribes at construction, so loading starts as soon as this presenter exists.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            sectionPresenter = it
            // Passes along whatever list presenter is set by then, which can be null.
            it.setListPresenter(listPresenter)
        }, {
            error = it
            listPresenter?.showError(it)
        })
    }

    fun getSectionPresenter() = sectionPresenter

    override fun setListPresenter(listPresenter: CatalogContract.ListPresenter?) {
        this.listPresenter = listPresenter
        sectionPresenter?.setListPresenter(listPresenter)
        // Replays a failure that happened before any list presenter was set.
        error?.let { listPresenter?.showError(it) }
    }

    /**
     * Null until loading has succeeded.
     */
    override fun getSection() = sectionPresenter?.getSection()
}
