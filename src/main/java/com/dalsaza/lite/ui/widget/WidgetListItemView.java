/*
 * Displays one widget-list entry: a title, optional subtitle, age, time, body and action texts, an
 * optional icon and a footer divider. The constructor inflates the layout, tints the age and time
 * icons, and wires both the action label and the whole row to open the bound item's action link.
 * bind stores the item and fills or hides each view, so it has to run before any click reaches the
 * listeners, which read the item.
 */
package com.dalsaza.lite.ui.widget;

import android.content.Context;
import com.dalsaza.lite.R;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.core.util.DrawableUtils;
import com.vk.core.util.Screen;
import com.vk.dto.common.ImageSize;
import com.vk.dto.newsfeed.entries.widget.WidgetList;
import com.vk.imageloader.view.VKImageView;
import com.dalsaza.lite.utils.LinkUtils;

public class WidgetListItemView extends FrameLayout
{

    /**
     * Pixel size handed to getImage when picking the icon, computed once in the static initializer
     * from Screen.dpToPx(48F).
     */
    private static final int iconSize;
    private final TextView ageView;
    private final TextView bodyView;
    private final TextView actionView;
    private final VKImageView iconView;
    /**
     * Item from the latest bind; the listeners read this field at click time, so after a rebind
     * they open the new item's link.
     */
    private WidgetList.Item item;
    private final View footerDivider;
    private final TextView subtitleView;
    private final TextView timeView;
    private final TextView titleView;

    public WidgetListItemView(Context context)
    {
        this(context, null);
    }

    public WidgetListItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WidgetListItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        View view = inflate(getContext(), R.layout.widget_list_item, this);
        iconView = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.widget_list_subtitle);
        ageView = view.findViewById(R.id.widget_list_age);
        timeView = view.findViewById(R.id.time);
        bodyView = view.findViewById(R.id.text);
        actionView = view.findViewById(R.id.widget_list_action);
        footerDivider = view.findViewById(R.id.widget_list_divider);
        DrawableUtils.setTintedDrawable(ageView, R.drawable.widget_list_age_icon, R.color.widget_list_icon_tint);
        DrawableUtils.setTintedDrawable(timeView, R.drawable.widget_list_time_icon, R.color.widget_list_icon_tint);
        actionView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View clicked)
            {
                // The action label and the row open the same link with the same params.
                LinkUtils.openLink(clicked.getContext(), item.getActionLink(), item.getActionParams());
            }
        });
        setOnClickListener(new View.OnClickListener() {

            public void onClick(View clicked)
            {
                LinkUtils.openLink(clicked.getContext(), item.getActionLink(), item.getActionParams());
            }
        });
    }

    /**
     * Null or empty text sets GONE (8) so the row collapses instead of keeping a blank line; any
     * other text sets VISIBLE (0).
     */
    private static void setTextOrHide(TextView textView, CharSequence text)
    {
        textView.setText(text);
        int i;
        if(TextUtils.isEmpty(text))
            i = 8;
        else
            i = 0;
        textView.setVisibility(i);
    }

    public void bind(WidgetList.Item newItem, boolean showDivider)
    {
        item = newItem;
        // The title is set directly and never hidden, unlike the other text fields.
        titleView.setText(newItem.getTitle());
        setTextOrHide(subtitleView, newItem.getSubtitle());
        setTextOrHide(ageView, newItem.getAge());
        setTextOrHide(timeView, newItem.getTime());
        setTextOrHide(bodyView, newItem.getText());
        setTextOrHide(actionView, newItem.getActionText());
        int i;
        if(showDivider)
            i = 0;
        else
            i = 8;
        footerDivider.setVisibility(i);
        // With no image for iconSize the icon is hidden and its drawable cleared, so a picture
        // loaded for an earlier item is not left in place.
        ImageSize imageSize = newItem.getImage(iconSize);
        if(imageSize == null)
            i = 8;
        else
            i = 0;
        iconView.setVisibility(i);
        if(imageSize == null)
            iconView.setImageDrawable(null);
        else
            iconView.load(imageSize.getUrl());
    }

    static 
    {
        iconSize = Screen.dpToPx(48F);
    }

}
