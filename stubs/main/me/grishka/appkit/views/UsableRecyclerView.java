package me.grishka.appkit.views;

import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for the appkit library (not served): only the adapter base the app uses, under the name it calls.
 */
public class UsableRecyclerView {
    public abstract static class a<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    }
}
