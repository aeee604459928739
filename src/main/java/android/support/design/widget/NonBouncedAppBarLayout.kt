package android.support.design.widget

import android.content.Context
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The app's own app bar that does not bounce: the content's nested scroll moves it up to its minimum height and
 * back, by touch only (no fling, no overscroll), and its listeners are told each offset.
 */
@CoordinatorLayout.DefaultBehavior(NonBouncedAppBarLayout.Behavior::class)
open class NonBouncedAppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    /** An offset listener. */
    interface OnOffsetChangedListener {
        fun onOffsetChanged(layout: NonBouncedAppBarLayout, verticalOffset: Int)
    }

    private val listeners = ArrayList<OnOffsetChangedListener>()
    private var expandingBlocked = false

    init {
        orientation = VERTICAL
    }

    /** Adds an offset listener. */
    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {
        listeners.add(listener)
    }

    /** Blocked, the bar takes no scroll: it stays as it is. */
    fun setExpandingBlocked(blocked: Boolean) {
        expandingBlocked = blocked
    }

    private class Behavior : ViewOffsetBehavior<NonBouncedAppBarLayout>() {
        /**
         * Only vertical scrolls, and only while not blocked. Blocking is checked here alone, so it
         * takes effect from the next nested scroll.
         */
        override fun onStartNestedScroll(parent: CoordinatorLayout, child: NonBouncedAppBarLayout, directTargetChild: View,
                                         target: View, axes: Int, type: Int) =
            axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0 && !child.expandingBlocked

        override fun onNestedPreScroll(parent: CoordinatorLayout, child: NonBouncedAppBarLayout, target: View, dx: Int,
                                       dy: Int, consumed: IntArray, type: Int) {
            // Content scrolling up collapses the bar first; consumed[1] tells the content how much
            // of dy the bar took.
            if (dy > 0) consumed[1] = scroll(child, dy)
        }

        override fun onNestedScroll(parent: CoordinatorLayout, child: NonBouncedAppBarLayout, target: View, dxConsumed: Int,
                                    dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
            // Downward scroll the content could not take expands the bar. Touch only, so a fling
            // never does.
            if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH) scroll(child, dyUnconsumed)
        }

        /** Moves the bar by dy within its range; returns how much it moved. */
        private fun scroll(child: NonBouncedAppBarLayout, dy: Int): Int {
            val old = topAndBottomOffset
            // Example: height 200 and minimumHeight 56 give offsets from -144 to 0. A minimum at
            // or over the height keeps the offset at 0.
            val offset = (old - dy).coerceIn(minOf(0, child.minimumHeight - child.height), 0)
            if (offset != old) {
                setTopAndBottomOffset(offset)
                child.listeners.forEach { it.onOffsetChanged(child, offset) }
            }
            // Positive while collapsing: old 0 and dy 30 give offset -30, and 30 is returned.
            return old - offset
        }
    }
}
