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
 * The app's own PreferenceFragmentCompat: a subclass sets its PreferenceScreen in onCreatePreferences(Bundle,
 * String), and the screen is shown as a list once the fragment's view and activity exist.
 */
public abstract class PreferenceFragmentCompat extends FragmentImpl {
    /** The list of preferences, while the view exists. */
    public RecyclerView listView;
    /**
     * Stays null until the subclass calls setPreferenceScreen. While it is null, onActivityCreated
     * binds no adapter.
     */
    private PreferenceScreen screen;

    /** Set the screen here with setPreferenceScreen. */
    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    public void setPreferenceScreen(PreferenceScreen screen) {
        this.screen = screen;
    }

    /** The list has its adapter. */
    protected void onBindPreferences() {
    }

    /** Runs after onBindPreferences(), once the bound list is on its way to the screen. */
    protected void afterBindPreferences() {
    }

    public RecyclerView.LayoutManager onCreateLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen screen) {
        return new PreferenceGroupAdapter(screen);
    }

    /**
     * inflater, parent and savedInstanceState are unused. The list is built in code with the
     * layout manager from onCreateLayoutManager.
     */
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(onCreateLayoutManager());
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootKey is always null here. This runs once per fragment creation, before any view
        // exists.
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = onCreateRecyclerView(inflater, container, savedInstanceState);
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a screen the list keeps no adapter, and neither bind hook runs.
        if (screen == null) return;
        listView.setAdapter(onCreateAdapter(screen));
        onBindPreferences();
        afterBindPreferences();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // listView is null between onDestroyView and the next onCreateView.
        listView = null;
    }
}
