/*
 * Supplies, on each call, a new animator listener: it makes the authors layout visible when the
 * animation starts, and it turns header controls back on when the animation ends or is cancelled.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import android.animation.Animator
import com.vk.extensions.setVisible

/**
 * Builds the listener for the animation that shows the authors layout.
 * Header controls are disabled while the animation runs.
 */
internal class ShowAuthorsLayoutAnimatorListener(private val headerView: HeaderPostingView) : () -> Animator.AnimatorListener {
    override fun invoke(): Animator.AnimatorListener {
        return object : Animator.AnimatorListener {
            /**
             * A cancelled animation turns the controls back on but does not call
             * onAuthorsLayoutShown; only a normal end reaches the presenter.
             */
            override fun onAnimationCancel(animator: Animator) {
                headerView.setControlsEnabled(true)
            }

            override fun onAnimationEnd(animator: Animator) {
                headerView.setControlsEnabled(true)
                headerView.presenter?.onAuthorsLayoutShown()
            }

            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {
                headerView.authorsLayout?.setVisible(true)
                headerView.setControlsEnabled(false)
            }
        }
    }
}
