/*
 * Shows a gift stickers product attachment as a large rounded image, an optional description, a
 * button and the message time. createView gives the image, its placeholder and its fill background
 * one shared big radius, and wires both the image and the button to the same click and long-click
 * callbacks. Those callbacks read msg, nestedMsg and product only when clicked, so they act on
 * what bind stored last. bind sets the remote image and shows the message body as the description,
 * with emoji replaced, hiding the description when the body is empty.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExt;
import com.vk.core.util.ContextExt;
import com.vk.emoji.Emoji;
import com.vk.im.engine.models.attaches.AttachGiftStickersProduct;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgGiftFillerDrawable;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.views.FrescoImageView;

public class MsgPartGiftStickersLargeHolder extends MsgPartHolderBase
{
  private FrescoImageView image;
  private TextView descriptionView;
  private Button button;
  private TextView timeView;
  private MsgListAdapterCallback callback;
  private Msg msg;
  private NestedMsg nestedMsg;
  private AttachGiftStickersProduct product;

  public View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    Context localContext = paramViewGroup.getContext();
    View localView = paramLayoutInflater.inflate(R.layout.vkim_msg_part_gift_stickers_large, paramViewGroup, false);
    this.image = ((FrescoImageView)localView.findViewById(R.id.image));
    this.descriptionView = ((TextView)localView.findViewById(R.id.description));
    this.button = ((Button)localView.findViewById(R.id.button));
    this.timeView = ((TextView)localView.findViewById(R.id.time));
    // One radius from the theme attribute is shared by the image, the placeholder and the fill
    // drawable, so their corners line up.
    int i = ContextExt.getDimenFromAttr(localContext, R.attr.im_msg_part_corner_radius_big);
    this.image.setCornerRadius(i);
    this.image.setPlaceholder(new MsgImagePlaceholderDrawable(localContext, i));
    this.image.setBgFillDrawable(new MsgGiftFillerDrawable(localContext, i));
    ViewGroupExt.setOnClickListener(this.image, new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        if (MsgPartGiftStickersLargeHolder.this.callback != null)
          MsgPartGiftStickersLargeHolder.this.callback.onAttachClick(MsgPartGiftStickersLargeHolder.this.msg, MsgPartGiftStickersLargeHolder.this.nestedMsg, MsgPartGiftStickersLargeHolder.this.product);
      }
    });
    // Returns true, which consumes the long click, only when a callback received it. The button's
    // long-click listener behaves the same way.
    this.image.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View paramView)
      {
        if (MsgPartGiftStickersLargeHolder.this.callback != null)
        {
          MsgPartGiftStickersLargeHolder.this.callback.onAttachLongClick(MsgPartGiftStickersLargeHolder.this.msg, MsgPartGiftStickersLargeHolder.this.nestedMsg, MsgPartGiftStickersLargeHolder.this.product);
          return true;
        }
        return false;
      }
    });
    // The button sends the same onAttachClick as a tap on the image.
    this.button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        if (MsgPartGiftStickersLargeHolder.this.callback != null)
          MsgPartGiftStickersLargeHolder.this.callback.onAttachClick(MsgPartGiftStickersLargeHolder.this.msg, MsgPartGiftStickersLargeHolder.this.nestedMsg, MsgPartGiftStickersLargeHolder.this.product);
      }
    });
    this.button.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View paramView)
      {
        if (MsgPartGiftStickersLargeHolder.this.callback != null)
        {
          MsgPartGiftStickersLargeHolder.this.callback.onAttachLongClick(MsgPartGiftStickersLargeHolder.this.msg, MsgPartGiftStickersLargeHolder.this.nestedMsg, MsgPartGiftStickersLargeHolder.this.product);
          return true;
        }
        return false;
      }
    });
    return localView;
  }

  public void bind(MsgPartHolderBindArgs paramMsgPartHolderBindArgs)
  {
    this.msg = paramMsgPartHolderBindArgs.msg;
    this.nestedMsg = paramMsgPartHolderBindArgs.nestedMsg;
    // The attach in the args must be an AttachGiftStickersProduct, or the cast fails.
    this.product = ((AttachGiftStickersProduct)paramMsgPartHolderBindArgs.attach);
    this.callback = paramMsgPartHolderBindArgs.callback;
    this.image.setRemoteImage(this.product.getImageList());
    // The message must be a MsgFromUser. The description is the message body, not text from the
    // product.
    String str = ((MsgFromUser)this.msg).getBody();
    TextView localTextView = this.descriptionView;
    int i;
    // 8 is View.GONE and 0 is View.VISIBLE, so an empty or null body hides the description.
    if (TextUtils.isEmpty(str))
      i = 8;
    else
      i = 0;
    localTextView.setVisibility(i);
    // The text is set even when the view is hidden, so a reused holder does not keep the old
    // description.
    this.descriptionView.setText(Emoji.getInstance().replaceEmoji(str));
    bindTime(paramMsgPartHolderBindArgs, this.timeView);
  }
}
