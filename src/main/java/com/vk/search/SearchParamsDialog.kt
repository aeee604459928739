/*
 * A dialog that places a supplied view at the bottom of a dimmed full-screen root. It slides the
 * view up on show and down on dismiss, using the height from ViewMeasurer as the travel distance.
 * A root tap or a SearchParamsDialogEvent on RxBus starts the exit animation, and the dialog is
 * only really dismissed after it ends.
 */
package com.vk.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.vk.bus.RxBus
import com.vk.core.extensions.addTo
import com.vk.core.util.AnimationUtils
import com.vk.core.util.DrawableUtils
import com.vk.core.util.ViewMeasurer
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

class SearchParamsDialog(private val activity: Activity, val childView: View) : Dialog(activity, R.style.SearchParamsDialog) {

    private val disposables = CompositeDisposable()
    /**
     * The show and dismiss animations move this drawable's alpha between 0 and 0xFF, which scales
     * the colour's own 0x66 alpha rather than replacing it.
     */
    private val background = ColorDrawable(0x66000000)

    init {
        val root = FrameLayout(activity)
        root.setBackgroundDrawable(background)
        root.setOnClickListener { dismiss() }

        // Full width, own height and pinned to the bottom, so a translationY equal to the measured
        // height puts the child just below the screen edge.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.BOTTOM
        root.addView(childView, lp)
        setContentView(root)

        window.let {
            ViewUtils.setStatusBarColor(it, ContextCompat.getColor(activity, R.color.search_params_status_bar))
        }

        // close the dialog when a matching bus event arrives
        RxBus.instance.events
                .filter { it is SearchParamsDialogEvent }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { dismiss() }
                .addTo(disposables)
    }

    /**
     * Swallows any exception from the platform dismissal so the bus subscription is still
     * disposed.
     */
    private fun releaseAndDismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) { }
        disposables.dispose()
    }

    // slide the content down and fade the dim out before really dismissing
    override fun dismiss() {
        // For example, a child measured at 400 px slides to an offset of 400 while the dim fades
        // to 0 over 225 ms, and only then is the dialog dismissed.
        ViewMeasurer.measure(childView, object : ViewMeasurer.Callback {
            override fun onMeasured(w: Int, h: Int) {
                AnimatorSet().apply {
                    playTogether(ObjectAnimator.ofFloat(childView, View.TRANSLATION_Y, h.toFloat()),
                            ObjectAnimator.ofInt(background, DrawableUtils.ALPHA, 0))
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            releaseAndDismiss()
                        }
                    })
                    duration = 225
                    interpolator = AnimationUtils.defaultInterpolator
                }.start()
            }
        })
    }

    override fun show() {
        // super.show runs first so the content is attached, and both alphas are zeroed so nothing
        // flashes at the resting position before the measured offset is set.
        super.show()
        background.alpha = 0
        childView.alpha = 0f

        ViewMeasurer.measure(childView, object : ViewMeasurer.Callback {
            override fun onMeasured(w: Int, h: Int) {
                childView.translationY = h.toFloat()
                childView.alpha = 1f
                AnimatorSet().apply {
                    playTogether(ObjectAnimator.ofFloat(childView, View.TRANSLATION_Y, h.toFloat(), 0f),
                            ObjectAnimator.ofInt(background, DrawableUtils.ALPHA, 0xFF))
                    duration = 225
                    interpolator = AnimationUtils.defaultInterpolator
                }.start()
            }
        })
    }
}
