/*
 * Shows a preference screen as cards: it wraps the preference adapter to report a card item type
 * per row, draws thin dividers between plain rows, and can scroll to and flash one preference
 * named by the "pref_to_highlight" argument. onCreate reads that key, onCreateAdapter wraps the
 * base adapter and looks up the key's row, afterBindPreferences scrolls there after 500 ms, and
 * onBindViewHolder flashes the row the first time it binds. The card decorator is rebuilt on view
 * creation, on binding and on configuration change, using the width and tablet flag refreshed in
 * onAttach and onConfigurationChanged.
 */
package com.dalsaza.lite.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.util.Screen;
import com.dalsaza.lite.fragments.j.PreferenceFragmentCompat;
import com.dalsaza.lite.ui.CardItemDecorator;
import com.dalsaza.lite.ui.MaterialSectionDividerPreference;
import com.dalsaza.lite.ui.adapter.RecyclerWrapperAdapter;
import com.dalsaza.lite.ui.recyclerview.Provider;
import com.dalsaza.lite.ui.util.HighlightHelper;

import me.grishka.appkit.utils.V;
import me.grishka.appkit.views.DividerItemDecoration;

public class MaterialPreferenceFragment extends PreferenceFragmentCompat {
    private CardItemDecorator itemDecorator;
    protected MaterialPreferenceFragment.PreferenceWrapperAdapter adapter = null;
    /**
     * Read by createItemDecorator for tablet side padding, so it must be refreshed before a
     * decorator is rebuilt.
     */
    protected int screenWidthDp;
    protected boolean isTablet;
    /**
     * Empty means no highlight; onCreate replaces it from the arguments when present.
     */
    private String prefToHighlight = "";
    /**
     * Stays -1 unless the wrapper adapter finds a matching key; afterBindPreferences scrolls only
     * for values of 0 or more.
     */
    private int highlightPosition = -1;
    /**
     * Set once the row is flashed, so rebinding the same position while scrolling does not flash
     * it again.
     */
    private boolean highlightDone = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.listView.setScrollBarStyle(33554432);
        this.updateDecorator();
    }

    /**
     * Acts only once the wrapper adapter, which implements Provider, is attached; removing the old
     * decorator first keeps repeated calls from stacking decorations and padding.
     */
    private void updateDecorator() {
        if(this.listView.getAdapter() instanceof Provider) {
            this.listView.removeItemDecoration(this.itemDecorator);
            this.itemDecorator = this.createItemDecorator();
            this.listView.addItemDecoration(this.itemDecorator);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view so the next view gets a decorator bound to its own list.
        this.itemDecorator = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.updateScreenInfo();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
    }

    protected void updateScreenInfo() {
        this.screenWidthDp = this.getResources().getConfiguration().screenWidthDp;
        this.isTablet = Screen.isTablet(this.getActivity());
    }

    @Override
    protected void onBindPreferences() {
        super.onBindPreferences();
        this.updateDecorator();
    }

    @Override
    protected void afterBindPreferences() {
        super.afterBindPreferences();
        if(this.highlightPosition >= 0) {
            // The scroll goes through the layout manager's smoothScrollToPosition, which
            // CenterLayoutManager replaces with SmoothCenterScroller.
            this.listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MaterialPreferenceFragment.this.listView.getLayoutManager().smoothScrollToPosition(MaterialPreferenceFragment.this.listView, (RecyclerView.State)null, MaterialPreferenceFragment.this.highlightPosition);
                }
            }, 500L);
        }
    }

    /**
     * Side padding on tablets is half the width beyond 924 dp, floored at 16, passed to V.a.
     * Example: screenWidthDp 1200 gives (1200 - 924) / 2 = 138; 900 gives -12, raised to 16. Other
     * devices get 0.
     */
    protected CardItemDecorator createItemDecorator() {
        boolean isTablet = Screen.isTablet(this.getContext());
        CardItemDecorator dec = new CardItemDecorator(this.listView, !isTablet);
        dec.setPadding(V.a(2.0F), V.a(3.0F), V.a(8.0F), 0);
        // on tablets the list is centered with side padding
        int padding = 0;
        if(isTablet) {
            padding = V.a(Math.max(16, (this.screenWidthDp - 924) / 2));
        }

        this.listView.setPadding(padding, 0, padding, 0);
        return dec;
    }

    @Override
    public RecyclerView.LayoutManager onCreateLayoutManager() {
        return new CenterLayoutManager(this.getActivity());
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // getPreferenceAt and the highlight search cast the wrapped adapter to
        // PreferenceGroupAdapter, so the base class must return one.
        this.adapter = new MaterialPreferenceFragment.PreferenceWrapperAdapter(super.onCreateAdapter(preferenceScreen));
        return this.adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments Bundle; without one getArguments() returns null and this line throws.
        this.prefToHighlight = this.getArguments().getString("pref_to_highlight", this.prefToHighlight);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        RecyclerView localRecyclerView = super.onCreateRecyclerView(paramLayoutInflater, paramViewGroup, paramBundle);
        DividerItemDecoration divider = new DividerItemDecoration(new ColorDrawable(637534208), V.a(0.5F));
        divider.a(new DividerItemDecoration.a() {
            public boolean z_(int paramInt) {
                // A position past the end yields null, so the last row keeps its divider unless it
                // is itself a category.
                Preference pref = MaterialPreferenceFragment.this.adapter.getPreferenceAt(paramInt);
                Preference nextPref = MaterialPreferenceFragment.this.adapter.getPreferenceAt(paramInt + 1);
                // no divider around categories or before a section divider
                return !(pref instanceof PreferenceCategory
                        || nextPref instanceof PreferenceCategory
                        || nextPref instanceof MaterialSectionDividerPreference);
            }
        });
        localRecyclerView.addItemDecoration(divider);
        return localRecyclerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Width and tablet flag are refreshed before the decorator is rebuilt because
        // createItemDecorator reads them.
        this.updateScreenInfo();
        this.updateDecorator();
    }

    /**
     * The constructor searches for the highlight position at once, so prefToHighlight must already
     * be read in onCreate(Bundle) before the adapter is created.
     */
    private class PreferenceWrapperAdapter extends RecyclerWrapperAdapter implements Provider {
        final MaterialPreferenceFragment fragment;
        public PreferenceWrapperAdapter(RecyclerView.Adapter wrapped) {
            super(wrapped);
            this.fragment = MaterialPreferenceFragment.this;

            this.highlightMatchingPref();
        }

        private void highlightMatchingPref() {
            // With no key the search is skipped and highlightPosition stays -1, so nothing is
            // scrolled to or flashed.
            if(this.fragment.prefToHighlight == null || this.fragment.prefToHighlight.isEmpty()) {
                return;
            }
            int count = wrappedAdapter.getItemCount();
            for(int i = 0; i < count; ++i) {
                Preference pref = ((PreferenceGroupAdapter) wrappedAdapter).getItem(i);
                // The key is on the left of equals, so a preference whose C() is null just fails
                // to match; the loop stops at the first match.
                if(fragment.prefToHighlight.equals(pref.C())) {
                    fragment.highlightPosition = i;
                    break;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            View view = holder.itemView;
            if(position == fragment.highlightPosition && !fragment.highlightDone) {
                HighlightHelper.highlight(view);
                fragment.highlightDone = true;
            }
        }

        /**
         * Position 0 gives 2 on tablets and 1 otherwise; later, a category gives 2, a row followed
         * by a non-category gives 1, and a row followed by a category or by the end gives 4.
         * Example: the last row has a null next preference and gives 4.
         */
        public int itemTypeAt(int position) {
            Preference curpref = this.getPreferenceAt(position);
            Preference nextPref = this.getPreferenceAt(position + 1);
            if(position == 0 && fragment.isTablet) {
                return 2;
            } else if(position == 0) {
                return 1;
            } else {
                return curpref instanceof PreferenceCategory?2: (!(nextPref instanceof PreferenceCategory) && nextPref != null?1:4);
            }
        }

        /**
         * Out-of-range positions return null instead of throwing, which lets itemTypeAt and the
         * divider check look one row ahead at the end of the list.
         */
        public Preference getPreferenceAt(int position) {
            return position < this.getItemCount() && position >= 0?((PreferenceGroupAdapter) wrappedAdapter).getItem(position):null;
        }
    }

    /**
     * The three constructors only pass through to LinearLayoutManager; the only changed behavior
     * is smooth scrolling.
     */
    public static class CenterLayoutManager extends LinearLayoutManager {
        public CenterLayoutManager(Context context) {
            super(context);
        }

        public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // The state argument is unused; afterBindPreferences passes null for it.
            RecyclerView.SmoothScroller smoothScroller = new SmoothCenterScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            this.startSmoothScroll(smoothScroller);
        }
    }
}
