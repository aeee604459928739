package com.vk.mvp

interface BaseContract {
    /** A screen's presenter. */
    interface Presenter {
        /** The screen is gone: drop what is still loading. */
        fun onDestroy() {}
    }
}

interface BaseScreenContract {
    /** The presenter of a whole screen: it may take the back button (true when it did). */
    interface Presenter : BaseContract.Presenter {
        /**
         * Returning false lets the host handle the back button as usual.
         */
        fun onBackPressed(): Boolean
    }
}
