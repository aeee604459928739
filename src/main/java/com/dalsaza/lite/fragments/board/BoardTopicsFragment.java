package com.dalsaza.lite.fragments.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vk.core.util.Screen;
import com.vk.core.util.TimeUtils;
import com.vk.navigation.Navigator;
import com.vk.profile.analytics.ProfileTracker;
import com.vk.stickers.Stickers;
import com.dalsaza.lite.ActivityUtils;
import com.dalsaza.lite.R;
import com.dalsaza.lite.VKAlertDialog;
import com.dalsaza.lite.ViewUtils;
import com.dalsaza.lite.api.BoardTopic;
import com.dalsaza.lite.api.ResultlessCallback;
import com.dalsaza.lite.api.SimpleCallback;
import com.dalsaza.lite.api.board.BoardCloseTopic;
import com.dalsaza.lite.api.board.BoardDeleteTopic;
import com.dalsaza.lite.api.board.BoardFixTopic;
import com.dalsaza.lite.api.board.BoardGetTopics;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.data.Groups;
import com.dalsaza.lite.fragments.CardRecyclerFragment;
import com.dalsaza.lite.ui.holder.DiscussionHolder;
import com.dalsaza.lite.ui.recyclerview.Provider;

import me.grishka.appkit.views.UsableRecyclerView;

public class BoardTopicsFragment extends CardRecyclerFragment<BoardTopic> implements DiscussionHolder.TopicListener
{
  private BoardTopicsFragment.TopicsAdapter adapter;
  private boolean canAddTopics;
  private boolean pendingReload = false;
  private int sortMode;

  public BoardTopicsFragment()
  {
    super(20);
  }

  private void showCreateTopicDialog()
  {
    final EditText localEditText = new EditText(getActivity());
    localEditText.setHint(R.string.board_topic_title_hint);
    FrameLayout localFrameLayout = new FrameLayout(getActivity());
    int i = Screen.dp(10.0F);
    localFrameLayout.setPadding(i, i, i, i);
    localFrameLayout.addView(localEditText);
    AlertDialog localAlertDialog = new VKAlertDialog.Builder(getActivity()).setTitle(R.string.board_create_topic).setView(localFrameLayout).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        // The flag is set before the empty-title check, so even a cancelled-by-blank attempt
        // triggers a reload when the fragment resumes.
        BoardTopicsFragment.this.pendingReload = true;
        String str = localEditText.getText().toString();
        // A blank or whitespace-only title is dropped without opening the editor. The original
        // untrimmed text is passed on otherwise.
        if (str.trim().length() == 0)
          return;
        // An id of -1 asks the topic screen to create a new topic, not to open an existing one.
        new BoardTopicViewFragment.TopicNavigator(-1, BoardTopicsFragment.this.getGroupId(), str).open(BoardTopicsFragment.this.getActivity());
      }
    }).setNegativeButton(R.string.cancel, null).create();
    localAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      public void onShow(DialogInterface paramDialogInterface)
      {
        ((InputMethodManager)BoardTopicsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(localEditText, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    localAlertDialog.show();
  }

  private int getGroupId()
  {
    // A missing "group_id" argument gives 0.
    return getArguments().getInt("group_id", 0);
  }

  private void copyTopicLink(BoardTopic paramBoardTopic)
  {
    if (paramBoardTopic != null)
    {
      ClipboardManager localClipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      if (localClipboardManager != null)
        localClipboardManager.setText("https://vk.com/topic" + -getGroupId() + "_" + paramBoardTopic.id);
      Toast.makeText(getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
      return;
    }
  }

  private void confirmDeleteTopic(final BoardTopic paramBoardTopic)
  {
    new VKAlertDialog.Builder(getActivity()).setTitle(R.string.board_delete_topic_title).setMessage(R.string.board_delete_topic_confirm).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        BoardTopicsFragment.this.deleteTopic(paramBoardTopic);
      }
    }).setNegativeButton(R.string.no, null).show();
  }

  private void deleteTopic(final BoardTopic paramBoardTopic)
  {
    new BoardDeleteTopic(getGroupId(), paramBoardTopic.id).setCallback(new ResultlessCallback(this)
    {
      public void onSuccess()
      {
        BoardTopicsFragment.this.data.remove(paramBoardTopic);
        BoardTopicsFragment.this.updateList();
      }
    }).wrapProgress(getActivity()).exec();
  }

  // flag 1 marks a closed topic
  private void toggleTopicClosed(final BoardTopic paramBoardTopic)
  {
    // Bit 0x1 is read before the request, and the server is sent the opposite value. The same
    // captured value then picks the toast and the local flag update, so both match the request
    // that succeeded.
    final boolean bool = (paramBoardTopic.flags & 0x1) > 0;
    new BoardCloseTopic(getGroupId(), paramBoardTopic.id, bool ^ true).setCallback(new ResultlessCallback(this)
    {
      public void onSuccess()
      {
        Toast.makeText(BoardTopicsFragment.this.getActivity(), bool ? R.string.board_topic_opened : R.string.board_topic_closed, Toast.LENGTH_SHORT).show();
        if (bool)
          paramBoardTopic.flags = (paramBoardTopic.flags & 0xFFFFFFFE);
        else
          paramBoardTopic.flags = (0x1 | paramBoardTopic.flags);
        BoardTopicsFragment.this.updateList();
      }
    }).wrapProgress(getActivity()).exec();
  }

  // flag 2 marks a fixed topic
  private void toggleTopicFixed(final BoardTopic paramBoardTopic)
  {
    final boolean bool;
    if ((paramBoardTopic.flags & 0x2) > 0)
      bool = true;
    else
      bool = false;
    // Same pattern as closing, using bit 0x2. A local flag change only happens after the server
    // reports success.
    new BoardFixTopic(getGroupId(), paramBoardTopic.id, bool ^ true).setCallback(new ResultlessCallback(this)
    {
      public void onSuccess()
      {
        Toast.makeText(BoardTopicsFragment.this.getActivity(), bool ? R.string.board_topic_unfixed : R.string.board_topic_fixed, Toast.LENGTH_SHORT).show();
        if (bool)
        {
          paramBoardTopic.flags = (paramBoardTopic.flags & 0xFFFFFFFD);
          int i = 0;
          // Removing first keeps the topic from matching against itself in the scan below.
          BoardTopicsFragment.this.data.remove(paramBoardTopic);
          // put the topic back where the current sort order places it among the unfixed ones
          for (int j = 0; j < BoardTopicsFragment.this.data.size() - 1; j++)
          {
            BoardTopic localBoardTopic1 = BoardTopicsFragment.this.data.get(j);
            BoardTopic localBoardTopic2 = BoardTopicsFragment.this.data.get(j + 1);
            if ((localBoardTopic1.flags & 0x2) > 0)
              continue;
            // Reinsert between neighbours j and j+1 in sort order: modes 1 and -1 order by
            // updated, descending and ascending; modes 2 and -2 do the same by created. Fixed
            // neighbours are skipped, so the topic never lands inside the fixed block.
            if (((BoardTopicsFragment.this.sortMode == 1) && (paramBoardTopic.updated < localBoardTopic1.updated) && (paramBoardTopic.updated >= localBoardTopic2.updated)) || ((BoardTopicsFragment.this.sortMode == -1) && (paramBoardTopic.updated < localBoardTopic2.updated) && (paramBoardTopic.updated >= localBoardTopic1.updated)) || ((BoardTopicsFragment.this.sortMode == 2) && (paramBoardTopic.created < localBoardTopic1.created) && (paramBoardTopic.created >= localBoardTopic2.created)) || ((BoardTopicsFragment.this.sortMode == -2) && (paramBoardTopic.created < localBoardTopic2.created) && (paramBoardTopic.created >= localBoardTopic1.created)))
            {
              BoardTopicsFragment.this.data.add(j + 1, paramBoardTopic);
              i = 1;
              break;
            }
          }
          // No gap matched: a topic that sorts before the first unfixed one goes right after the
          // fixed block; one that sorts after every unfixed topic, or a mode that is none of the
          // four, goes to the end of the list.
          if (i == 0)
          {
            int k = 0;
            while (k < BoardTopicsFragment.this.data.size() && (BoardTopicsFragment.this.data.get(k).flags & 0x2) > 0)
              k++;
            BoardTopic first = k < BoardTopicsFragment.this.data.size() ? BoardTopicsFragment.this.data.get(k) : null;
            int mode = BoardTopicsFragment.this.sortMode;
            boolean before = first != null && ((mode == 1 && paramBoardTopic.updated >= first.updated) || (mode == -1 && paramBoardTopic.updated < first.updated) || (mode == 2 && paramBoardTopic.created >= first.created) || (mode == -2 && paramBoardTopic.created < first.created));
            BoardTopicsFragment.this.data.add(before ? k : BoardTopicsFragment.this.data.size(), paramBoardTopic);
          }
        }
        else
        {
          paramBoardTopic.flags = (0x2 | paramBoardTopic.flags);
          // A newly fixed topic moves to the top. The list is treated as fixed topics first, then
          // the rest in sort order.
          BoardTopicsFragment.this.data.remove(paramBoardTopic);
          BoardTopicsFragment.this.data.add(0, paramBoardTopic);
        }
        BoardTopicsFragment.this.updateList();
      }
    }).wrapProgress(getActivity()).exec();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    updateList();
    // The flag is cleared before reloading, so one create attempt causes exactly one reload.
    if (this.pendingReload)
    {
      this.pendingReload = false;
      reload();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Any in-flight topics request is cancelled when the fragment pauses. Its callback would
    // otherwise fire on a paused fragment.
    if (this.currentRequest != null)
      this.currentRequest.cancel();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent paramIntent)
  {
    // Only RESULT_OK with request 1 adds a topic. Any other result leaves the
    // list unchanged.
    if ((requestCode == 1) && (resultCode == Activity.RESULT_OK))
    {
      BoardTopic localBoardTopic = new BoardTopic();
      // A missing "id" extra gives 0. The time fields are local and the comment count of 1 is
      // assumed, until the next load replaces this entry.
      localBoardTopic.id = paramIntent.getIntExtra("id", 0);
      localBoardTopic.created = TimeUtils.getCurrentTime();
      localBoardTopic.updated = localBoardTopic.created;
      localBoardTopic.title = paramIntent.getStringExtra("title");
      localBoardTopic.updatedBy = VKAccountManager.getCurrent().getUid();
      localBoardTopic.comments = 1;
      localBoardTopic.createdBy = VKAccountManager.getCurrent().getUid();
      // the new topic goes right after the fixed ones, or at the end when all are fixed
      for (int i = 0; i <= this.data.size(); i++)
      {
        if (i == this.data.size() || (this.data.get(i).flags & 0x2) == 0)
        {
          this.data.add(i, localBoardTopic);
          break;
        }
      }
      updateList();
    }
  }

  @Override
  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("board");
    localStringBuilder.append(getGroupId());
    ActivityUtils.setLink(paramActivity, localStringBuilder.toString());
    ProfileTracker.trackVisit(-getGroupId(), "board_group");
    loadData();
    setTitle(R.string.board_topics);
    setHasOptionsMenu(true);
    Stickers.getInstance().reload();
  }

  @Override
  public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
  {
    paramMenuInflater.inflate(R.menu.board, paramMenu);
    paramMenu.findItem(R.id.create_topic).setVisible(this.canAddTopics);
  }

  public void openTopic(BoardTopic paramBoardTopic, boolean paramBoolean)
  {
    BoardTopicViewFragment.TopicNavigator navigator = new BoardTopicViewFragment.TopicNavigator(paramBoardTopic.id, getGroupId(), paramBoardTopic.title).setAdmin(Groups.isAdmin(getGroupId()));
    boolean bool = (paramBoardTopic.flags & 0x1) > 0;
    navigator.setClosed(bool).setScrollToEnd(paramBoolean, paramBoardTopic.comments).open(getActivity());
  }

  public boolean showTopicMenu(final BoardTopic paramBoardTopic)
  {
    // The menu is only offered to group admins or to the topic's author. Returning false lets the
    // caller treat the long press as unhandled.
    if ((!Groups.isAdmin(getGroupId())) && (paramBoardTopic.createdBy != VKAccountManager.getCurrent().getUid()))
      return false;
    VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
    String str1 = getResources().getString(R.string.delete);
    Resources localResources = getResources();
    int i;
    if ((paramBoardTopic.flags & 0x1) > 0)
      i = R.string.board_open_topic;
    else
      i = R.string.board_close_topic;
    String str2 = localResources.getString(i);
    Resources localResources2 = getResources();
    int j;
    if ((paramBoardTopic.flags & 0x2) > 0)
      j = R.string.board_unfix_topic;
    else
      j = R.string.board_fix_topic;
    String str3 = localResources2.getString(j);
    String str4 = getResources().getString(R.string.copy_link);
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        // Indexes follow the order of the items array below: 0 delete, 1 close or open, 2 fix or
        // unfix, 3 copy link. Case 3 falls out of the switch to reach the copy call.
        switch (paramInt)
        {
        default:
          return;
        case 0:
          BoardTopicsFragment.this.confirmDeleteTopic(paramBoardTopic);
          return;
        case 1:
          BoardTopicsFragment.this.toggleTopicClosed(paramBoardTopic);
          return;
        case 2:
          BoardTopicsFragment.this.toggleTopicFixed(paramBoardTopic);
          return;
        case 3:
        }
        BoardTopicsFragment.this.copyTopicLink(paramBoardTopic);
      }
    };
    builder.setItems(new String[] { str1, str2, str3, str4 }, listener).show();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    if (paramMenuItem.getItemId() == R.id.create_topic)
      showCreateTopicDialog();
    return true;
  }

  /**
   * The adapter is created lazily once and reused, so updateList and the recycler share one instance.
   */
  @Override
  protected BoardTopicsFragment.TopicsAdapter getAdapter()
  {
    if (this.adapter == null)
      this.adapter = new TopicsAdapter();
    return this.adapter;
  }

  @Override
  public void doLoadData(int offset, int count)
  {
    this.currentRequest = new BoardGetTopics(getGroupId(), offset, count).setCallback(new SimpleCallback<BoardGetTopics.Result>(this)
    {
      public void onSuccess(BoardGetTopics.Result result)
      {
        BoardTopicsFragment.this.onDataLoaded(result.topics);
        BoardTopicsFragment.this.canAddTopics = result.canAddTopics;
        BoardTopicsFragment.this.invalidateOptionsMenu();
        // The sort order from the server is kept so that unfixing a topic can put it back in the
        // right place. The request handle is cleared so a pause does not cancel a finished call.
        BoardTopicsFragment.this.sortMode = result.order;
        BoardTopicsFragment.this.currentRequest = null;
      }
    }).exec();
  }

  /**
   * Adapter refreshes are posted to the UI thread because network callbacks may call this from
   * elsewhere.
   */
  @Override
  public void updateList()
  {
    ViewUtils.runOnUiThread(new Runnable()
    {
      public void run()
      {
        BoardTopicsFragment.this.adapter.f();
      }
    });
  }

  public static class BoardTopicsNavigator extends Navigator
  {
    public BoardTopicsNavigator(int paramInt)
    {
      super(BoardTopicsFragment.class);
      this.args.putInt("group_id", paramInt);
    }
  }

  protected class TopicsAdapter extends UsableRecyclerView.a<DiscussionHolder>
    implements Provider
  {
    final BoardTopicsFragment fragment;

    protected TopicsAdapter()
    {
      super();
      this.fragment = BoardTopicsFragment.this;
    }

    public DiscussionHolder createTopicHolder(ViewGroup paramViewGroup, int paramInt)
    {
      return new DiscussionHolder(paramViewGroup.getContext(), this.fragment);
    }

    public int getItemCount()
    {
      return this.fragment.data.size();
    }

    public int getItemViewType(int paramInt)
    {
      // Every row has the same view type, since the list only shows topics.
      return 6;
    }

    public void onBindViewHolder(DiscussionHolder paramDiscussionHolder, int paramInt)
    {
      paramDiscussionHolder.bind(this.fragment.data.get(paramInt));
    }

    public DiscussionHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
      return createTopicHolder(paramViewGroup, paramInt);
    }
  }
}
