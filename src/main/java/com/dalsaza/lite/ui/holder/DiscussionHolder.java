/*
 * Inflates one row layout and wires its click handlers once in the constructor, then fills the row
 * for each topic in bind. The handlers read the topic field when they fire, so they act on the
 * most recently bound topic. A tap opens the topic from the start, a long press asks the listener
 * for a menu, and a tap on the info line opens the topic at its end.
 */
package com.dalsaza.lite.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.dalsaza.lite.api.BoardTopic;

/** A board topic row: title, closed and fixed marks, comment count and last update. */
public class DiscussionHolder extends RecyclerView.ViewHolder {
    private final TextView title;
    private final TextView info;
    private final View closed;
    private final View fixed;
    private BoardTopic topic;

    public DiscussionHolder(Context context, TopicListener listener) {
        // Inflating with a null parent leaves the root without layout params, so the next line
        // sets match-parent width and wrap-content height explicitly.
        super(LayoutInflater.from(context).inflate(R.layout.discussion_item, null));
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        title = itemView.findViewById(R.id.title);
        info = itemView.findViewById(R.id.info);
        closed = itemView.findViewById(R.id.closed);
        fixed = itemView.findViewById(R.id.fixed);
        itemView.setOnClickListener(v -> listener.openTopic(topic, false));
        // The listener's boolean is the long-click result, so returning true consumes the press.
        itemView.setOnLongClickListener(v -> listener.showTopicMenu(topic));
        // The last-update line opens the topic at its newest comments.
        info.setOnClickListener(v -> listener.openTopic(topic, true));
    }

    public void bind(BoardTopic topic) {
        this.topic = topic;
        title.setText(topic.title);
        // topic.updated is in seconds and formatDateTime takes milliseconds, so 1000 becomes
        // 1000000.
        String updated = DateUtils.formatDateTime(itemView.getContext(), topic.updated * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        // topic.comments picks the plural form and is also the first format argument; the
        // formatted date is the second.
        info.setText(itemView.getResources().getQuantityString(R.plurals.topic_comments, topic.comments, topic.comments, updated));
        // Bit 1 of flags shows the closed mark and bit 2 the fixed mark. Flags 3 shows both marks,
        // and 0 shows neither.
        closed.setVisibility((topic.flags & 1) != 0 ? View.VISIBLE : View.GONE);
        fixed.setVisibility((topic.flags & 2) != 0 ? View.VISIBLE : View.GONE);
    }

    public interface TopicListener {
        void openTopic(BoardTopic topic, boolean scrollToEnd);

        boolean showTopicMenu(BoardTopic topic);
    }
}
