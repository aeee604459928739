/*
 * Shows the user's dialogs list with a toolbar header and a message search that is created only on
 * first use. onAttach fixes the themed context, the selection mode and the title. onCreateView
 * then builds the header, the list presenter with its view, and the widget delegate, and
 * onDestroyView tears them down again. In CHOOSE mode a tap returns the dialog id as the activity
 * result; otherwise it opens the chat. Resume and pause drive a shared visibility flag, cancel the
 * new-message notification and schedule a scroll back to the top. Picker results under request
 * codes 321, 322 and 323 chain friend picking into one-to-one chats or new group chats.
 */
package com.dalsaza.lite.fragments.messages.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vk.core.fragments.BaseFragment;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ContextExt;
import com.vk.core.utils.VoiceUtils;
import com.vk.extensions.ViewExt;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngineHolder;
import com.vk.im.engine.models.ProfilesSimpleInfo;
import com.vk.im.engine.models.dialogs.ChatSettings;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.ui.ImUiPrefs;
import com.vk.im.ui.bridges.ImUiBridge;
import com.vk.im.ui.bridges.ImUiBridgeProvider;
import com.vk.im.ui.components.common.DialogsFilterChangeSource;
import com.vk.im.ui.components.common.NotifyIdUtils;
import com.vk.im.ui.components.dialogs_header.DialogsHeaderCallback;
import com.vk.im.ui.components.dialogs_header.impl.vk.VkDialogsHeaderComponent;
import com.vk.im.ui.components.dialogs_list.DialogsListCallback;
import com.vk.im.ui.components.dialogs_list.DialogsListConfig;
import com.vk.im.ui.components.dialogs_list.DialogsListPresenter;
import com.vk.im.ui.components.dialogs_list.SelectionMode;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc;
import com.vk.im.ui.components.msg_search.MsgSearchComponent;
import com.vk.im.ui.components.msg_search.vc.HideReason;
import com.vk.im.ui.fragments.ChatFragment;
import com.vk.im.ui.reporters.DialogsListReporter;
import com.vk.im.ui.themes.ImThemeHelper;
import com.vk.navigation.ScrolledToTop;
import com.dalsaza.lite.NotificationUtils;
import com.dalsaza.lite.R;
import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.fragments.f.FriendsFragment;
import com.dalsaza.lite.fragments.messages.new_chat.NewChatFragment;
import com.dalsaza.lite.ui.ListDialog;
import com.dalsaza.lite.utils.L;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class DialogsFragment
  extends BaseFragment
  implements ScrolledToTop
{
  /**
   * Static flag shared across instances, written only in onVisibilityChanged; it is volatile so
   * readers on other threads see the latest value.
   */
  public static volatile boolean visible = false;
  /**
   * Starts as the application context and is replaced in onAttach by a themed wrapper, which
   * header, list and search are all built with.
   */
  Context context = AppContextHolder.context;
  
  /**
   * Token for this fragment's handler posts, so removeCallbacksAndMessages(lock) cancels only the
   * delayed scroll and nothing else on the handler.
   */
  private final Object lock = new Object();
  private final Handler handler = new Handler();
  private final ImUiBridge imBridge = ImUiBridgeProvider.get();
  private final ImEngine imEngine = ImEngineHolder.get();
  private FrameLayout container;
  private MsgSearchComponent searchComponent;
  private ViewStub searchStub;
  /**
   * OPEN unless the arguments set "select", in which case onAttach switches it to CHOOSE.
   */
  private SelectionMode selectionMode = SelectionMode.OPEN;
  private String title = "";
  /**
   * Holds the friends picked for a group chat between the 322 result and the 323 result, so a
   * cancelled new-chat screen can reopen the picker with the same selection.
   */
  private final List<UserProfile> selectedProfiles = new ArrayList();
  private Toolbar toolbar;
  private VkDialogsHeaderComponent headerComponent;
  private DialogsListPresenter listPresenter;
  private DialogsListVc listView;
  private WidgetDelegate widgetDelegate;
  
  private void finishWithDialog(int dialogId)
  {
    // The result carries the chosen dialog id and echoes back the nested "arguments" bundle. This
    // path is reached only in CHOOSE mode, which itself came from the arguments, so the arguments
    // are present here.
    finishWithResult(Activity.RESULT_OK, new Intent().putExtra("dialog_id", dialogId).putExtra("arguments", getArguments().getBundle("arguments")));
  }
  
  private void setupHeader(View view, ViewGroup parent, Bundle savedInstanceState)
  {
    this.toolbar = view.findViewById(R.id.toolbar);
    // Built with the selection mode and title that onAttach already set, so onAttach must run
    // before this.
    this.headerComponent = new VkDialogsHeaderComponent(this.imEngine, this.context, this.toolbar, this.selectionMode, this.title);
    this.headerComponent.setCallback(new HeaderCallback());
    this.headerComponent.fillToolbar(this.context, parent, savedInstanceState);
    this.headerComponent.showFilter();
    // A tap anywhere on the toolbar scrolls the list back to its first item.
    ViewExt.setClickListener(this.toolbar, new View.OnClickListener()
    {
      public void onClick(View view)
      {
        DialogsFragment.this.listPresenter.scrollToTop();
      }
    });
  }
  
  private void selectDialog(Dialog dialog, ProfilesSimpleInfo profiles)
  {
    // For a chat, missing chat settings or settings saying the user has left refuse
    // the choice with a toast and return nothing.
    if (dialog.isChat())
    {
      ChatSettings chatSettings = dialog.getChatSettings();
      if ((chatSettings == null) || (chatSettings.getLeft()))
      {
        ContextExt.showToast(getActivity(), R.string.dialogs_choose_refused, Toast.LENGTH_LONG);
        return;
      }
    }
    finishWithDialog(dialog.getId());
  }
  
  private void openSearchedMessage(DialogExt dialog, int msgId)
  {
    this.imBridge.dialogs().chatBuilder().setDialog(dialog).setEntryPoint("message_search").setMsgId(msgId).open(getActivity());
  }
  
  private void openDialog(DialogExt dialog, String entryPoint)
  {
    this.imBridge.dialogs().chatBuilder().setDialog(dialog).setEntryPoint(entryPoint).open(getActivity());
  }
  
  private void updateHeaderFilter(DialogsFilter filter)
  {
    this.headerComponent.setFilter(filter);
  }
  
  private void changeFilter(DialogsFilter filter, DialogsFilterChangeSource source)
  {
    // The REQUESTS filter is rejected outright with an exception before anything is reported or
    // saved.
    if (filter == DialogsFilter.REQUESTS) {
      throw new UnsupportedOperationException("Requests are not supported");
    }
    // Reported before the change so the presenter still returns the old filter for the report.
    DialogsListReporter.INSTANCE.reportFilterChange(this.listPresenter.getFilter(), filter, source);
    saveFilter(filter);
    this.listPresenter.changeFilter(filter);
    // A change that came from the header's own selector (onFilterSelected) is not pushed back to
    // the header; any other source updates it so the header and list agree.
    if (source != DialogsFilterChangeSource.SELECTOR) {
      updateHeaderFilter(filter);
    }
  }
  
  /**
   * Does nothing if search was never opened, so hiding never creates the component just to hide
   * it.
   */
  private void hideSearch(HideReason reason)
  {
    if (this.searchComponent == null) {
      return;
    }
    getSearchComponent().hide(reason);
  }
  
  private DialogsFilter getSavedFilter()
  {
    return ImUiPrefs.INSTANCE.getSavedFilter();
  }
  
  /**
   * On success the hosting activity, if any, is finished; on failure the error is logged and shown
   * to the user.
   */
  private void addDialogToWidget(int dialogId)
  {
    this.widgetDelegate.addToHomeScreen(dialogId, new Function0<Unit>()
    {
      public Unit invoke()
      {
        Activity activity = DialogsFragment.this.getActivity();
        if (activity != null) {
          activity.finish();
        }
        return Unit.INSTANCE;
      }
    }, new Function1<Throwable, Unit>()
    {
      public Unit invoke(Throwable error)
      {
        L.d(error);
        NotifyIdUtils.showError(error);
        return null;
      }
    });
  }
  
  private void saveFilter(DialogsFilter filter)
  {
    ImUiPrefs.INSTANCE.saveFilter(filter);
  }
  
  /**
   * Showing cancels the new-message notification, resumes the presenter and drops any pending
   * scroll; hiding pauses the presenter and schedules that scroll.
   */
  private void onVisibilityChanged(boolean shown)
  {
    visible = shown;
    if (shown)
    {
      NotificationUtils.cancel(AppContextHolder.context, NotificationUtils.Id.NewMsg);
      if (this.listPresenter != null) {
        this.listPresenter.onShow();
      }
      // Cancels a scroll-to-top still pending from the last hide, so returning within 40 seconds
      // keeps the list position.
      this.handler.removeCallbacksAndMessages(this.lock);
    }
    else
    {
      if (this.listPresenter != null) {
        this.listPresenter.onHide();
      }
      // after 40 seconds in the background the list goes back to the top
      this.handler.postAtTime(new Runnable()
      {
        public void run()
        {
          if (DialogsFragment.this.listPresenter != null) {
            DialogsFragment.this.listPresenter.scrollToTop();
          }
        }
      }, this.lock, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(40L));
    }
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Pending delayed scrolls are removed before the presenter is stopped, detached and cleared.
    this.handler.removeCallbacksAndMessages(this.lock);
    this.headerComponent.setCallback(null);
    this.headerComponent.destroy();
    this.headerComponent = null;
    this.listPresenter.stop();
    this.listPresenter.detach();
    this.listPresenter = null;
    if (this.searchComponent != null)
    {
      this.searchComponent.setCallback(null);
      this.searchComponent.destroy();
      this.searchComponent = null;
    }
    this.listView.destroy();
    this.listView = null;
    // Cancels any widget work that addDialogToWidget may have started.
    this.widgetDelegate.cancel();
    this.container = null;
    this.searchStub = null;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // isHidden() is checked because onResume can run while the fragment is hidden; a hidden fragment
    // counts as not visible.
    onVisibilityChanged(!isHidden());
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    onVisibilityChanged(false);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    ViewGroup view = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.dialogs_fragment, container, false);
    DialogsFilter filter;
    // CHOOSE mode always starts on MAIN; only the normal mode restores the filter saved in
    // preferences.
    if (this.selectionMode != SelectionMode.CHOOSE) {
      filter = getSavedFilter();
    } else {
      filter = DialogsFilter.MAIN;
    }
    setupHeader(view, container, savedInstanceState);
    this.container = view.findViewById(R.id.dialogs_container);
    this.searchStub = view.findViewById(R.id.dialogs_search_stub);
    // The presenter gets its callback and filter before the list view is attached, and the list
    // view is added to the container afterwards.
    this.listPresenter = new DialogsListPresenter(new DialogsListConfig(this.context, this.imEngine, this.imBridge, this.selectionMode));
    this.listPresenter.setCallback(new ListCallback());
    this.listPresenter.setFilter(filter);
    this.listView = new DialogsListVc();
    View listRootView = this.listView.create(this.container);
    this.listPresenter.attachVc(this.listView);
    this.container.addView(listRootView);
    this.widgetDelegate = new WidgetDelegate(AppContextHolder.context, this.imEngine);
    ViewUtils.setVisibility(this.container, View.VISIBLE);
    return view;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A voice search result is handled first, whatever the request code, and goes straight into
    // the search component.
    String voiceQuery = VoiceUtils.getResult(requestCode, resultCode, data);
    if (!TextUtils.isEmpty(voiceQuery))
    {
      getSearchComponent().search(voiceQuery);
      return;
    }
    switch (requestCode)
    {
    default: 
      super.onActivityResult(requestCode, resultCode, data);
      return;
    case 323: 
      // new chat screen left without a result: back to picking friends with the same selection
      if (resultCode != Activity.RESULT_OK)
      {
        // Rebuilds the preselection from the stored profiles' uids in order; for example two
        // stored profiles with uids 10 and 20 give {10, 20}.
        int[] preselectedIds = new int[this.selectedProfiles.size()];
        int i = 0;
        while (i < preselectedIds.length)
        {
          preselectedIds[i] = this.selectedProfiles.get(i).uid;
          i += 1;
        }
        new FriendsFragment.FriendsBuilder().setMultiSelect().setTabs(false).setOnlineFirst().setNeedPick().setPreselected(preselectedIds).setReturnProfiles().setTitle(getActivity().getString(R.string.new_conversation)).openForResult(this, 322);
        // Cleared once the picker is reopened; the next 322 result fills it again.
        this.selectedProfiles.clear();
        getActivity().overridePendingTransition(R.anim.dialogs_picker_in, R.anim.dialogs_picker_out);
        return;
      }
      break;
    case 322: 
      if (resultCode == Activity.RESULT_OK)
      {
        ArrayList<UserProfile> profiles = data.getParcelableArrayListExtra("result");
        if ((profiles == null) || (profiles.isEmpty())) {
          return;
        }
        // One picked friend opens a direct chat, with the friend's uid used as the dialog id. Two
        // or more are stored and sent to the new-chat screen under request code 323.
        if (profiles.size() == 1)
        {
          new ChatFragment.Builder().setEntryPoint("create_conversation").setDialogId(profiles.get(0).uid).open(getActivity());
          return;
        }
        this.selectedProfiles.clear();
        this.selectedProfiles.addAll(profiles);
        List<Integer> ids = new ArrayList<>();
        for (UserProfile profile : profiles) {
          ids.add(profile.uid);
        }
        new NewChatFragment.NewChatBuilder().setIds(ids).openForResult(this, 323);
        return;
      }
      break;
    case 321: 
      if (resultCode == Activity.RESULT_OK)
      {
        // A single picked friend comes back as a "uid" extra and opens a chat with that id.
        new ChatFragment.Builder().setEntryPoint("start_conversation").setDialogId(data.getExtras().getInt("uid")).open(getActivity());
        return;
      }
      break;
    }
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    this.context = new ContextThemeWrapper(activity, ImThemeHelper.INSTANCE.getThemeRes());
    // The arguments may be absent; only an explicit true "select" value turns on CHOOSE mode.
    if ((getArguments() != null) && (getArguments().getBoolean("select", false))) {
      this.selectionMode = SelectionMode.CHOOSE;
    }
    int titleRes;
    if (this.selectionMode == SelectionMode.CHOOSE) {
      titleRes = R.string.dialogs_choose;
    } else {
      titleRes = R.string.messages;
    }
    this.title = getString(titleRes);
    setHasOptionsMenu(true);
  }
  
  /**
   * Creates the search component on first call and reuses it afterwards. It needs the view stub,
   * which exists only between onCreateView and onDestroyView; calling outside that window throws.
   */
  public MsgSearchComponent getSearchComponent()
  {
    if (this.searchComponent != null) {
      return this.searchComponent;
    }
    if (this.searchStub != null)
    {
      this.searchComponent = new MsgSearchComponent(this.imEngine, this.context, this.selectionMode);
      this.searchComponent.setCallback(new MsgSearchComponent.Callback()
      {
        public void onDialogClick(DialogExt dialog, String entryPoint)
        {
          DialogsFragment.this.openDialog(dialog, entryPoint);
        }
        
        public void onMessageClick(DialogExt dialog, int msgId)
        {
          DialogsFragment.this.openSearchedMessage(dialog, msgId);
        }
      });
      this.searchComponent.createView(this.context, (ViewGroup)getView(), this.searchStub, null);
      return this.searchComponent;
    }
    throw new IllegalStateException("Container is destroyed");
  }
  
  /**
   * Returns false when there is no presenter or view. The list is scrolled only when the app bar
   * is found, and the search is hidden in every case that returns true.
   */
  public boolean scrollToTop()
  {
    if (this.listPresenter == null) {
      return false;
    }
    View view = getView();
    if (view == null) {
      return false;
    }
    AppBarLayout appBar = view.findViewById(R.id.dialogs_app_bar);
    if (appBar != null)
    {
      appBar.setExpanded(true, true);
      this.listPresenter.scrollToTop();
    }
    hideSearch(HideReason.BOTTOM_BAR);
    return true;
  }
  
  @Override
  public boolean onBackPressed()
  {
    // Back is consumed only if an existing search component reports that it handled the hide;
    // otherwise the press is left to the host.
    if (this.searchComponent != null) {
      return this.searchComponent.hide(HideReason.BACK);
    }
    return false;
  }
  
  private class HeaderCallback
    implements DialogsHeaderCallback
  {
    final DialogsFragment fragment = DialogsFragment.this;
    
    private HeaderCallback() {}
    
    public void onNewChatClick()
    {
      ListDialog.OnItemClickListener listener = new ListDialog.OnItemClickListener()
      {
        public void onItemClick(int position)
        {
          // Position 0 opens a single friend picker under 321; any other position opens a
          // multi-select picker under 322 for a new group chat.
          if (position == 0) {
            new FriendsFragment.FriendsBuilder().openForResult(fragment, 321);
          } else {
            new FriendsFragment.FriendsBuilder().setMultiSelect().setTabs(false).setOnlineFirst().setNeedPick().setReturnProfiles().setTitle(fragment.getActivity().getString(R.string.new_conversation)).openForResult(fragment, 322);
          }
        }
      };
      new ListDialog.ListDialogBuilder().show(fragment.getActivity(), Gravity.TOP | Gravity.END, listener);
    }
    
    public void onFilterSelected(DialogsFilter filter)
    {
      DialogsFragment.this.changeFilter(filter, DialogsFilterChangeSource.SELECTOR);
    }
    
    public void onSearchClick()
    {
      // Popup menus from the header are dismissed before the search is shown over the list.
      DialogsFragment.this.headerComponent.dismissPopupMenus();
      DialogsFragment.this.getSearchComponent().show();
    }
  }
  
  private class ListCallback
    implements DialogsListCallback
  {
    private ListCallback() {}
    
    public void onDialogClick(DialogExt dialog, ProfilesSimpleInfo profiles, String entryPoint)
    {
      // In CHOOSE mode a tap returns the dialog as the result; otherwise it opens the chat with
      // the entry point the list supplied.
      if (DialogsFragment.this.selectionMode == SelectionMode.CHOOSE) {
        DialogsFragment.this.selectDialog(dialog.getDialog(), profiles);
      } else {
        DialogsFragment.this.openDialog(dialog, entryPoint);
      }
    }
    
    public void onAddToWidget(int dialogId)
    {
      DialogsFragment.this.addDialogToWidget(dialogId);
    }
    
    public void onFilterChanged(DialogsFilter filter, DialogsFilterChangeSource source)
    {
      DialogsFragment.this.changeFilter(filter, source);
    }
  }
}
