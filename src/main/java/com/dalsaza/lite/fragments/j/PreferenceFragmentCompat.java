package com.dalsaza.lite.fragments.j;

import android.os.Bundle;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.fragments.FragmentImpl;

/**
 * The app's own PreferenceFragmentCompat: a subclass sets its PreferenceScreen in a(Bundle, String), and the
 * screen is shown as a list once the fragment's view and activity exist.
 */
public abstract class PreferenceFragmentCompat extends FragmentImpl {
    /** The list of preferences, while the view exists. */
    public RecyclerView ai;
    private PreferenceScreen screen;

    /** onCreatePreferences(): set the screen here with setPreferenceScreen. */
    public abstract void a(Bundle savedInstanceState, String rootKey);

    public void setPreferenceScreen(PreferenceScreen screen) {
        this.screen = screen;
    }

    /** onBindPreferences(): the list has its adapter. */
    protected void as() {
    }

    /** Runs after as(), once the bound list is on its way to the screen. */
    protected void at() {
    }

    /** onCreateLayoutManager() */
    public RecyclerView.LayoutManager av() {
        return new LinearLayoutManager(getContext());
    }

    /** onCreateAdapter() */
    protected RecyclerView.Adapter b(PreferenceScreen screen) {
        return new PreferenceGroupAdapter(screen);
    }

    /** onCreateRecyclerView() */
    public RecyclerView d(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(av());
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ai = d(inflater, container, savedInstanceState);
        return ai;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (screen == null) return;
        ai.setAdapter(b(screen));
        as();
        at();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ai = null;
    }
}
