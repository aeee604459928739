package com.dalsaza.lite;

import android.app.assist.AssistContent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dalsaza.lite.data.Groups;
import com.dalsaza.lite.fragments.messages.dialogs.DialogsFragment;
import com.vk.core.simplescreen.BaseScreen;

/**
 * The app's fragment host and its launcher: shows the fragment named by the intent's extra "fragment" (else the
 * dialogs list), with the intent's extras as its arguments.
 */
public class VKActivity extends AppCompatActivity {
    public static final String FRAGMENT = "fragment";
    /** The web link of what this screen shows (ActivityUtils.setLink), offered to the system as the page's link. */
    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Groups.reload();
        String name = getIntent().getStringExtra(FRAGMENT);
        // Only on first creation. After a restore the fragment manager brings the fragment back,
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            // All the extras, "fragment" among them, become the fragment's arguments.
            Fragment fragment = Fragment.instantiate(this, name != null ? name : DialogsFragment.class.getName(), getIntent().getExtras());
            // commitNow, so getFragment finds the fragment as soon as onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Results of activities started by the activity itself (not by a fragment) go to the shown fragment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes with upper 16 bits set belong to fragment requests, which super already delivered.
        // Only the activity's own codes are passed on.
        if ((requestCode >> 16) == 0 && getFragment() != null) getFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProvideAssistContent(AssistContent outContent) {
        super.onProvideAssistContent(outContent);
        // The link may be null when no screen set one.
        outContent.getExtras().putString("link", link);
    }

    /** The app's navigation to other screens; a screen that must not be left unasked turns it off while it shows. */
    public boolean navigationEnabled = true;

    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
    }

    /** Back goes to the screen shown over the content (BaseScreen) first, then to the shown screen (its presenter). */
    @Override
    public void onBackPressed() {
        if (BaseScreen.back(this)) return;
        Fragment f = getFragment();
        // A fragment returning true has handled back, so the activity stays.
        if (f instanceof com.vk.core.fragments.FragmentImpl && ((com.vk.core.fragments.FragmentImpl) f).onBackPressed()) return;
        super.onBackPressed();
    }

    /** The user's answers to PermissionHelper's requests. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.vk.permission.PermissionHelper.INSTANCE.onResult(this, requestCode, grantResults);
    }
}
