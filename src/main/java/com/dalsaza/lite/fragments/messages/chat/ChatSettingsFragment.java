package com.dalsaza.lite.fragments.messages.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vk.core.fragments.FragmentImpl;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.ImEngineHolder;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.dialogs.DialogExt;
import com.vk.im.engine.models.dialogs.DialogMember;
import com.vk.im.engine.models.dialogs.DialogMembersList;
import com.vk.im.ui.bridges.ImUiBridge;
import com.vk.im.ui.bridges.ImUiBridgeProvider;
import com.vk.im.ui.components.chat_settings.ChatSettingsComponent;
import com.vk.im.ui.components.chat_settings.ChatSettingsComponentCallback;
import com.vk.navigation.ActivityLauncher;
import com.vk.navigation.ActivityLauncherFactory;
import com.vk.permission.PermissionHelper;
import com.dalsaza.lite.R;
import com.dalsaza.lite.UserProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Settings screen for one conversation, read from the "dialog_ext" argument; it hosts a
 * ChatSettingsComponent and runs the member picker and photo picker for it.
 */
public class ChatSettingsFragment extends FragmentImpl
{
  private ChatSettingsComponent component;
  private DialogExt dialog;
  private final ImEngine imEngine = ImEngineHolder.get();
  private final ImUiBridge imBridge = ImUiBridgeProvider.get();
  private Toolbar toolbar;
  /**
   * Whether the toolbar menu is inflated; setActionMode only touches the toolbar when this flag
   * actually flips.
   */
  private boolean actionMode = false;
  /**
   * Last query from the component; the menu click listener reads it at click time, not when the
   * menu was inflated.
   */
  private String actionQuery = "";
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    this.component.onDestroyView();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    this.component.onStart();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    this.component.onStop();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Detach the callback before the component is released, so it cannot call back into this
    // fragment afterwards.
    this.component.setCallback((ChatSettingsComponentCallback)null);
    this.component.onDestroy();
    this.component = null;
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    if (this.dialog.getDialog().isChannel()) {
      this.toolbar.setTitle(R.string.vkim_channel_settings);
    } else {
      this.toolbar.setTitle(R.string.vkim_chat_settings);
    }
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        ChatSettingsFragment.this.finish();
      }
    });
  }
  
  public void addMembers(int[] paramArrayOfInt)
  {
    ArrayList localArrayList = new ArrayList();
    int j = paramArrayOfInt.length;
    int i = 0;
    while (i < j)
    {
      int k = paramArrayOfInt[i];
      // A zero id is skipped; every other id is added as a USER member, and an empty result still
      // passes an empty list to the component.
      if (k != 0) {
        localArrayList.add(new Member(MemberType.USER, k));
      }
      i += 1;
    }
    this.component.inviteMembers(localArrayList);
  }
  
  public void attachPhoto(String paramString)
  {
    this.component.changePhoto(paramString);
  }
  
  public int aZ()
  {
    return 3;
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The parcelable is mandatory: without it the fragment fails here, before a view is built that
    // would read the dialog.
    this.dialog = ((DialogExt)getArguments().getParcelable("dialog_ext"));
    if (this.dialog != null) {
      return;
    }
    throw new IllegalArgumentException("dialog_id is not defined");
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localRootView = paramLayoutInflater.inflate(R.layout.chat_settings_fragment, paramViewGroup, false);
    this.toolbar = localRootView.findViewById(R.id.toolbar);
    // The view, toolbar and component are created here, so methods that use them must not run
    // before the view exists.
    this.component = new ChatSettingsComponent(paramLayoutInflater.getContext(), this.imEngine, this.imBridge, this.dialog.getDialog().getId());
    this.component.setCallback(new ChatSettingsCallback());
    this.component.setDialog(this.dialog);
    View localView = this.component.createView(paramLayoutInflater.getContext(), paramViewGroup, paramBundle);
    ((FrameLayout)localRootView.findViewById(R.id.chat_settings_container)).addView(localView);
    this.component.onConfigurationChanged(getResources().getConfiguration());
    return localRootView;
  }
  
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    this.component.onSaveInstanceState(paramBundle);
  }
  
  @Override
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // A result code of 0 (cancelled) is ignored for every request code.
    if (paramInt2 == Activity.RESULT_CANCELED) {
      return;
    }
    switch (paramInt1)
    {
    default: 
      break;
    // Member picker result: an "ids" int array is tried first, then a "result" list of profiles is
    // turned into an id array.
    case 38920: 
      // Only RESULT_OK (-1) is accepted; any other nonzero code is dropped.
      if (paramInt2 != Activity.RESULT_OK) {
        return;
      }
      int[] arrayOfInt = paramIntent.getIntArrayExtra("ids");
      if ((arrayOfInt != null) && (arrayOfInt.length > 0))
      {
        addMembers(arrayOfInt);
        return;
      }
      List localList = paramIntent.getParcelableArrayListExtra("result");
      if ((localList == null) || (localList.isEmpty())) {
        break;
      }
      arrayOfInt = new int[localList.size()];
      int i = 0;
      while (i < localList.size())
      {
        // Each profile gives its uid as the member id, in list order; for example, two
        // profiles give a two-element array.
        arrayOfInt[i] = ((UserProfile)localList.get(i)).uid;
        i += 1;
      }
      addMembers(arrayOfInt);
      return;
    // Photo picker result: a non-empty "file" path is tried first, then the "output" Uri as a
    // string.
    case 38919: 
      if (paramInt2 != Activity.RESULT_OK) {
        return;
      }
      String str = paramIntent.getStringExtra("file");
      if (!TextUtils.isEmpty(str))
      {
        attachPhoto(str);
        return;
      }
      Uri localUri = (Uri)paramIntent.getParcelableExtra("output");
      if (localUri == null) {
        break;
      }
      attachPhoto(localUri.toString());
    }
  }
  
  public void inviteMembers(List<Integer> paramList)
  {
    // Request code 38920 must match the member case in the result handler above.
    this.imBridge.users().pickUsers(ActivityLauncherFactory.create(this), true, false, 38920, null, paramList);
  }
  
  @Override
  public void onViewStateRestored(Bundle paramBundle)
  {
    super.onViewStateRestored(paramBundle);
    this.component.onRestoreInstanceState(paramBundle);
  }
  
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
    this.component.onConfigurationChanged(paramConfiguration);
  }
  
  /**
   * The query is stored on every call, even when the mode does not change, so a menu click always
   * sends the latest text.
   */
  public void setActionMode(boolean paramBoolean, String paramString)
  {
    this.actionQuery = paramString;
    if (this.actionMode != paramBoolean)
    {
      this.actionMode = paramBoolean;
      // With no toolbar the flag is still updated, so a later call with the same value will not
      // inflate the menu.
      if (this.toolbar == null) {
        return;
      }
      if (paramBoolean)
      {
        this.toolbar.inflateMenu(R.menu.chat_settings_action);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
          public boolean onMenuItemClick(MenuItem paramAnonymousMenuItem)
          {
            ChatSettingsFragment.this.component.saveTitle(ChatSettingsFragment.this.actionQuery);
            return true;
          }
        });
        return;
      }
      this.toolbar.getMenu().clear();
    }
  }
  
  private class ChatSettingsCallback
    implements ChatSettingsComponentCallback
  {
    final ChatSettingsFragment fragment = ChatSettingsFragment.this;
    
    private ChatSettingsCallback() {}
    
    public void pickPhotoFromGallery()
    {
      PermissionHelper.INSTANCE.runWithPermissions(fragment.getActivity(), PermissionHelper.INSTANCE.getStoragePermissions(), R.string.vkim_permission_gallery, R.string.vkim_permission_gallery, new Function0<Unit>()
      {
        public Unit invoke()
        {
          ActivityLauncher localActivityLauncher = ActivityLauncherFactory.create(fragment);
          fragment.imBridge.photos().pickFromGallery(localActivityLauncher, 38919);
          return Unit.INSTANCE;
        }
      });
    }
    
    /**
     * Only USER members are collected, and their ids are passed as the current members when the
     * picker opens; other member types are left out.
     */
    public void pickMembersToInvite(DialogMembersList paramDialogMembersList)
    {
      // The initial capacity is the members' count, and the list still grows if more
      // members are added.
      ArrayList localArrayList = new ArrayList(paramDialogMembersList.getSize());
      Iterator localIterator = paramDialogMembersList.iterator();
      while (localIterator.hasNext())
      {
        DialogMember localDialogMember = (DialogMember)localIterator.next();
        if (localDialogMember.getType() == MemberType.USER) {
          localArrayList.add(Integer.valueOf(localDialogMember.getId()));
        }
      }
      fragment.inviteMembers(localArrayList);
    }
    
    public void startActionMode(String paramString)
    {
      fragment.setActionMode(true, paramString);
    }
    
    /**
     * Camera and gallery flows both return with request code 38919, so one result branch serves
     * both.
     */
    public void pickPhotoFromCamera()
    {
      PermissionHelper.INSTANCE.runWithPermissions(fragment.getActivity(), PermissionHelper.INSTANCE.getCameraPermissions(), R.string.vkim_permission_camera, R.string.vkim_permission_camera, new Function0<Unit>()
      {
        public Unit invoke()
        {
          ActivityLauncher localActivityLauncher = ActivityLauncherFactory.create(fragment);
          fragment.imBridge.photos().pickFromCamera(localActivityLauncher, 38919);
          return Unit.INSTANCE;
        }
      });
    }
    
    public void finishActionMode()
    {
      fragment.setActionMode(false, "");
    }
  }
}
