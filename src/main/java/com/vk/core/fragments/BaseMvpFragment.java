/*
 * Base for MVP screens. It keeps a presenter of type P, collects disposables and delayed
 * main-thread runs, and clears both in onDestroy before telling the base presenter. getPresenter
 * and getScreenPresenter return null here, so back handling and presenter destruction apply only
 * when a subclass overrides them.
 */
package com.vk.core.fragments;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vk.mvp.BaseContract;
import com.vk.mvp.BaseScreenContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** An MVP screen: holds its presenter, lets the screen presenter take the back button, drops its subscriptions and delayed runs on destroy. */
public abstract class BaseMvpFragment<P> extends FragmentImpl {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The handler is bound to the main looper, so runDelayed work runs on the main thread
     * whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private P mvpPresenter;

    public P getMvpPresenter() {
        return mvpPresenter;
    }

    public void setMvpPresenter(P presenter) {
        mvpPresenter = presenter;
    }

    /**
     * Null by default, which makes onDestroy skip the presenter call.
     */
    public BaseContract.Presenter getPresenter() {
        return null;
    }

    public BaseScreenContract.Presenter getScreenPresenter() {
        return null;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public void disposeOnDestroy(Disposable disposable) {
        disposables.add(disposable);
    }

    public void runDelayed(Function0<Unit> run, long delayMs) {
        // The Kotlin function is adapted to a Runnable; each call posts a new Runnable.
        handler.postDelayed(run::invoke, delayMs);
    }

    /** The back button: true when the screen presenter took it. */
    @Override
    public boolean onBackPressed() {
        BaseScreenContract.Presenter presenter = getScreenPresenter();
        return presenter != null && presenter.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once disposed, a CompositeDisposable disposes anything added later right away, so
        // disposeOnDestroy after destroy cancels at once.
        disposables.dispose();
        // The null token removes every pending callback and message, so no delayed run fires after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        if (getPresenter() != null) getPresenter().onDestroy();
    }
}
