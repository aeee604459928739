/*
 * Builds the settings screen that the preference tests open, entirely in code. With the category
 * headers counted as rows, the screen comes to 26 rows in the order the doc comment gives.
 */
package com.dalsaza.lite.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import com.dalsaza.lite.ui.MaterialSectionDividerPreference;

/** README's example settings screen: rows 0 General, 1-2, 3 a section divider, 4, 5 More, 6-25. */
public class ExampleSettingsFragment extends MaterialPreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context c = getContext();
        PreferenceScreen screen = new PreferenceScreen(c, null);
        PreferenceCategory general = new PreferenceCategory(c);
        general.setTitle("General");
        screen.addPreference(general);
        general.addPreference(pref(c, "sound"));
        general.addPreference(pref(c, "vibrate"));
        general.addPreference(new MaterialSectionDividerPreference(c));
        general.addPreference(pref(c, "led"));
        PreferenceCategory more = new PreferenceCategory(c);
        more.setTitle("More");
        screen.addPreference(more);
        // The items land at rows 6 to 25, so item i sits at row i + 6; item14, for example, is row
        // 20.
        for (int i = 0; i < 20; i++) more.addPreference(pref(c, "item" + i));
        setPreferenceScreen(screen);
    }

    private static Preference pref(Context c, String key) {
        // Each row's key is also its title, so the key passed for highlighting is the same text
        // that shows in the row.
        Preference p = new Preference(c);
        p.setKey(key);
        p.setTitle(key);
        return p;
    }
}
