package android.support.v7.preference;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for support preference-v7's Preference (not served): a row with a key and a title, shown by
 * PreferenceGroupAdapter. Only the members the app calls.
 */
public class Preference {
    private final Context context;
    private String key;
    CharSequence title;

    public Preference(Context context) {
        this.context = context;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** getKey() */
    public String C() {
        return key;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /** The row's view; PreferenceGroupAdapter puts the title in it when it is a TextView. */
    protected View onCreateView(ViewGroup parent) {
        // This builds the row in code; the library inflates a layout resource.
        TextView text = new TextView(context);
        float dp = context.getResources().getDisplayMetrics().density;
        text.setMinHeight(Math.round(48 * dp));
        text.setPadding(Math.round(16 * dp), 0, Math.round(16 * dp), 0);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextSize(16);
        text.setTextColor(0xFF222222);
        return text;
    }
}
