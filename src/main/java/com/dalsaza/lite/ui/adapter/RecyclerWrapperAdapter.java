/*
 * Forwards holder creation, binding, view types and item count straight to the wrapped adapter, so
 * on its own it shows the same rows at the same positions.
 */
package com.dalsaza.lite.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/** An adapter that shows another adapter's rows as they are; subclasses add to them. */
public class RecyclerWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions pass through unchanged, so a subclass that adds rows has to map positions before
     * delegating.
     */
    protected final RecyclerView.Adapter wrappedAdapter;

    public RecyclerWrapperAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * The raw wrapped adapter makes this call unchecked; the holder passed in was created by that
     * same adapter in onCreateViewHolder.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }
}
