package com.dalsaza.lite.ui;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.util.Screen;

/** A blank band inside a card that parts two sections of it. */
public class MaterialSectionDividerPreference extends Preference {
    public MaterialSectionDividerPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View band = new View(parent.getContext());
        // 12 dp is only a minimum. The band has no content, so it is this tall unless its parent
        // stretches it.
        band.setMinimumHeight(Screen.dp(12));
        return band;
    }
}
