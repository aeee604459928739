package com.vk.navigation;

/** A screen that scrolls back to its top when its tab is chosen again; true when it did. */
public interface ScrolledToTop {
    /**
     * Called when the tab is tapped again; false means the screen did not scroll.
     */
    boolean scrollToTop();
}
