/*
 * Controls the dialogs list screen: a RecyclerView plus a progress view and three empty-state
 * sub-controllers, all built in createView, which must run before the other methods because it
 * sets their fields. applyInfo maps an incoming DialogsListInfo to a state code in stateList, and
 * renderState uses that code to choose which view is visible. Showing dialogs posts a deferred
 * check that asks the callback for more items when the last visible row is near the end. User
 * actions go to an optional callback, and popups go to PopupHelper together with
 * stateList.profiles. onStart and onStop add and remove the scroll listeners, and onDestroyView
 * clears pending posts and unregisters the time receiver that createView registered.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.ui.R;
import com.vk.im.ui.components.BaseViewController;
import com.vk.im.ui.components.common.DialogAction;
import com.vk.im.ui.components.common.DialogsFilterChangeSource;
import com.vk.im.ui.components.common.NotifyIdUtils;
import com.vk.im.ui.components.dialogs_list.vc_models.DialogsListInfo;
import com.vk.im.ui.components.dialogs_list.vc_models.ScrollParams;
import com.vk.im.ui.utils.IntentUtils;
import com.vk.im.ui.utils.recycler.GrowingRecycledViewPool;
import com.vk.im.ui.utils.recycler.OnThresholdSumScrollListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DialogsListVc extends BaseViewController
{
  private Context context;
  private Handler handler;
  private TimeChangeReceiver timeReceiver;
  private PopupHelper popupHelper;
  private View progressView;
  private RecyclerView list;
  private LinearLayoutManager layoutManager;
  private Adapter adapter;
  /**
   * Holds the state code (1 to 5), the list data and the profiles that popups and click callbacks
   * use.
   */
  private StateList stateList;
  private StateComposing stateComposing;
  private RecyclerScrollListener recyclerScrollListener;
  private ScrollListener thresholdListener;

  /**
   * Can be null. Every use checks it first, and setCallback also passes it on to popupHelper once
   * that exists.
   */
  private DialogsListVcCallback callback = null;

  private final EmptyStateCallback emptyStateCallback = new EmptyStateCallback(this);
  private EmptyMainVc emptyMainVc;
  private EmptyUnreadVc emptyUnreadVc;
  private EmptyRequestsVc emptyRequestsVc;

  /**
   * The state codes are 1 progress, 2 main empty, 3 unread empty, 4 requests empty and 5 dialogs.
   * Only the dialogs branch uses paramObject, which it passes on to onLoadMore.
   */
  private void renderState(Object paramObject)
  {
    if (this.stateList.state == 1)
    {
      showProgress();
      return;
    }
    if (this.stateList.state == 2)
    {
      showEmpty();
      return;
    }
    if (this.stateList.state == 3)
    {
      showUnreadEmpty();
      return;
    }
    if (this.stateList.state == 4)
    {
      showRequestsEmpty();
      return;
    }
    if (this.stateList.state == 5)
    {
      showDialogs(paramObject);
      return;
    }
    // Any other code means stateList.state was set outside the values that applyInfo and
    // resetToProgress assign.
    throw new IllegalStateException("Unknown StateList state: " + this.stateList.state);
  }

  /**
   * paramInt2 is the last visible position and paramInt3 the item count. More items are requested
   * only when the list is non-empty and no more than 15 items follow the last visible row.
   * Example: 40 items with last visible 26 gives 14, so onLoadMore fires; with last visible 20 it
   * gives 20, so nothing happens.
   */
  private void checkLoadMore(Object paramObject, int paramInt1, int paramInt2, int paramInt3)
  {
    int j = 0;
    int i;
    if (paramInt3 > 0)
      i = 1;
    else
      i = 0;
    // the last visible item is close to the end of the list
    if (paramInt3 - paramInt2 <= 15)
      j = 1;
    if ((i != 0) && (j != 0) && (this.callback != null))
      this.callback.onLoadMore(paramObject);
  }

  private void showDialogs(Object paramObject)
  {
    // Hides the progress and empty views first, so that only the list shows the new items.
    this.progressView.setVisibility(View.GONE);
    this.emptyMainVc.setVisible(false);
    this.emptyUnreadVc.setVisible(false);
    this.emptyRequestsVc.setVisible(false);
    this.adapter.setStateList(this.stateList);
    // The check is posted to the handler instead of run at once, so the visible positions are read
    // later, after the adapter change has had a chance to lay out.
    postLoadMoreCheck(paramObject);
  }

  private void postLoadMoreCheck(final Object paramObject)
  {
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        DialogsListVc.this.checkScrollPosition(paramObject);
      }
    });
  }

  void checkScrollPosition(Object paramObject)
  {
    int firstVisible = this.layoutManager.findFirstVisibleItemPosition();
    int lastVisible = this.layoutManager.findLastVisibleItemPosition();
    int itemCount = this.layoutManager.getItemCount();
    // -1 is RecyclerView.NO_POSITION, which is returned when no row is laid out. In that case
    // there is nothing to measure, so no load is requested.
    if ((firstVisible == -1) || (lastVisible == -1))
      return;
    checkLoadMore(paramObject, firstVisible, lastVisible, itemCount);
  }

  private void showProgress()
  {
    this.progressView.setVisibility(View.VISIBLE);
    this.emptyMainVc.setVisible(false);
    this.emptyUnreadVc.setVisible(false);
    this.emptyRequestsVc.setVisible(false);
    // Passing a null state empties the adapter, so only the progress indicator is on screen.
    this.adapter.setStateList(null);
  }

  private void showEmpty()
  {
    this.progressView.setVisibility(View.GONE);
    this.emptyMainVc.setVisible(true);
    // The main and unread empty views are bound with emptyParams. The requests empty view is only
    // made visible.
    this.emptyMainVc.bind(this.stateList.emptyParams);
    this.emptyUnreadVc.setVisible(false);
    this.emptyRequestsVc.setVisible(false);
    this.adapter.setStateList(null);
  }

  private void showUnreadEmpty()
  {
    this.progressView.setVisibility(View.GONE);
    this.emptyMainVc.setVisible(false);
    this.emptyUnreadVc.setVisible(true);
    this.emptyUnreadVc.bind(this.stateList.emptyParams);
    this.emptyRequestsVc.setVisible(false);
    this.adapter.setStateList(null);
  }

  private void showRequestsEmpty()
  {
    this.progressView.setVisibility(View.GONE);
    this.emptyMainVc.setVisible(false);
    this.emptyUnreadVc.setVisible(false);
    this.emptyRequestsVc.setVisible(true);
    this.adapter.setStateList(null);
  }

  @Override
  protected View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    this.context = paramViewGroup.getContext();
    this.timeReceiver = new TimeChangeReceiver();
    this.handler = new Handler();
    this.popupHelper = new PopupHelper(this.context);
    this.popupHelper.setCallback(this.callback);
    View localView = paramLayoutInflater.inflate(R.layout.vkim_dialogs_list, paramViewGroup, false);
    this.progressView = localView.findViewById(R.id.progress_view);
    this.list = ((RecyclerView)localView.findViewById(R.id.dialogs_list));
    // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the layout from being
    // reversed.
    this.layoutManager = new LinearLayoutManager(this.context, 1, false);
    this.adapter = new Adapter();
    this.adapter.setStateList((StateList)null);
    this.adapter.setStateComposing((StateComposing)null);
    this.adapter.setCallback(new AdapterCallbackImpl(this));
    this.recyclerScrollListener = new RecyclerScrollListener(this);
    // The system touch slop is the scroll distance the threshold listener must add up before it
    // reports an up or down move.
    this.thresholdListener = new ScrollListener(ViewConfiguration.get(this.context).getScaledTouchSlop());
    this.list.setLayoutManager(this.layoutManager);
    this.list.setHasFixedSize(true);
    this.list.setRecycledViewPool(new GrowingRecycledViewPool());
    this.list.addItemDecoration(new ItemDecorationDivider(paramViewGroup.getContext()));
    // A null animator turns off item change animations when the adapter gets a new state.
    this.list.setItemAnimator(null);
    this.list.setAdapter(this.adapter);
    this.emptyMainVc = new EmptyMainVc(R.id.dialogs_empty_all, localView, this.emptyStateCallback);
    this.emptyUnreadVc = new EmptyUnreadVc(R.id.dialogs_empty_unread, localView, this.emptyStateCallback);
    this.emptyRequestsVc = new EmptyRequestsVc(R.id.dialogs_empty_requests, localView);
    this.stateList = new StateList();
    this.stateComposing = new StateComposing();
    // The controller starts in the progress state, and the empty composing map gives the adapter a
    // non-null composing state from the start.
    resetToProgress();
    updateComposing(Collections.<Integer, List<MsgComposing>>emptyMap());
    // Each createView registers a new receiver, and onDestroyView unregisters it through the same
    // context.
    this.context.registerReceiver(this.timeReceiver, IntentUtils.createTimeChangedFilter());
    return localView;
  }

  public void scrollToPosition(int paramInt1, int paramInt2)
  {
    // Ignores the request when the list is empty or the position is outside 0 to itemCount-1.
    if ((this.adapter.getItemCount() > 0) && (paramInt1 >= 0) && (paramInt1 < this.layoutManager.getItemCount()))
    {
      // getScrollParams stores the child's top relative to the RecyclerView's edge, while the
      // layout manager measures its offset from inside the top padding. Example: offsetY 120 with
      // padding 16 scrolls with offset 104, so restoreScroll(getScrollParams()) returns to the
      // same place.
      paramInt2 -= this.list.getPaddingTop();
      this.layoutManager.scrollToPositionWithOffset(paramInt1, paramInt2);
    }
  }

  public void showPopup(Dialog paramDialog)
  {
    this.popupHelper.showPopup(paramDialog, this.stateList.profiles);
  }

  public void showPopupWithActions(Dialog paramDialog, List<DialogAction> paramList)
  {
    this.popupHelper.showPopupWithActions(paramDialog, this.stateList.profiles, paramList);
  }

  void onFilterChanged(DialogsFilter paramDialogsFilter, DialogsFilterChangeSource paramDialogsFilterChangeSource)
  {
    if (this.callback != null)
      this.callback.onFilterChanged(paramDialogsFilter, paramDialogsFilterChangeSource);
  }

  public void setCallback(DialogsListVcCallback paramDialogsListVcCallback)
  {
    this.callback = paramDialogsListVcCallback;
    if (this.popupHelper != null)
      this.popupHelper.setCallback(paramDialogsListVcCallback);
  }

  public void restoreScroll(ScrollParams paramScrollParams)
  {
    scrollToPosition(paramScrollParams.position, paramScrollParams.offsetY);
  }

  public void applyInfo(Object paramObject, DialogsListInfo paramDialogsListInfo)
  {
    // An empty list picks the empty view for its filter: MAIN gives 2, UNREAD gives 3 and REQUESTS
    // gives 4. Any other filter throws. A non-empty list gives 5 whatever the filter is.
    if (paramDialogsListInfo.dialogs.isEmpty())
    {
      switch (paramDialogsListInfo.filter)
      {
      case MAIN:
        this.stateList.state = 2;
        break;
      case UNREAD:
        this.stateList.state = 3;
        break;
      case REQUESTS:
        this.stateList.state = 4;
        break;
      default:
        throw new IllegalArgumentException("Unsupported filter: " + paramDialogsListInfo.filter);
      }
    }
    else
    {
      this.stateList.state = 5;
    }
    // The state code is set before update and renderState, so rendering sees the new code and the
    // new data together.
    this.stateList.update(paramDialogsListInfo);
    renderState(paramObject);
  }

  public void onError(Throwable paramThrowable)
  {
    NotifyIdUtils.showError(paramThrowable);
  }

  public void updateComposing(Map<Integer, List<MsgComposing>> paramMap)
  {
    this.stateComposing.setComposing(paramMap);
    this.adapter.setStateComposing(this.stateComposing);
  }

  public void hidePopup(Dialog paramDialog)
  {
    this.popupHelper.hidePopup(paramDialog, this.stateList.profiles);
  }

  public void updatePopup(Dialog paramDialog)
  {
    this.popupHelper.updatePopup(paramDialog, this.stateList.profiles);
  }

  void onDialogClick(Dialog paramDialog)
  {
    if (this.callback != null)
      this.callback.onDialogClick(paramDialog, this.stateList.profiles);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    this.list.addOnScrollListener(this.thresholdListener);
    this.list.addOnScrollListener(this.recyclerScrollListener);
  }

  void onDialogSelected(Dialog paramDialog)
  {
    if (this.callback != null)
      this.callback.onDialogSelected(paramDialog);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    this.list.setItemAnimator(null);
    this.list.removeOnScrollListener(this.recyclerScrollListener);
    this.list.removeOnScrollListener(this.thresholdListener);
  }

  @Override
  protected void onDestroyView()
  {
    super.onDestroyView();
    // Drops any load-more check still posted, so none runs against a destroyed view.
    this.handler.removeCallbacksAndMessages(null);
    dismissPopups();
    this.context.unregisterReceiver(this.timeReceiver);
  }

  public void resetToProgress()
  {
    this.stateList.clear();
    this.stateList.state = 1;
    // The tag is passed through to renderState, but the progress branch ignores it.
    renderState("Show progress");
  }

  public void dismissPopups()
  {
    this.popupHelper.dismiss();
  }

  public ScrollParams getScrollParams()
  {
    ScrollParams localScrollParams = new ScrollParams();
    // With no laid-out child or no items, the new ScrollParams is returned without setting
    // position or offset.
    if ((this.list.getChildCount() > 0) && (this.adapter.getItemCount() > 0))
    {
      localScrollParams.position = this.layoutManager.findFirstVisibleItemPosition();
      localScrollParams.offsetY = this.list.getChildAt(0).getTop();
    }
    return localScrollParams;
  }

  public boolean scrollToTop()
  {
    if (this.layoutManager.getItemCount() <= 0)
      return false;
    // Stopping a fling first makes the first visible position current before it is compared.
    this.list.stopScroll();
    int i = this.layoutManager.findFirstVisibleItemPosition();
    if (i == 0)
      return false;
    // smooth scroll only when the top is near, otherwise jump
    if (i < 50)
      this.layoutManager.smoothScrollToPosition(this.list, null, 0);
    else
      this.layoutManager.scrollToPosition(0);
    // Returns false when there are no items or the top row is already first, and true when a
    // scroll was started.
    return true;
  }

  private class ScrollListener extends OnThresholdSumScrollListener
  {
    ScrollListener(int threshold)
    {
      super(threshold);
    }

    @Override
    public void onThresholdDown(boolean paramBoolean)
    {
      // Forwards only when the listener passes true, and only if a callback is set. onThresholdUp
      // does the same.
      if ((paramBoolean) && (DialogsListVc.this.callback != null))
        DialogsListVc.this.callback.onScrollThresholdDown();
    }

    @Override
    public void onThresholdUp(boolean paramBoolean)
    {
      if ((paramBoolean) && (DialogsListVc.this.callback != null))
        DialogsListVc.this.callback.onScrollThresholdUp();
    }
  }

  private class TimeChangeReceiver extends BroadcastReceiver
  {
    private TimeChangeReceiver()
    {
    }

    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // Re-renders the current state with the same stateList. In the dialogs state this also posts
      // another load-more check, tagged "Time changed".
      DialogsListVc.this.renderState("Time changed");
    }
  }
}
