package com.dalsaza.lite.ui.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter that says how its rows join into cards: 2 top of a card, 1 middle, 4 bottom, 6 a card of its own.
 * By default the row's view type says it.
 */
public interface Provider {
    default int itemTypeAt(int position) {
        return ((RecyclerView.Adapter) this).getItemViewType(position);
    }
}
