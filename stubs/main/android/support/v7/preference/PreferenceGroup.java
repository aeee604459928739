package android.support.v7.preference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for support preference-v7's PreferenceGroup (not served): a preference holding others. */
public class PreferenceGroup extends Preference {
    final List<Preference> children = new ArrayList<>();

    public PreferenceGroup(Context context) {
        super(context);
    }

    public boolean addPreference(Preference preference) {
        // No ordering or duplicate check here, unlike the library.
        return children.add(preference);
    }
}
