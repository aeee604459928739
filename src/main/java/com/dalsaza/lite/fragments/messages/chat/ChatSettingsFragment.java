/*
 * Hosts a chat settings component for the one dialog passed in the fragment arguments under
 * "dialog_ext". onCreate reads that dialog, and onCreateView then builds the component around it.
 * Each later lifecycle, state and configuration event is forwarded to the component until
 * onDestroy drops it. The component asks for work through ChatSettingsCallback: photo pickers
 * behind permission checks, a user picker for invites, and entering or leaving action mode. Picker
 * results return through onActivityResult and reach the component as invited members or a new
 * photo path.
 */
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
import com.vk.navigation.ActivityLauncherFactory;
import com.vk.permission.PermissionHelper;
import com.dalsaza.lite.R;
import com.dalsaza.lite.UserProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ChatSettingsFragment extends FragmentImpl
{
  /**
   * Created in onCreateView and set to null in onDestroy; every lifecycle forward dereferences it,
   * so those forwards must only run between these two points.
   */
  private ChatSettingsComponent component;
  private DialogExt dialog;
  private final ImEngine imEngine = ImEngineHolder.get();
  private final ImUiBridge imBridge = ImUiBridgeProvider.get();
  private Toolbar toolbar;
  /**
   * Whether the action menu is currently meant to be in the toolbar; setActionMode only touches
   * the menu when this flag flips.
   */
  private boolean actionMode = false;
  /**
   * Latest query from the component, read when the action menu item is clicked rather than when
   * the menu is inflated.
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
    // The callback is detached before the component is destroyed and the field is cleared; any
    // forward after this point would hit a null component.
    this.component.setCallback(null);
    this.component.onDestroy();
    this.component = null;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // The toolbar title depends only on whether the dialog is a channel.
    if (this.dialog.getDialog().isChannel()) {
      this.toolbar.setTitle(R.string.vkim_channel_settings);
    } else {
      this.toolbar.setTitle(R.string.vkim_chat_settings);
    }
    this.toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        ChatSettingsFragment.this.finish();
      }
    });
  }
  
  /**
   * Turns raw ids into USER members, skipping zeros; for example {5, 0, 7} invites members 5 and
   * 7, and an all-zero array still passes an empty list to the component.
   */
  public void addMembers(int[] ids)
  {
    ArrayList<Member> members = new ArrayList<>();
    int j = ids.length;
    int i = 0;
    while (i < j)
    {
      int id = ids[i];
      if (id != 0) {
        members.add(new Member(MemberType.USER, id));
      }
      i += 1;
    }
    this.component.inviteMembers(members);
  }
  
  public void attachPhoto(String path)
  {
    this.component.changePhoto(path);
  }
  
  public int aZ()
  {
    return 3;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Precondition: the arguments must carry a DialogExt under "dialog_ext"; without one the
    // fragment refuses to start with an exception.
    this.dialog = getArguments().getParcelable("dialog_ext");
    if (this.dialog != null) {
      return;
    }
    throw new IllegalArgumentException("dialog_id is not defined");
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.chat_settings_fragment, container, false);
    this.toolbar = rootView.findViewById(R.id.toolbar);
    // The callback and dialog are set before createView, so the component already has both when it
    // builds its view.
    this.component = new ChatSettingsComponent(inflater.getContext(), this.imEngine, this.imBridge, this.dialog.getDialog().getId());
    this.component.setCallback(new ChatSettingsCallback());
    this.component.setDialog(this.dialog);
    ((FrameLayout)rootView.findViewById(R.id.chat_settings_container)).addView(this.component.createView(inflater.getContext(), container, savedInstanceState));
    // Pushes the current configuration once at creation, because onConfigurationChanged only fires
    // on later changes.
    this.component.onConfigurationChanged(getResources().getConfiguration());
    return rootView;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.component.onSaveInstanceState(outState);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A RESULT_CANCELED result is ignored for every request code.
    if (resultCode == Activity.RESULT_CANCELED) {
      return;
    }
    switch (requestCode)
    {
    default: 
      break;
    case 38920: 
      // Only RESULT_OK is accepted; any other code is dropped.
      if (resultCode != Activity.RESULT_OK) {
        return;
      }
      // An "ids" array takes priority, and the "result" profile list is read only when that array
      // is missing or empty.
      int[] ids = data.getIntArrayExtra("ids");
      if ((ids != null) && (ids.length > 0))
      {
        addMembers(ids);
        return;
      }
      List<UserProfile> profiles = data.getParcelableArrayListExtra("result");
      if ((profiles == null) || (profiles.isEmpty())) {
        break;
      }
      ids = new int[profiles.size()];
      int i = 0;
      while (i < profiles.size())
      {
        // Each profile gives its uid as the member id, in list order; for example, two
        // profiles give a two-element array.
        ids[i] = profiles.get(i).uid;
        i += 1;
      }
      addMembers(ids);
      return;
    case 38919: 
      if (resultCode != Activity.RESULT_OK) {
        return;
      }
      // A file path extra takes priority; otherwise the "output" Uri is passed on in string form
      // as the photo path.
      String path = data.getStringExtra("file");
      if (!TextUtils.isEmpty(path))
      {
        attachPhoto(path);
        return;
      }
      Uri uri = data.getParcelableExtra("output");
      if (uri == null) {
        break;
      }
      attachPhoto(uri.toString());
    }
  }
  
  public void inviteMembers(List<Integer> memberIds)
  {
    // Uses request code 38920 so the picked users come back through the matching case in
    // onActivityResult; the current member ids are handed to the picker.
    this.imBridge.users().pickUsers(ActivityLauncherFactory.create(this), true, false, 38920, null, memberIds);
  }
  
  @Override
  public void onViewStateRestored(Bundle savedInstanceState)
  {
    super.onViewStateRestored(savedInstanceState);
    this.component.onRestoreInstanceState(savedInstanceState);
  }
  
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    this.component.onConfigurationChanged(newConfig);
  }
  
  /**
   * The query is always stored, but the menu changes only when the flag flips; calling (true, "a")
   * then (true, "ab") just updates the text that a menu click will save. If the toolbar is null,
   * the flag still changes and no menu is shown.
   */
  public void setActionMode(boolean active, String query)
  {
    this.actionQuery = query;
    if (this.actionMode != active)
    {
      this.actionMode = active;
      if (this.toolbar == null) {
        return;
      }
      if (active)
      {
        this.toolbar.inflateMenu(R.menu.chat_settings_action);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
          public boolean onMenuItemClick(MenuItem item)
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
  
  /**
   * Receives requests from the component and turns them into pickers or action-mode changes on the
   * enclosing fragment.
   */
  private class ChatSettingsCallback
    implements ChatSettingsComponentCallback
  {
    final ChatSettingsFragment fragment = ChatSettingsFragment.this;
    
    private ChatSettingsCallback() {}
    
    public void pickPhotoFromGallery()
    {
      // The gallery picker launches only inside the permission callback, with request code 38919
      // so its result reaches the photo case in onActivityResult.
      PermissionHelper.INSTANCE.runWithPermissions(fragment.getActivity(), PermissionHelper.INSTANCE.getStoragePermissions(), R.string.vkim_permission_gallery, R.string.vkim_permission_gallery, new Function0<Unit>()
      {
        public Unit invoke()
        {
          fragment.imBridge.photos().pickFromGallery(ActivityLauncherFactory.create(fragment), 38919);
          return Unit.INSTANCE;
        }
      });
    }
    
    public void pickMembersToInvite(DialogMembersList members)
    {
      // The initial capacity is the members' count, and the list still grows if more
      // members are added.
      ArrayList<Integer> memberIds = new ArrayList<>(members.getSize());
      Iterator<DialogMember> iterator = members.iterator();
      while (iterator.hasNext())
      {
        DialogMember member = iterator.next();
        // Only USER members are collected, so other member types are not passed to the user
        // picker.
        if (member.getType() == MemberType.USER) {
          memberIds.add(member.getId());
        }
      }
      fragment.inviteMembers(memberIds);
    }
    
    public void startActionMode(String query)
    {
      fragment.setActionMode(true, query);
    }
    
    public void pickPhotoFromCamera()
    {
      // Same flow as the gallery pick, but it asks for camera permissions and launches the camera
      // picker under the same request code.
      PermissionHelper.INSTANCE.runWithPermissions(fragment.getActivity(), PermissionHelper.INSTANCE.getCameraPermissions(), R.string.vkim_permission_camera, R.string.vkim_permission_camera, new Function0<Unit>()
      {
        public Unit invoke()
        {
          fragment.imBridge.photos().pickFromCamera(ActivityLauncherFactory.create(fragment), 38919);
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
