package com.dalsaza.lite.ui.widget;

class SlidingUpPanelLayout$2
{

    /**
     * Maps each PanelState ordinal to a switch case number starting at 1; a slot left at 0 means
     * that constant is not handled.
     */
    static final int panelStateOrdinals[];

    static 
    {
        panelStateOrdinals = new int[SlidingUpPanelLayout.PanelState.values().length];
        // Each entry is guarded on its own so a missing enum constant leaves only its slot at 0
        // and keeps the rest filled.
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
}
