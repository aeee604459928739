package android.support.v7.preference;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for support preference-v7's PreferenceGroupAdapter (not served): one row per preference of the
 * group, a category's preferences right after it.
 */
public class PreferenceGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Preference> items = new ArrayList<>();

    public PreferenceGroupAdapter(PreferenceGroup group) {
        add(group);
    }

    private void add(PreferenceGroup group) {
        for (Preference preference : group.children) {
            items.add(preference);
            if (preference instanceof PreferenceGroup) add((PreferenceGroup) preference);
        }
    }

    public Preference getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Rows of one class share a view type: the position of the first of them. */
    @Override
    public int getItemViewType(int position) {
        // The library gives rows view types by layout resource, not by class.
        int type = 0;
        while (items.get(type).getClass() != items.get(position).getClass()) type++;
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = items.get(viewType).onCreateView(parent);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof TextView) ((TextView) holder.itemView).setText(getItem(position).title);
    }
}
