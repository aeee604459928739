/*
 * Shows a document attachment inside a message list row: an image preview, a label with the
 * extension and size, the message time and an upload progress view. createView inflates the layout
 * and wires the click, long-click and upload-click listeners. Those listeners read msg, nestedMsg
 * and attach only when clicked, so they act on whatever bind stored last. bind loads the local and
 * remote images, sets the corner radii and selection tint, fills the label and shows progress
 * while the attach is syncing. updateProgress and hideProgress act only when the local id matches
 * the attach currently bound, because the holder is reused for other attaches.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.extensions.ViewGroupExt;
import com.vk.core.util.ContextExt;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.NestedMsg;
import com.vk.im.engine.models.messages.WithUserContent;
import com.vk.im.ui.R;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase;
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs;
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable;
import com.vk.im.ui.formatters.FileSizeFormatter;
import com.vk.im.ui.views.FrescoImageView;
import com.vk.im.ui.views.MsgImageSelectionColorFilter;
import com.vk.im.ui.views.msg.upload.UploadProgressView;

public class MsgPartDocPreviewHolder extends MsgPartHolderBase
{
  private FileSizeFormatter sizeFormatter;
  private StringBuilder infoBuilder = new StringBuilder();
  /**
   * The same drawable is the image's placeholder and receives the same corner radii, so both
   * shapes match.
   */
  private MsgImagePlaceholderDrawable placeholder;
  private ColorFilter selectionFilter;
  private int smallRadius;
  private int bigRadius;
  private FrescoImageView image;
  private TextView defaultLabel;
  private TextView playLabel;
  private UploadProgressView uploadProgress;
  private TextView timeView;
  private MsgListAdapterCallback callback;
  private Msg msg;
  private NestedMsg nestedMsg;
  private AttachDoc attach;

  private void applyCorners(MsgPartHolderBindArgs paramMsgPartHolderBindArgs)
  {
    // Per-corner radii are used only when the args ask for aligned corners and the part is inside
    // a bubble. Otherwise one radius is used for every corner: small inside a bubble, big outside.
    if ((paramMsgPartHolderBindArgs.alignCorners) && (paramMsgPartHolderBindArgs.inBubble))
    {
      // top and bottom corners depend on the content around the image
      WithUserContent localContent = (WithUserContent)paramMsgPartHolderBindArgs.msg;
      int i1;
      if (localContent.hasTopContent())
        i1 = this.smallRadius;
      else
        i1 = this.bigRadius;
      int i2;
      // The bottom radius is big only when nothing follows the image and the message has at most
      // one attach. Example: a single document with text above gets small top corners and big
      // bottom corners.
      if ((!localContent.hasBottomContent()) && (localContent.getAttachList().size() <= 1))
        i2 = this.bigRadius;
      else
        i2 = this.smallRadius;
      // Passes the top radius twice, then the bottom radius twice.
      this.image.setCornerRadii(i1, i1, i2, i2);
      this.placeholder.setCornerRadii(i1, i1, i2, i2);
    }
    else
    {
      FrescoImageView localFrescoImageView = this.image;
      int i;
      if (paramMsgPartHolderBindArgs.inBubble)
        i = this.smallRadius;
      else
        i = this.bigRadius;
      localFrescoImageView.setCornerRadius(i);
      MsgImagePlaceholderDrawable localMsgImagePlaceholderDrawable = this.placeholder;
      if (paramMsgPartHolderBindArgs.inBubble)
        i = this.smallRadius;
      else
        i = this.bigRadius;
      localMsgImagePlaceholderDrawable.setCornerRadius(i);
    }
  }

  public View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    Context localContext = paramViewGroup.getContext();
    localContext.getResources();
    View localView = paramLayoutInflater.inflate(R.layout.vkim_msg_part_doc_preview, paramViewGroup, false);
    this.image = ((FrescoImageView)localView.findViewById(R.id.image));
    this.defaultLabel = ((TextView)localView.findViewById(R.id.label_default));
    this.playLabel = ((TextView)localView.findViewById(R.id.label_play));
    this.uploadProgress = ((UploadProgressView)localView.findViewById(R.id.upload));
    this.timeView = ((TextView)localView.findViewById(R.id.time));
    this.sizeFormatter = new FileSizeFormatter(localContext);
    this.placeholder = new MsgImagePlaceholderDrawable(localContext);
    // Both radii come from theme attributes, so they follow the current theme.
    this.smallRadius = ContextExt.getDimenFromAttr(localContext, R.attr.im_msg_part_corner_radius_small);
    this.bigRadius = ContextExt.getDimenFromAttr(localContext, R.attr.im_msg_part_corner_radius_big);
    this.selectionFilter = new MsgImageSelectionColorFilter(localContext);
    this.image.setPlaceholder(this.placeholder);
    ViewGroupExt.setOnClickListener(localView, new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        if (MsgPartDocPreviewHolder.this.callback != null)
          MsgPartDocPreviewHolder.this.callback.onAttachClick(MsgPartDocPreviewHolder.this.msg, MsgPartDocPreviewHolder.this.nestedMsg, MsgPartDocPreviewHolder.this.attach);
      }
    });
    // Returns true, which consumes the long click, only when a callback received it.
    localView.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View paramView)
      {
        if (MsgPartDocPreviewHolder.this.callback != null)
        {
          MsgPartDocPreviewHolder.this.callback.onAttachLongClick(MsgPartDocPreviewHolder.this.msg, MsgPartDocPreviewHolder.this.nestedMsg, MsgPartDocPreviewHolder.this.attach);
          return true;
        }
        return false;
      }
    });
    // A tap on the progress view goes to onAttachUploadClick instead of the row's attach click.
    this.uploadProgress.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        if (MsgPartDocPreviewHolder.this.callback != null)
          MsgPartDocPreviewHolder.this.callback.onAttachUploadClick(MsgPartDocPreviewHolder.this.msg, MsgPartDocPreviewHolder.this.nestedMsg, MsgPartDocPreviewHolder.this.attach);
      }
    });
    return localView;
  }

  public void updateProgress(int paramInt1, int paramInt2, int paramInt3)
  {
    // Updates from another attach's upload are ignored, which matters once the holder has been
    // rebound.
    if (isSameAttach(paramInt1))
    {
      this.uploadProgress.setVisibility(View.VISIBLE);
      this.uploadProgress.setProgressMin(0);
      this.uploadProgress.setProgressValue(paramInt2);
      this.uploadProgress.setProgressMax(paramInt3);
    }
  }

  public void bind(MsgPartHolderBindArgs paramMsgPartHolderBindArgs)
  {
    this.callback = paramMsgPartHolderBindArgs.callback;
    this.msg = paramMsgPartHolderBindArgs.msg;
    this.nestedMsg = paramMsgPartHolderBindArgs.nestedMsg;
    // The attach in the args must be an AttachDoc, or the cast fails.
    this.attach = ((AttachDoc)paramMsgPartHolderBindArgs.attach);
    this.image.setLocalImage(this.attach.getLocalImageList());
    this.image.setRemoteImage(this.attach.getRemoteImageList());
    applyCorners(paramMsgPartHolderBindArgs);
    setSelected(paramMsgPartHolderBindArgs.selected);
    // The builder is reused for every bind, so it is cleared first to drop the previous label.
    this.infoBuilder.setLength(0);
    // Example: extension "pdf" starts the label as "PDF · ", and the formatter then appends the
    // size text.
    this.infoBuilder.append(this.attach.getExtension().toUpperCase()).append(" \u00b7 ");
    this.sizeFormatter.format(this.attach.getSize(), this.infoBuilder);
    // A gif extension, matched in any case, puts the label on the play label. Any other extension
    // uses the default label, and the hidden label's text is cleared.
    if ("gif".equalsIgnoreCase(this.attach.getExtension()))
    {
      this.playLabel.setText(this.infoBuilder);
      this.playLabel.setVisibility(View.VISIBLE);
      this.defaultLabel.setText(null);
      this.defaultLabel.setVisibility(View.GONE);
    }
    else
    {
      this.playLabel.setText(null);
      this.playLabel.setVisibility(View.GONE);
      this.defaultLabel.setText(this.infoBuilder);
      this.defaultLabel.setVisibility(View.VISIBLE);
    }
    if (this.attach.getSyncState().isInProgress())
    {
      this.uploadProgress.setVisibility(View.VISIBLE);
      this.uploadProgress.setProgressMin(0);
      // Progress for the attach's local id comes from the args, with 0 as the value and 100 as the
      // maximum when the id has no entry.
      this.uploadProgress.setProgressValue(paramMsgPartHolderBindArgs.uploadProgressValues.get(this.attach.getLocalId(), 0));
      this.uploadProgress.setProgressMax(paramMsgPartHolderBindArgs.uploadProgressMaxValues.get(this.attach.getLocalId(), 100));
    }
    else
    {
      this.uploadProgress.setVisibility(View.GONE);
    }
    bindTime(paramMsgPartHolderBindArgs, this.timeView);
  }

  public void setSelected(boolean paramBoolean)
  {
    ColorFilter localColorFilter = null;
    FrescoImageView localFrescoImageView = this.image;
    // Selection tints the image with the selection filter, and a null filter removes the tint.
    if (paramBoolean)
      localColorFilter = this.selectionFilter;
    localFrescoImageView.setColorFilter(localColorFilter);
  }

  public boolean isSameAttach(int paramInt)
  {
    boolean bool;
    // Returns false when no attach has been bound yet.
    if ((this.attach != null) && (this.attach.getLocalId() == paramInt))
      bool = true;
    else
      bool = false;
    return bool;
  }

  @Override
  public View getViewById(int paramInt)
  {
    // Needs a bound attach. It returns the image for this attach's local id and lets the base
    // class handle any other id.
    if (this.attach.getLocalId() == paramInt)
      return this.image;
    return super.getViewById(paramInt);
  }

  public void hideProgress(int paramInt)
  {
    if (isSameAttach(paramInt))
      this.uploadProgress.setVisibility(View.GONE);
  }
}
