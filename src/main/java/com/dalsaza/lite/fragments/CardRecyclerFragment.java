/*
 * Keeps every loaded row in data and shows them in a RecyclerView that onCreateView builds in code
 * under a Toolbar; onDestroyView drops both views while the rows stay. Three flags drive paging:
 * loading stops overlapping loads, refreshing tells the next page to replace the rows, and
 * moreAvailable ends paging. The scroll listener asks loadData for more rows, and each finished
 * page passes through onDataLoaded to updateList. The title and the menu are stored or rebuilt, so
 * a title set before the view exists still appears once onCreateView runs.
 */
package com.dalsaza.lite.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsaza.lite.ui.CardItemDecorator;
import com.vk.api.base.ApiRequest;
import com.vk.core.fragments.FragmentImpl;
import com.vk.core.util.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of cards under its own toolbar. Subclasses load a page in doLoadData(offset, count) and hand it
 * to onDataLoaded(List); the next page loads as the list nears its end, until a page comes back short.
 */
public abstract class CardRecyclerFragment<T> extends FragmentImpl {
    /** The rows shown. */
    public final ArrayList<T> data = new ArrayList<>();
    /** The request loading a page, while it runs. */
    public ApiRequest currentRequest;
    protected final int perPage;
    protected RecyclerView list;
    protected Toolbar toolbar;
    private int titleRes;
    /**
     * Cleared only in onDataLoaded, so a subclass must call it before loadData will start another
     * page.
     */
    private boolean loading;
    private boolean refreshing;
    private boolean moreAvailable = true;

    public CardRecyclerFragment(int perPage) {
        this.perPage = perPage;
    }

    protected abstract RecyclerView.Adapter getAdapter();

    /** Loads count rows from offset. */
    public abstract void doLoadData(int offset, int count);

    /** Loads the next page. */
    public void loadData() {
        if (loading || !moreAvailable) return;
        loading = true;
        // The offset is the count of rows already held: with perPage 100 and 100 rows, this asks
        // for rows 100 to 199.
        doLoadData(data.size(), perPage);
    }

    /** Loads the first page again, which then replaces the rows. */
    public void reload() {
        // This does not check loading, so it starts even while a page is in flight; refreshing
        // makes the next onDataLoaded clear the rows first.
        loading = refreshing = moreAvailable = true;
        doLoadData(0, perPage);
    }

    public void onDataLoaded(List<T> page) {
        if (refreshing) data.clear();
        data.addAll(page);
        loading = refreshing = false;
        // A short page ends paging: with perPage 100, a page of 37 sets it false, while exactly
        // 100 keeps it true and allows one more, possibly empty, request.
        moreAvailable = page.size() >= perPage;
        updateList();
    }

    public void updateList() {
        // list is null before onCreateView and after onDestroyView; rows loaded then are kept and
        // show when a view is built again.
        if (list != null) list.getAdapter().notifyDataSetChanged();
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
        if (toolbar != null) toolbar.setTitle(titleRes);
    }

    /** Builds the toolbar's menu again. */
    public void invalidateOptionsMenu() {
        if (toolbar == null) return;
        Menu menu = toolbar.getMenu();
        menu.clear();
        // This needs an attached activity for its menu inflater.
        onCreateOptionsMenu(menu, getActivity().getMenuInflater());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(context);
        toolbar.setBackgroundColor(0xFF5181B8);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        if (titleRes != 0) toolbar.setTitle(titleRes);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        root.addView(toolbar);
        list = new RecyclerView(context);
        final LinearLayoutManager layout = new LinearLayoutManager(context);
        list.setLayoutManager(layout);
        list.setAdapter(getAdapter());
        list.addItemDecoration(new CardItemDecorator(list, !Screen.isTablet(context)));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // The listener fires on every scroll step, and loadData's guard stops repeats.
                // With 40 rows, position 35 or later loads the next page.
                if (layout.findLastVisibleItemPosition() >= data.size() - 5) loadData();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        invalidateOptionsMenu();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so callbacks that arrive later skip view work through their null checks.
        list = null;
        toolbar = null;
    }
}
