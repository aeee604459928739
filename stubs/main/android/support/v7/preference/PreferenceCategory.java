/*
 * Hard-codes the title's size, color and bold face, where the support library's category takes
 * them from its theme.
 */
package android.support.v7.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Stand-in for support preference-v7's PreferenceCategory (not served): a titled group of preferences. */
public class PreferenceCategory extends PreferenceGroup {
    public PreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        TextView text = (TextView) super.onCreateView(parent);
        text.setTextSize(14);
        text.setTextColor(0xFF5181B8);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        return text;
    }
}
