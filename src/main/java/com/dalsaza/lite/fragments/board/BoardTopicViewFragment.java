/*
 * Shows a topic's comments as plain text rows, using the paging of CardRecyclerFragment at 100 per
 * page. Each request takes group_id, topic_id and title from the fragment arguments, which
 * TopicNavigator fills. onAttach either creates the topic or loads the first page. Creation writes
 * the new id back into the arguments, so every later board.getComments call sends the real topic.
 */
package com.dalsaza.lite.fragments.board;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaza.lite.api.SimpleCallback;
import com.dalsaza.lite.fragments.CardRecyclerFragment;
import com.vk.api.base.ApiRequest;
import com.vk.core.util.Screen;
import com.vk.navigation.Navigator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A board topic: its title and comments (board.getComments). Opened with topic id -1 it first creates the
 * topic (board.addTopic) and hands its id and title back to the board as the activity's result.
 */
public class BoardTopicViewFragment extends CardRecyclerFragment<JSONObject> {
    /**
     * Reads the inherited data list directly, so its count always matches the rows onDataLoaded
     * has added.
     */
    private final RecyclerView.Adapter adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(text) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(data.get(position).optString("text"));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    };

    public BoardTopicViewFragment() {
        super(100);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must already hold topic_id, group_id and title. An id of -1 sends
        // board.addTopic before any comments are requested.
        if (getArguments().getInt("topic_id") == -1) create();
        else loadData();
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is a plain string, not a resource, so it goes straight to the toolbar. The
        // toolbar exists here because onCreateView runs before onActivityCreated.
        toolbar.setTitle(getArguments().getString("title"));
        if (getArguments().getBoolean("closed")) toolbar.setSubtitle(com.dalsaza.lite.R.string.topic_closed_mark);
    }

    private void create() {
        new ApiRequest<Object>("board.addTopic").param("group_id", getArguments().getInt("group_id")).param("title", getArguments().getString("title"))
                .setCallback(new SimpleCallback<Object>(this) {
                    @Override
                    public void onSuccess(Object id) {
                        // The response is cast to Integer. Storing it makes doLoadData send the
                        // new topic's id instead of -1.
                        getArguments().putInt("topic_id", (Integer) id);
                        // The board receives the new topic as extras id and title, under request
                        // code 1 from TopicNavigator.open.
                        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("id", (Integer) id).putExtra("title", getArguments().getString("title")));
                        // A topic created just now has no comments yet, so this first page
                        // normally comes back empty and ends paging.
                        loadData();
                    }
                }).wrapProgress(getActivity()).exec();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void doLoadData(int offset, int count) {
        new ApiRequest<List<JSONObject>>("board.getComments") {
            @Override
            protected List<JSONObject> parse(JSONObject root) {
                // Each item stays a raw JSONObject. The adapter shows only its text field, which
                // becomes an empty string when absent.
                JSONArray items = root.optJSONObject("response").optJSONArray("items");
                List<JSONObject> comments = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) comments.add(items.optJSONObject(i));
                return comments;
            }
        }.param("group_id", getArguments().getInt("group_id")).param("topic_id", getArguments().getInt("topic_id")).param("offset", offset).param("count", count)
                .setCallback(new SimpleCallback<List<JSONObject>>(this) {
                    @Override
                    public void onSuccess(List<JSONObject> comments) {
                        onDataLoaded(comments);
                        // This runs after every page arrives, so with scroll_to_end set, each
                        // later page also jumps the list to the last row loaded.
                        if (getArguments().getBoolean("scroll_to_end") && list != null) list.scrollToPosition(data.size() - 1);
                    }
                }).exec();
    }

    public static class TopicNavigator extends Navigator {
        public TopicNavigator(int topicId, int gid, String title) {
            super(BoardTopicViewFragment.class);
            args.putInt("topic_id", topicId);
            args.putInt("group_id", gid);
            args.putString("title", title);
        }

        public TopicNavigator setAdmin(boolean admin) {
            args.putBoolean("admin", admin);
            return this;
        }

        public TopicNavigator setClosed(boolean closed) {
            args.putBoolean("closed", closed);
            return this;
        }

        public TopicNavigator setScrollToEnd(boolean scrollToEnd, int commentCount) {
            args.putBoolean("scroll_to_end", scrollToEnd);
            // The comment count is stored beside the scroll flag.
            args.putInt("comments", commentCount);
            return this;
        }

        /** Opens the topic; the board's request code 1 brings back a topic this screen creates. */
        public void open(Activity activity) {
            // Request code 1 is the one whose result carries a topic this screen creates.
            activity.startActivityForResult(getIntent(activity), 1);
        }
    }
}
