package com.vk.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalsaza.lite.VKActivity;

/** Opens a fragment, with its arguments, in the app's fragment host (VKActivity). */
public class Navigator {
    /**
     * Fill this before getIntent or open; it is read only when the intent is built.
     */
    public final Bundle args = new Bundle();
    private final Class<? extends Fragment> fragment;

    public Navigator(Class<? extends Fragment> fragment) {
        this.fragment = fragment;
    }

    public Intent getIntent(Context context) {
        // The fragment's class name is put after args, so it wins over an argument with the same
        // key.
        return new Intent(context, VKActivity.class).putExtras(args).putExtra(VKActivity.FRAGMENT, fragment.getName());
    }

    public void open(Context context) {
        Intent intent = getIntent(context);
        // Android requires a new task when an activity is started from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the screen for a result that comes back to that fragment's onActivityResult. */
    public void openForResult(Fragment from, int requestCode) {
        from.startActivityForResult(getIntent(from.getActivity()), requestCode);
    }
}
