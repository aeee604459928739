package com.vk.lists

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Loads a list by pages from its provider: the first on reload, the next as the view nears its end, until one comes short. */
class PaginationHelper(private val provider: Provider, private val view: AbstractPaginatedView) {
    interface Provider {
        /** Loads count items from offset and shows them (on the main thread); gives how many came. */
        fun loadPage(offset: Int, count: Int): Observable<Int>
    }

    class Builder(val provider: Provider)

    private var loaded = 0
    private var hasMore = true
    private var request: Disposable? = null

    fun reload() {
        release()
        // release disposes but does not clear request. Clearing it here is what lets loadNext
        // start.
        request = null
        loaded = 0
        hasMore = true
        loadNext()
    }

    fun loadNext() {
        // One page loads at a time, and none after a short page.
        if (request != null || !hasMore) return
        request = provider.loadPage(loaded, 20).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            request = null
            loaded += it
            // A full page of 20 means there may be more. With 40 items in all, a third, empty page
            // is loaded.
            hasMore = it == 20
            // loaded stays 0 only when the first page is empty.
            if (loaded == 0) view.showEmpty() else view.showList()
        }, {
            request = null
            // hasMore is kept after an error, so the next scroll near the end tries again.
            view.showError(it)
        })
    }

    /** Drops the page still loading; nothing more loads. */
    fun release() = request?.dispose()
}

object PaginationHelperExt {
    /** The helper of that view (its end and pull to refresh drive it), loading the first page. */
    fun build(builder: PaginationHelper.Builder, view: AbstractPaginatedView) = PaginationHelper(builder.provider, view).also {
        view.helper = it
        it.reload()
    }
}
