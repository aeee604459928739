package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for support preference-v7's PreferenceScreen (not served): the root of a screen's preferences. */
public class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        // attrs is ignored here, unlike the library.
        super(context);
    }
}
