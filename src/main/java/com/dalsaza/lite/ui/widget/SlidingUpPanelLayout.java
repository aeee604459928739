/*
 * Moves its last child vertically with translationY only, without changing layout, according to a
 * PanelState. The static table maps each enum constant to the case number that the switch in
 * setPanelState uses, so the switch does not depend on the enum's declaration order.
 */
package com.dalsaza.lite.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;

/** Holds its last child as a panel over the content, slid up or down by state. */
public class SlidingUpPanelLayout extends FrameLayout {
    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN }

    /**
     * Indexed by ordinal; each constant's entry holds its case number, and 0 matches no case.
     */
    static final int panelStateOrdinals[];

    static
    {
        panelStateOrdinals = new int[SlidingUpPanelLayout.PanelState.values().length];
        // Each lookup has its own try block, so a NoSuchFieldError leaves only that entry at 0,
        // and that state then moves nothing.
        try
        {
            panelStateOrdinals[com.dalsaza.lite.ui.widget.SlidingUpPanelLayout.PanelState.EXPANDED.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            panelStateOrdinals[com.dalsaza.lite.ui.widget.SlidingUpPanelLayout.PanelState.ANCHORED.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            panelStateOrdinals[com.dalsaza.lite.ui.widget.SlidingUpPanelLayout.PanelState.HIDDEN.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
        try
        {
            panelStateOrdinals[com.dalsaza.lite.ui.widget.SlidingUpPanelLayout.PanelState.COLLAPSED.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) { }
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Expanded shows the whole panel, anchored half of it, collapsed its top 68dp, hidden none. */
    public void setPanelState(PanelState state) {
        // The current height is used, so before the first layout h is 0 and every state leaves the
        // panel at offset 0.
        View panel = getChildAt(getChildCount() - 1);
        int h = panel.getHeight();
        switch (panelStateOrdinals[state.ordinal()]) {
            case 1: panel.setTranslationY(0); break;
            case 2: panel.setTranslationY(h / 2); break;
            case 3: panel.setTranslationY(h); break;
            // At density 2, 68dp is 136px, so a 500px panel is moved down 364px. A panel shorter
            // than 68dp stays fully shown.
            case 4: panel.setTranslationY(Math.max(0, h - Screen.dp(68))); break;
        }
    }
}
