/*
 * Shows a group's discussion topics in a paged card list and lets users open, create, delete,
 * close, fix and copy links to them. Pages load through doLoadData into the inherited data list,
 * which TopicsAdapter reads directly, so each local change to data is followed by updateList to
 * redraw. Row taps and long presses arrive through openTopic and showTopicMenu. The menu actions
 * send server requests whose success callbacks patch the local list in place rather than reloading
 * it, and the sort order and create permission from the last load are kept in fields for those
 * edits and for the options menu.
 */
package com.dalsaza.lite.fragments.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
  /**
   * Set from each load result; onCreateOptionsMenu reads it to show or hide the create item.
   */
  private boolean canAddTopics;
  /**
   * Set when the create dialog is confirmed and consumed once in onResume, which then reloads the
   * list from the server.
   */
  private boolean pendingReload = false;
  /**
   * Sort order from the last load. toggleTopicFixed recognizes 1 and -1 (by updated time) and 2
   * and -2 (by created time), with positive values descending and negative values ascending.
   */
  private int sortMode;

  public BoardTopicsFragment()
  {
    super(20);
  }

  private void showCreateTopicDialog()
  {
    final EditText titleEdit = new EditText(getActivity());
    titleEdit.setHint(R.string.board_topic_title_hint);
    FrameLayout frame = new FrameLayout(getActivity());
    int padding = Screen.dp(10.0F);
    frame.setPadding(padding, padding, padding, padding);
    frame.addView(titleEdit);
    AlertDialog alertDialog = new VKAlertDialog.Builder(getActivity()).setTitle(R.string.board_create_topic).setView(frame).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        BoardTopicsFragment.this.pendingReload = true;
        String title = titleEdit.getText().toString();
        // An all-blank title closes the dialog without opening the topic screen.
        if (title.trim().length() == 0)
          return;
        new BoardTopicViewFragment.TopicNavigator(-1, BoardTopicsFragment.this.getGroupId(), title).open(BoardTopicsFragment.this.getActivity());
      }
    }).setNegativeButton(R.string.cancel, null).create();
    // The keyboard is requested in onShow, once the edit field is attached to a shown window, so
    // typing can start at once.
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      public void onShow(DialogInterface dialog)
      {
        ((InputMethodManager)BoardTopicsFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(titleEdit, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    alertDialog.show();
  }

  private int getGroupId()
  {
    // Yields 0 when the argument is missing; BoardTopicsNavigator is what stores this key.
    return getArguments().getInt("group_id", 0);
  }

  private void copyTopicLink(BoardTopic topic)
  {
    if (topic != null)
    {
      ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboard != null)
        clipboard.setText("https://vk.com/topic" + -getGroupId() + "_" + topic.id);
      Toast.makeText(getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
      return;
    }
  }

  private void confirmDeleteTopic(final BoardTopic topic)
  {
    // Deletion happens only when the user picks yes; no just dismisses.
    new VKAlertDialog.Builder(getActivity()).setTitle(R.string.board_delete_topic_title).setMessage(R.string.board_delete_topic_confirm).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        BoardTopicsFragment.this.deleteTopic(topic);
      }
    }).setNegativeButton(R.string.no, null).show();
  }

  private void deleteTopic(final BoardTopic topic)
  {
    new BoardDeleteTopic(getGroupId(), topic.id).setCallback(new ResultlessCallback(this)
    {
      public void onSuccess()
      {
        // Removal is by object reference, so the local list drops the topic without a reload.
        BoardTopicsFragment.this.data.remove(topic);
        BoardTopicsFragment.this.updateList();
      }
    }).wrapProgress(getActivity()).exec();
  }

  // flag 1 marks a closed topic
  private void toggleTopicClosed(final BoardTopic topic)
  {
    // Captured before the request, so the toast and the flag flip both use the state the topic had
    // when the action was chosen.
    final boolean closed = (topic.flags & 0x1) > 0;
    new BoardCloseTopic(getGroupId(), topic.id, !closed).setCallback(new ResultlessCallback(this)
    {
      public void onSuccess()
      {
        Toast.makeText(BoardTopicsFragment.this.getActivity(), closed ? R.string.board_topic_opened : R.string.board_topic_closed, Toast.LENGTH_SHORT).show();
        // The mask clears only bit 0x1 and keeps every other flag; for example, flags 3 become 2.
        if (closed)
          topic.flags = (topic.flags & 0xFFFFFFFE);
        else
          topic.flags = (0x1 | topic.flags);
        BoardTopicsFragment.this.updateList();
      }
    }).wrapProgress(getActivity()).exec();
  }

  // flag 2 marks a fixed topic
  private void toggleTopicFixed(final BoardTopic topic)
  {
    // Captured before the request, like closed above, so the callback knows which direction the
    // toggle went.
    final boolean fixed = (topic.flags & 0x2) > 0;
    new BoardFixTopic(getGroupId(), topic.id, !fixed).setCallback(new ResultlessCallback(this)
    {
      public void onSuccess()
      {
        Toast.makeText(BoardTopicsFragment.this.getActivity(), fixed ? R.string.board_topic_unfixed : R.string.board_topic_fixed, Toast.LENGTH_SHORT).show();
        if (fixed)
        {
          // The mask clears only bit 0x2; for example, flags 3 become 1.
          topic.flags = (topic.flags & 0xFFFFFFFD);
          boolean found = false;
          // Removed first so the scan below compares only the remaining topics and the topic
          // cannot match a gap next to itself.
          BoardTopicsFragment.this.data.remove(topic);
          // put the topic back where the current sort order places it among the unfixed ones
          for (int j = 0; j < BoardTopicsFragment.this.data.size() - 1; j++)
          {
            BoardTopic previous = BoardTopicsFragment.this.data.get(j);
            BoardTopic next = BoardTopicsFragment.this.data.get(j + 1);
            // Pairs whose first member is still fixed are skipped, so the topic never lands inside
            // the fixed block at the top.
            if ((previous.flags & 0x2) > 0)
              continue;
            // Example with sortMode 1 and unfixed updated times 50, 30, 10: a topic updated at 40
            // gives 40 < 50 and 40 >= 30 at j = 0, so it is inserted at index 1, between them.
            if (((BoardTopicsFragment.this.sortMode == 1) && (topic.updated < previous.updated) && (topic.updated >= next.updated)) || ((BoardTopicsFragment.this.sortMode == -1) && (topic.updated < next.updated) && (topic.updated >= previous.updated)) || ((BoardTopicsFragment.this.sortMode == 2) && (topic.created < previous.created) && (topic.created >= next.created)) || ((BoardTopicsFragment.this.sortMode == -2) && (topic.created < next.created) && (topic.created >= previous.created)))
            {
              BoardTopicsFragment.this.data.add(j + 1, topic);
              found = true;
              break;
            }
          }
          // No gap matched: a topic that sorts before the first unfixed one goes right after the
          // fixed block; one that sorts after every unfixed topic, or a mode that is none of the
          // four, goes to the end of the list.
          if (!found)
          {
            int k = 0;
            while (k < BoardTopicsFragment.this.data.size() && (BoardTopicsFragment.this.data.get(k).flags & 0x2) > 0)
              k++;
            BoardTopic first = k < BoardTopicsFragment.this.data.size() ? BoardTopicsFragment.this.data.get(k) : null;
            int mode = BoardTopicsFragment.this.sortMode;
            // Example with mode 1 and a first unfixed topic updated at 50: a topic updated at 60
            // sorts before it, so it goes to index k, right after the fixed block.
            boolean before = first != null && ((mode == 1 && topic.updated >= first.updated) || (mode == -1 && topic.updated < first.updated) || (mode == 2 && topic.created >= first.created) || (mode == -2 && topic.created < first.created));
            BoardTopicsFragment.this.data.add(before ? k : BoardTopicsFragment.this.data.size(), topic);
          }
        }
        else
        {
          topic.flags = (0x2 | topic.flags);
          BoardTopicsFragment.this.data.remove(topic);
          // A newly fixed topic moves to index 0, ahead of the other fixed ones.
          BoardTopicsFragment.this.data.add(0, topic);
        }
        BoardTopicsFragment.this.updateList();
      }
    }).wrapProgress(getActivity()).exec();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Redraws first so edits made while another screen was open show at once, even before any
    // reload finishes.
    updateList();
    if (this.pendingReload)
    {
      // Cleared before reload so a later resume does not reload again.
      this.pendingReload = false;
      reload();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Cancels a page load still pending. doLoadData clears currentRequest on success, so a
    // finished request is not cancelled here.
    if (this.currentRequest != null)
      this.currentRequest.cancel();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only RESULT_OK with request 1 adds a topic. Any other result leaves the
    // list unchanged.
    if ((requestCode == 1) && (resultCode == Activity.RESULT_OK))
    {
      // Builds the topic locally from the result extras so it appears without a reload. The id
      // defaults to 0, both times are now, the comment count is 1, and the current user is set as
      // author and last updater.
      BoardTopic topic = new BoardTopic();
      topic.id = data.getIntExtra("id", 0);
      topic.created = TimeUtils.getCurrentTime();
      topic.updated = topic.created;
      topic.title = data.getStringExtra("title");
      topic.updatedBy = VKAccountManager.getCurrent().getUid();
      topic.comments = 1;
      topic.createdBy = VKAccountManager.getCurrent().getUid();
      // the new topic goes right after the fixed ones, or at the end when all are fixed
      for (int i = 0; i <= this.data.size(); i++)
      {
        // Examples: flags 2, 2, 0 put the topic at index 2; flags 2, 2 (all fixed) also put it at
        // index 2, the end; an empty list puts it at 0.
        if (i == this.data.size() || (this.data.get(i).flags & 0x2) == 0)
        {
          this.data.add(i, topic);
          break;
        }
      }
      updateList();
    }
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    ActivityUtils.setLink(activity, "board" + getGroupId());
    ProfileTracker.trackVisit(-getGroupId(), "board_group");
    // Starts loading the first page as soon as the fragment is attached.
    loadData();
    setTitle(R.string.board_topics);
    setHasOptionsMenu(true);
    Stickers.getInstance().reload();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.board, menu);
    // Hidden until a load sets canAddTopics, because doLoadData calls invalidateOptionsMenu so
    // this method runs again with the new value.
    menu.findItem(R.id.create_topic).setVisible(this.canAddTopics);
  }

  public void openTopic(BoardTopic topic, boolean scrollToEnd)
  {
    BoardTopicViewFragment.TopicNavigator navigator = new BoardTopicViewFragment.TopicNavigator(topic.id, getGroupId(), topic.title).setAdmin(Groups.isAdmin(getGroupId()));
    // The closed flag and comment count go to the topic screen, with the count given alongside
    // scrollToEnd.
    navigator.setClosed((topic.flags & 0x1) > 0).setScrollToEnd(scrollToEnd, topic.comments).open(getActivity());
  }

  public boolean showTopicMenu(final BoardTopic topic)
  {
    // Returns false without a dialog unless the user is a group admin or the topic's author.
    if ((!Groups.isAdmin(getGroupId())) && (topic.createdBy != VKAccountManager.getCurrent().getUid()))
      return false;
    VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
    String deleteText = getResources().getString(R.string.delete);
    int closeTextId;
    if ((topic.flags & 0x1) > 0)
      closeTextId = R.string.board_open_topic;
    else
      closeTextId = R.string.board_close_topic;
    String closeText = getResources().getString(closeTextId);
    int fixTextId;
    if ((topic.flags & 0x2) > 0)
      fixTextId = R.string.board_unfix_topic;
    else
      fixTextId = R.string.board_fix_topic;
    String fixText = getResources().getString(fixTextId);
    String copyLinkText = getResources().getString(R.string.copy_link);
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // The indices follow the array order passed to setItems below. Case 3 breaks out of the
        // switch and falls through to copyTopicLink, while default returns.
        switch (which)
        {
        default:
          return;
        case 0:
          BoardTopicsFragment.this.confirmDeleteTopic(topic);
          return;
        case 1:
          BoardTopicsFragment.this.toggleTopicClosed(topic);
          return;
        case 2:
          BoardTopicsFragment.this.toggleTopicFixed(topic);
          return;
        case 3:
        }
        BoardTopicsFragment.this.copyTopicLink(topic);
      }
    };
    builder.setItems(new String[] { deleteText, closeText, fixText, copyLinkText }, listener).show();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.create_topic)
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
        // Pages are handed to the base class first; the permission and sort fields are set
        // afterward from the same result.
        BoardTopicsFragment.this.onDataLoaded(result.topics);
        BoardTopicsFragment.this.canAddTopics = result.canAddTopics;
        // Rebuilds the options menu so the create item follows the new canAddTopics.
        BoardTopicsFragment.this.invalidateOptionsMenu();
        // Stored for toggleTopicFixed, which re-inserts unfixed topics by this order.
        BoardTopicsFragment.this.sortMode = result.order;
        // Cleared so onDestroy does not cancel a request that has already finished.
        BoardTopicsFragment.this.currentRequest = null;
      }
    }).exec();
  }

  @Override
  public void updateList()
  {
    // The notification is posted through ViewUtils.runOnUiThread, so callers from request
    // callbacks can use updateList too.
    ViewUtils.runOnUiThread(new Runnable()
    {
      public void run()
      {
        BoardTopicsFragment.this.adapter.notifyDataSetChanged();
      }
    });
  }

  public static class BoardTopicsNavigator extends Navigator
  {
    public BoardTopicsNavigator(int groupId)
    {
      super(BoardTopicsFragment.class);
      // Stores the id under the key that getGroupId reads back.
      this.args.putInt("group_id", groupId);
    }
  }

  protected class TopicsAdapter extends UsableRecyclerView.a<DiscussionHolder>
    implements Provider
  {
    /**
     * The enclosing fragment is kept so holders get it as their topic listener and the item
     * methods read its data list.
     */
    final BoardTopicsFragment fragment;

    protected TopicsAdapter()
    {
      super();
      this.fragment = BoardTopicsFragment.this;
    }

    public DiscussionHolder createTopicHolder(ViewGroup parent, int viewType)
    {
      return new DiscussionHolder(parent.getContext(), this.fragment);
    }

    public int getItemCount()
    {
      // Counts straight from the fragment's list, so the adapter and the fragment always share one
      // list and need no copying.
      return this.fragment.data.size();
    }

    public int getItemViewType(int position)
    {
      // Returns the constant 6 for every row, since all rows are topic holders.
      return 6;
    }

    public void onBindViewHolder(DiscussionHolder holder, int position)
    {
      // Binds the topic at this position in the fragment's data list to the holder.
      holder.bind(this.fragment.data.get(position));
    }

    public DiscussionHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return createTopicHolder(parent, viewType);
    }
  }
}
