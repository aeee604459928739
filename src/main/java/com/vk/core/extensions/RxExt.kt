package com.vk.core.extensions

import android.app.ProgressDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Returns the same disposable, so this call can end a subscribe chain.
 */
fun Disposable.addTo(disposables: CompositeDisposable): Disposable = apply { disposables.add(this) }

/** Shows a progress dialog in that context from subscription until the stream ends (subscribe on the main thread). */
fun <T> Observable<T>.wrapProgress(context: Context?): Observable<T> {
    if (context == null) return this
    // Shared by doOnSubscribe and doFinally.
    var dialog: ProgressDialog? = null
    // doFinally dismisses on completion, error and disposal alike.
    return doOnSubscribe { dialog = ProgressDialog.show(context, null, null, true) }.doFinally { dialog?.dismiss() }
}
