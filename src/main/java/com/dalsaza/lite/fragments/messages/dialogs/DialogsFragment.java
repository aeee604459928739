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

/**
 * Conversation list screen with header, search and list; in CHOOSE mode a click returns the chosen
 * dialog id instead of opening it.
 */
public class DialogsFragment
  extends BaseFragment
  implements ScrolledToTop
{
  /**
   * Static and volatile so code outside this fragment can check whether the list is on screen; it
   * is written only in onVisibilityChanged.
   */
  public static volatile boolean visible = false;
  Context context = AppContextHolder.context;
  
  /**
   * Token for the delayed scroll-to-top task, so it can be cancelled without removing other
   * Handler messages.
   */
  private final Object lock = new Object();
  private final Handler handler = new Handler();
  private final ImUiBridge imBridge = ImUiBridgeProvider.get();
  private final ImEngine imEngine = ImEngineHolder.get();
  private FrameLayout container;
  private MsgSearchComponent searchComponent;
  private ViewStub searchStub;
  /**
   * Set to CHOOSE in onAttach before the header and list are built with it; changing it later does
   * not rebuild them.
   */
  private SelectionMode selectionMode = SelectionMode.OPEN;
  private String title = "";
  /**
   * Friends picked for a new chat, kept so the picker can reopen with the same selection if chat
   * creation is left.
   */
  private final List<UserProfile> selectedProfiles = new ArrayList();
  private Toolbar toolbar;
  private VkDialogsHeaderComponent headerComponent;
  private DialogsListPresenter listPresenter;
  private DialogsListVc listView;
  private WidgetDelegate widgetDelegate;
  
  private void finishWithDialog(int paramInt)
  {
    // Returns the dialog id along with the caller's "arguments" bundle, passed back unchanged.
    finishWithResult(Activity.RESULT_OK, new Intent().putExtra("dialog_id", paramInt).putExtra("arguments", getArguments().getBundle("arguments")));
  }
  
  private void setupHeader(View paramView, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.toolbar = paramView.findViewById(R.id.toolbar);
    this.headerComponent = new VkDialogsHeaderComponent(this.imEngine, this.context, this.toolbar, this.selectionMode, this.title);
    this.headerComponent.setCallback(new HeaderCallback());
    this.headerComponent.fillToolbar(this.context, paramViewGroup, paramBundle);
    this.headerComponent.showFilter();
    ViewExt.setClickListener(this.toolbar, new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        DialogsFragment.this.listPresenter.scrollToTop();
      }
    });
  }
  
  private void selectDialog(Dialog paramDialog, ProfilesSimpleInfo paramProfilesSimpleInfo)
  {
    // For a chat, missing chat settings or settings saying the user has left refuse
    // the choice with a toast and return nothing.
    if (paramDialog.isChat())
    {
      ChatSettings localChatSettings = paramDialog.getChatSettings();
      if ((localChatSettings == null) || (localChatSettings.getLeft()))
      {
        ContextExt.showToast(getActivity(), R.string.dialogs_choose_refused, Toast.LENGTH_LONG);
        return;
      }
    }
    finishWithDialog(paramDialog.getId());
  }
  
  private void openSearchedMessage(DialogExt paramDialogExt, int paramInt)
  {
    this.imBridge.dialogs().chatBuilder().setDialog(paramDialogExt).setEntryPoint("message_search").setMsgId(paramInt).open(getActivity());
  }
  
  private void openDialog(DialogExt paramDialogExt, String paramString)
  {
    this.imBridge.dialogs().chatBuilder().setDialog(paramDialogExt).setEntryPoint(paramString).open(getActivity());
  }
  
  private void updateHeaderFilter(DialogsFilter paramDialogsFilter)
  {
    this.headerComponent.setFilter(paramDialogsFilter);
  }
  
  private void changeFilter(DialogsFilter paramDialogsFilter, DialogsFilterChangeSource paramDialogsFilterChangeSource)
  {
    if (paramDialogsFilter == DialogsFilter.REQUESTS) {
      // REQUESTS is rejected before anything is reported or saved.
      throw new UnsupportedOperationException("Requests are not supported");
    }
    DialogsListReporter.INSTANCE.reportFilterChange(this.listPresenter.getFilter(), paramDialogsFilter, paramDialogsFilterChangeSource);
    saveFilter(paramDialogsFilter);
    this.listPresenter.changeFilter(paramDialogsFilter);
    // When the change came from the selector, the header already shows the filter, so it is
    // updated only for other sources.
    if (paramDialogsFilterChangeSource != DialogsFilterChangeSource.SELECTOR) {
      updateHeaderFilter(paramDialogsFilter);
    }
  }
  
  private void hideSearch(HideReason paramHideReason)
  {
    // Does not create the search component just to hide it.
    if (this.searchComponent == null) {
      return;
    }
    getSearchComponent().hide(paramHideReason);
  }
  
  private DialogsFilter getSavedFilter()
  {
    return ImUiPrefs.INSTANCE.getSavedFilter();
  }
  
  private void addDialogToWidget(int paramInt)
  {
    Context applicationContext = getActivity().getApplicationContext();
    this.widgetDelegate.addToHomeScreen(paramInt, new Function0<Unit>()
    {
      public Unit invoke()
      {
        Activity localActivity = DialogsFragment.this.getActivity();
        if (localActivity != null) {
          localActivity.finish();
        }
        return Unit.INSTANCE;
      }
    }, new Function1<Throwable, Unit>()
    {
      // Logged and reported; the screen stays open and the returned null is ignored.
      public Unit invoke(Throwable paramAnonymousThrowable)
      {
        L.d(paramAnonymousThrowable, new Object[0]);
        NotifyIdUtils.showError(paramAnonymousThrowable);
        return null;
      }
    });
  }
  
  private void saveFilter(DialogsFilter paramDialogsFilter)
  {
    ImUiPrefs.INSTANCE.saveFilter(paramDialogsFilter);
  }
  
  private void onVisibilityChanged(boolean paramBoolean)
  {
    visible = paramBoolean;
    if (paramBoolean)
    {
      NotificationUtils.cancel(AppContextHolder.context, NotificationUtils.Id.NewMsg);
      if (this.listPresenter != null) {
        this.listPresenter.onShow();
      }
      // Coming back within 40 s cancels the pending scroll.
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
    // Drop the delayed task first so it cannot run against the nulled presenter.
    this.handler.removeCallbacksAndMessages(this.lock);
    this.headerComponent.setCallback((DialogsHeaderCallback)null);
    this.headerComponent.destroy();
    this.headerComponent = null;
    this.listPresenter.stop();
    this.listPresenter.detach();
    this.listPresenter = null;
    if (this.searchComponent != null)
    {
      this.searchComponent.setCallback((MsgSearchComponent.Callback)null);
      this.searchComponent.destroy();
      this.searchComponent = null;
    }
    this.listView.destroy();
    this.listView = null;
    this.widgetDelegate.cancel();
    this.container = null;
    this.listPresenter = null;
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
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    ViewGroup localViewGroup = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.dialogs_fragment, paramViewGroup, false);
    DialogsFilter localDialogsFilter;
    // A chooser always starts on MAIN and ignores the saved filter.
    if (this.selectionMode != SelectionMode.CHOOSE) {
      localDialogsFilter = getSavedFilter();
    } else {
      localDialogsFilter = DialogsFilter.MAIN;
    }
    setupHeader(localViewGroup, paramViewGroup, paramBundle);
    this.container = localViewGroup.findViewById(R.id.dialogs_container);
    this.searchStub = localViewGroup.findViewById(R.id.dialogs_search_stub);
    this.listPresenter = new DialogsListPresenter(new DialogsListConfig(this.context, this.imEngine, this.imBridge, this.selectionMode));
    this.listPresenter.setCallback(new ListCallback());
    this.listPresenter.setFilter(localDialogsFilter);
    this.listView = new DialogsListVc();
    View localView = this.listView.create(this.container);
    this.listPresenter.attachVc(this.listView);
    this.container.addView(localView);
    this.widgetDelegate = new WidgetDelegate(AppContextHolder.context, this.imEngine);
    ViewUtils.setVisibility(this.container, View.VISIBLE);
    return localViewGroup;
  }
  
  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Voice search results take priority over every request code.
    String str = VoiceUtils.getResult(paramInt1, paramInt2, paramIntent);
    if (!TextUtils.isEmpty(str))
    {
      getSearchComponent().search(str);
      return;
    }
    switch (paramInt1)
    {
    default: 
      super.onActivityResult(paramInt1, paramInt2, paramIntent);
      return;
    // New chat result (323): on any code other than OK, the friends picker reopens with the
    // previous selection and the selection is cleared.
    case 323: 
      // new chat screen left without a result: back to picking friends with the same selection
      if (paramInt2 != Activity.RESULT_OK)
      {
        int[] arrayOfInt = new int[this.selectedProfiles.size()];
        paramInt1 = 0;
        while (paramInt1 < arrayOfInt.length)
        {
          arrayOfInt[paramInt1] = ((UserProfile)this.selectedProfiles.get(paramInt1)).uid;
          paramInt1 += 1;
        }
        new FriendsFragment.FriendsBuilder().setMultiSelect().setTabs(false).setOnlineFirst().setNeedPick().setPreselected(arrayOfInt).setReturnProfiles().setTitle(getActivity().getString(R.string.new_conversation)).openForResult(this, 322);
        this.selectedProfiles.clear();
        getActivity().overridePendingTransition(R.anim.dialogs_picker_in, R.anim.dialogs_picker_out);
        return;
      }
      break;
    // Friends picker result (322): one friend opens a direct chat; two or more are kept in
    // selectedProfiles and go to NewChatFragment.
    case 322: 
      if (paramInt2 == Activity.RESULT_OK)
      {
        ArrayList localArrayList = paramIntent.getParcelableArrayListExtra("result");
        if ((localArrayList == null) || (localArrayList.isEmpty())) {
          return;
        }
        if (localArrayList.size() == 1)
        {
          UserProfile localUserProfile = (UserProfile)localArrayList.get(0);
          new ChatFragment.Builder().setEntryPoint("create_conversation").setDialogId(localUserProfile.uid).open(getActivity());
          return;
        }
        this.selectedProfiles.clear();
        this.selectedProfiles.addAll(localArrayList);
        List localList = new ArrayList();
        for (UserProfile localProfile : (ArrayList<UserProfile>)localArrayList) {
          localList.add(Integer.valueOf(localProfile.uid));
        }
        new NewChatFragment.NewChatBuilder().setIds(localList).openForResult(this, 323);
        return;
      }
      break;
    // Single-friend picker (321): the "uid" extra opens a chat with that user.
    case 321: 
      if (paramInt2 == Activity.RESULT_OK)
      {
        Bundle localBundle = paramIntent.getExtras();
        new ChatFragment.Builder().setEntryPoint("start_conversation").setDialogId(localBundle.getInt("uid")).open(getActivity());
        return;
      }
      break;
    }
  }
  
  @Override
  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    // Views are themed through this wrapper; it replaces the application context set at field
    // initialisation.
    this.context = new ContextThemeWrapper(paramActivity, ImThemeHelper.INSTANCE.getThemeRes());
    if ((getArguments() != null) && (getArguments().getBoolean("select", false))) {
      this.selectionMode = SelectionMode.CHOOSE;
    }
    int i;
    if (this.selectionMode == SelectionMode.CHOOSE) {
      i = R.string.dialogs_choose;
    } else {
      i = R.string.messages;
    }
    this.title = getString(i);
    setHasOptionsMenu(true);
  }
  
  /**
   * Creates the component lazily from the stub. After the view is destroyed the stub is null, so
   * calling this then throws.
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
        public void onDialogClick(DialogExt paramAnonymousDialogExt, String paramAnonymousString)
        {
          DialogsFragment.this.openDialog(paramAnonymousDialogExt, paramAnonymousString);
        }
        
        public void onMessageClick(DialogExt paramAnonymousDialogExt, int paramAnonymousInt)
        {
          DialogsFragment.this.openSearchedMessage(paramAnonymousDialogExt, paramAnonymousInt);
        }
      });
      this.searchComponent.createView(this.context, (ViewGroup)getView(), this.searchStub, null);
      return this.searchComponent;
    }
    throw new IllegalStateException("Container is destroyed");
  }
  
  public boolean scrollToTop()
  {
    if (this.listPresenter == null) {
      return false;
    }
    View localView = getView();
    if (localView == null) {
      return false;
    }
    // Expanding and scrolling happen only when the layout has an app bar; search is hidden and
    // true is returned either way.
    AppBarLayout localAppBarLayout = localView.findViewById(R.id.dialogs_app_bar);
    if (localAppBarLayout != null)
    {
      localAppBarLayout.setExpanded(true, true);
      this.listPresenter.scrollToTop();
    }
    hideSearch(HideReason.BOTTOM_BAR);
    return true;
  }
  
  @Override
  public boolean onBackPressed()
  {
    if (this.searchComponent != null) {
      // Back is consumed only when search exists and reports that it handled the hide.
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
      ListDialog.OnItemClickListener localListener = new ListDialog.OnItemClickListener()
      {
        public void onItemClick(int paramAnonymousInt)
        {
          // Item 0 picks one friend for a direct chat; any other item opens multi-select for a new
          // group chat.
          if (paramAnonymousInt == 0) {
            new FriendsFragment.FriendsBuilder().openForResult(fragment, 321);
          } else {
            new FriendsFragment.FriendsBuilder().setMultiSelect().setTabs(false).setOnlineFirst().setNeedPick().setReturnProfiles().setTitle(fragment.getActivity().getString(R.string.new_conversation)).openForResult(fragment, 322);
          }
        }
      };
      new ListDialog.ListDialogBuilder().show(fragment.getActivity(), Gravity.TOP | Gravity.END, localListener);
    }
    
    public void onFilterSelected(DialogsFilter paramDialogsFilter)
    {
      DialogsFragment.this.changeFilter(paramDialogsFilter, DialogsFilterChangeSource.SELECTOR);
    }
    
    public void onSearchClick()
    {
      DialogsFragment.this.headerComponent.dismissPopupMenus();
      DialogsFragment.this.getSearchComponent().show();
    }
  }
  
  private class ListCallback
    implements DialogsListCallback
  {
    private ListCallback() {}
    
    public void onDialogClick(DialogExt paramDialogExt, ProfilesSimpleInfo paramProfilesSimpleInfo, String paramString)
    {
      if (DialogsFragment.this.selectionMode == SelectionMode.CHOOSE) {
        DialogsFragment.this.selectDialog(paramDialogExt.getDialog(), paramProfilesSimpleInfo);
      } else {
        DialogsFragment.this.openDialog(paramDialogExt, paramString);
      }
    }
    
    public void onAddToWidget(int paramInt)
    {
      DialogsFragment.this.addDialogToWidget(paramInt);
    }
    
    public void onFilterChanged(DialogsFilter paramDialogsFilter, DialogsFilterChangeSource paramDialogsFilterChangeSource)
    {
      DialogsFragment.this.changeFilter(paramDialogsFilter, paramDialogsFilterChangeSource);
    }
  }
}
