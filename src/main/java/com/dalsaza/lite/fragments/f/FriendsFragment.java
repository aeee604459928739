package com.dalsaza.lite.fragments.f;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.dalsaza.lite.UserProfile;
import com.dalsaza.lite.auth.VKAccountManager;
import com.dalsaza.lite.data.Friends;
import com.vk.api.base.ThrowableExt;
import com.vk.core.fragments.FragmentImpl;
import com.vk.navigation.Navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import io.reactivex.disposables.Disposable;
import me.grishka.appkit.views.UsableRecyclerView;

/**
 * The friends screen: the friends of the user (or of "uid"; of friend list "list_id") in tabs all / online /
 * requests, counts as badges, with a search. Opened through FriendsBuilder for a result it is a picker.
 * FriendsUpdatesReceiver takes the Friends broadcasts while it exists.
 */
public class FriendsFragment extends FragmentImpl implements TextWatcher, TabLayout.OnTabSelectedListener {
    static final Object PRESENCE_UPDATE_TOKEN = new Object();
    /**
     * Tab positions: 0 all, 1 online, 2 requests; a picker shows only the first two.
     */
    private static final int[] TABS = {R.string.friends_tab_all, R.string.friends_tab_online, R.string.friends_tab_requests};

    int userId, listId, currentTab, inRequestCount, outRequestCount, suggestionCount;
    /** Another user's friends are not in the Friends cache, so every change loads them again. */
    boolean alwaysReload;
    boolean loading, loaded, searchMode, selectMode;
    /** Set while the list scrolls: presence changes then leave the list alone. */
    boolean presenceUpdatesPaused;
    final ArrayList<UserProfile> friends = new ArrayList<>();
    final ArrayList<UserProfile> inRequests = new ArrayList<>(), suggestions = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The friends page while the view exists; requestsFragment is the requests page. */
    Page friendsList;
    final Page requestsFragment = new Page(true);

    private final FriendsUpdatesReceiver receiver = new Receiver();
    /** The friends of the list (buildLists), before the tab and the search narrow them. */
    private final ArrayList<UserProfile> shown = new ArrayList<>();
    private final Set<Integer> picked = new HashSet<>();
    private boolean multi, tabsShown, onlineFirst, needPick, returnProfiles;
    private String query = "";
    private RecyclerView list, requestsList;
    private TabLayout tabs;
    private View progress;
    private MenuItem done;
    private Disposable request;

    boolean isActive() {
        return isResumed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        int own = VKAccountManager.getCurrent().uid;
        // Without "uid" the signed-in user's own friends are shown.
        userId = args.getInt("uid", own);
        listId = args.getInt("list_id");
        alwaysReload = userId != own;
        selectMode = args.getBoolean("select");
        multi = args.getBoolean("multi");
        tabsShown = args.getBoolean("tabs", true);
        onlineFirst = args.getBoolean("online_first");
        needPick = args.getBoolean("need_pick");
        returnProfiles = args.getBoolean("return_profiles");
        // A missing "preselected" array checks nothing.
        for (int id : args.getIntArray("preselected") == null ? new int[0] : args.getIntArray("preselected")) picked.add(id);
        IntentFilter filter = new IntentFilter();
        for (String action : Friends.ACTIONS) filter.addAction(action);
        // Registered for the fragment's whole life, not the view's, so broadcasts can arrive while
        // no view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        // Requests belong to the signed-in user's own screen, so a picker or another user's
        // friends skip them.
        if (!alwaysReload && !selectMode) Friends.reloadRequests(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friends_fragment, container, false);
        Toolbar toolbar = view.findViewById(R.id.friends_toolbar);
        toolbar.setTitle(getArguments().getString("title", getString(R.string.friends_title)));
        if (multi) {
            done = toolbar.getMenu().add(0, R.id.friends_done, 0, R.string.friends_done);
            done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // done exists only with multi; updateDone is reached only then, since pick returns
            // first for a single pick.
            toolbar.setOnMenuItemClickListener(this::done);
            updateDone();
        }
        ((EditText) view.findViewById(R.id.friends_search)).addTextChangedListener(this);
        tabs = view.findViewById(R.id.friends_tabs);
        for (int i = 0; i < (selectMode ? 2 : 3); i++) tabs.addTab(tabs.newTab().setText(TABS[i]));
        tabs.addOnTabSelectedListener(this);
        tabs.setVisibility(tabsShown ? View.VISIBLE : View.GONE);
        progress = view.findViewById(R.id.friends_progress);
        list = view.findViewById(R.id.friends_list);
        // A new friends page per view; the requests page lives as long as the fragment.
        list.setAdapter(friendsList = new Page(false));
        list.addOnScrollListener(new ScrollPause());
        requestsList = view.findViewById(R.id.friends_requests);
        requestsList.setAdapter(requestsFragment);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        friendsList = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume loads; later changes arrive as broadcasts or through reload().
        if (!loaded) load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        // Drops everything posted to the handler so nothing runs after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (request != null) request.dispose();
    }

    /** From the Friends cache where it holds the list, else from the network. */
    private void load() {
        // The cache serves the user's own friends, whole or one of his lists; another user's come
        // from the network.
        if ((listId == 0 || isOwnFriendlist(this, listId)) && !alwaysReload) {
            loading = true;
            if (!Friends.isLoaded()) {
                Friends.reload(false); // FRIEND_LIST_CHANGED then builds the list
                return;
            }
            friends.clear();
            Friends.getFriends(friends);
            buildLists(this, new ArrayList<>(friends), false);
            loading = false;
            loaded = true;
            onDataLoaded();
        } else {
            reload(userId);
        }
    }

    /** Loads that user's friends (of listId unless 0). */
    void reload(int userId) {
        loading = true;
        // The earlier request is dropped so an older answer cannot land after a newer one.
        if (request != null) request.dispose();
        request = Friends.get(userId, listId).subscribe(items -> {
            loading = false;
            loaded = true;
            friends.clear();
            friends.addAll(Friends.profiles(items));
            buildLists(this, new ArrayList<>(friends), true);
            onDataLoaded();
        }, e -> {
            loading = false;
            ThrowableExt.showToast(e);
        });
    }

    void onDataLoaded() {
        // Without a view the lists are kept; progress and tabs are left as they are.
        if (friendsList == null) return;
        progress.setVisibility(View.GONE);
        friendsList.refresh();
        for (int i = 0; i < tabs.getTabCount(); i++) updateTabBadges(this, i);
    }

    /** Whether listId is a list of the signed-in user's that the cache knows. */
    static boolean isOwnFriendlist(FriendsFragment f, int listId) {
        // An own list the cache does not know is loaded from the network instead.
        return f.userId == VKAccountManager.getCurrent().uid && Friends.getList(listId) != null;
    }

    /** These friends are shown, narrowed to the own list shown if any. */
    static void buildLists(FriendsFragment f, ArrayList<UserProfile> friends, boolean scrollToTop) {
        // members null means no narrowing: every friend given is shown.
        Set<Integer> members = isOwnFriendlist(f, f.listId) ? Friends.getList(f.listId) : null;
        f.shown.clear();
        for (UserProfile p : friends) if (members == null || members.contains(p.uid)) f.shown.add(p);
        if (scrollToTop && f.list != null) f.list.scrollToPosition(0);
    }

    /** A tab's count beside its name: friends, online, incoming requests (and the requests page's counts). */
    static void updateTabBadges(FriendsFragment f, int tab) {
        if (f.tabs == null || tab >= f.tabs.getTabCount()) return;
        // Counts come from shown, before the search narrows it; tab 2 shows incoming requests.
        int count = f.inRequestCount;
        if (tab < 2) {
            count = 0;
            for (UserProfile p : f.shown) if (tab == 0 || p.online) count++;
        }
        // A count of 0 shows the bare tab name.
        f.tabs.getTabAt(tab).setText(f.getString(TABS[tab]) + (count > 0 ? " " + count : ""));
        // The requests page's headers carry counts, so it is redrawn with the badge.
        if (tab == 2) f.requestsFragment.notifyDataSetChanged();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currentTab = tab.getPosition();
        list.setVisibility(currentTab == 2 ? View.GONE : View.VISIBLE);
        requestsList.setVisibility(currentTab == 2 ? View.VISIBLE : View.GONE);
        // Requests are fetched again each time their tab opens.
        if (currentTab == 2) Friends.reloadRequests(false);
        friendsList.refresh();
        updateTabBadges(this, currentTab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Lowercased like the names it is matched against; an empty query matches everyone.
        query = s.toString().trim().toLowerCase();
        searchMode = !query.isEmpty();
        if (friendsList != null) friendsList.refresh();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** A tap in a picker returns one friend ("uid"), or checks/unchecks him when several are picked. */
    private void pick(UserProfile p) {
        if (!selectMode) return;
        if (!multi) {
            finish(new Intent().putExtra("uid", p.uid));
            return;
        }
        // Toggles: remove() is false when the id was not checked, so it is added.
        if (!picked.remove(p.uid)) picked.add(p.uid);
        friendsList.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // Always enabled unless setNeedPick() was asked and nothing is checked.
        done.setEnabled(!needPick || !picked.isEmpty());
    }

    /** Done returns the checked friends: profiles in "result" or their ids in "ids". */
    private boolean done(MenuItem item) {
        ArrayList<UserProfile> result = new ArrayList<>();
        // In the friends' order, and only ids found among them: a preselected id not in the list
        // is not returned.
        for (UserProfile p : friends) if (picked.contains(p.uid)) result.add(p);
        int[] ids = new int[result.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = result.get(i).uid;
        finish(returnProfiles ? new Intent().putParcelableArrayListExtra("result", result) : new Intent().putExtra("ids", ids));
        return isResumed();
    }

    private void finish(Intent data) {
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /** The friends of the current tab, or the requests (headers with counts, incoming, suggestions). */
    class Page extends UsableRecyclerView.a<Holder> {
        private final boolean requests;
        private final ArrayList<UserProfile> rows = new ArrayList<>();

        Page(boolean requests) {
            this.requests = requests;
        }

        /** Shown and taking updates: the fragment is active and this page's tab is the current one. */
        boolean isActive() {
            // The requests page is active only on tab 2, the friends page on tabs 0 and 1.
            return FriendsFragment.this.isActive() && requests == (currentTab == 2);
        }

        /** Friends rows again: online only on tab 1, the search, online first if asked. */
        void refresh() {
            rows.clear();
            // Tab 1 keeps online friends; the query matches anywhere in the lowercased full name.
            for (UserProfile p : shown) if ((currentTab != 1 || p.online) && p.fullName.toLowerCase().contains(query)) rows.add(p);
            // Collections.sort is stable, so friends keep their order within the online and
            // offline groups.
            if (onlineFirst) Collections.sort(rows, (a, b) -> Boolean.compare(b.online, a.online));
            notifyDataSetChanged();
        }

        /** The requests page reads the lists and counts as they are at each layout. */
        Object item(int pos) {
            // Requests layout, with 2 incoming and 1 suggestion: 0 header, 1–2 incoming, 3
            // suggestions header, 4 suggestion, 5 outgoing header.
            if (!requests) return rows.get(pos);
            if (pos == 0) return getString(R.string.friends_requests_in, inRequestCount);
            if (--pos < inRequests.size()) return inRequests.get(pos);
            if ((pos -= inRequests.size()) == 0) return getString(R.string.friends_suggestions, suggestionCount);
            if (--pos < suggestions.size()) return suggestions.get(pos);
            return getString(R.string.friends_requests_out, outRequestCount);
        }

        @Override
        public int getItemCount() {
            // Three headers plus both lists, matching item(): 2 + 1 + 3 = 6 rows.
            return requests ? inRequests.size() + suggestions.size() + 3 : rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are Strings and get view type 1.
            return item(position) instanceof String ? 1 : 0;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                TextView header = new TextView(parent.getContext());
                header.setPadding(24, 24, 24, 8);
                header.setTextColor(0xFF828282);
                return new Holder(header);
            }
            Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_item, parent, false));
            // Requests rows take no taps; on the friends page pick ignores taps outside a picker.
            if (!requests) holder.itemView.setOnClickListener(v -> pick((UserProfile) v.getTag()));
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Object o = item(position);
            if (o instanceof String) {
                ((TextView) holder.itemView).setText((String) o);
                return;
            }
            UserProfile p = (UserProfile) o;
            // The tag lets the click listener find the profile of a recycled row.
            holder.itemView.setTag(p);
            ((TextView) holder.itemView.findViewById(R.id.friends_name)).setText(p.fullName);
            holder.itemView.findViewById(R.id.friends_online).setVisibility(p.online ? View.VISIBLE : View.GONE);
            CheckBox check = holder.itemView.findViewById(R.id.friends_check);
            // Checkboxes show only on the friends page of a multi picker.
            check.setVisibility(multi && !requests ? View.VISIBLE : View.GONE);
            check.setChecked(picked.contains(p.uid));
        }
    }

    /** The broadcasts' receiver; the requests page is redrawn once REQUESTS_UPDATED has put its lists in place. */
    class Receiver extends FriendsUpdatesReceiver {
        Receiver() {
            super(FriendsFragment.this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (Friends.ACTION_REQUESTS_UPDATED.equals(intent.getAction())) requestsFragment.notifyDataSetChanged();
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    class ScrollPause extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView view, int state) {
            // Dragging and settling both pause presence updates; only idle resumes them.
            presenceUpdatesPaused = state != RecyclerView.SCROLL_STATE_IDLE;
        }
    }

    /**
     * Opens the friends screen; openForResult as a picker whose tap returns one friend as extra "uid".
     * setMultiSelect(): several are checked instead, Done returns their ids in "ids" or, with setReturnProfiles(),
     * the UserProfiles in "result". setTabs: the all / online tabs show. setOnlineFirst(): online first.
     * setNeedPick(): Done needs one checked. setPreselected: the ids checked at the start. setTitle: the title.
     */
    public static class FriendsBuilder extends Navigator {
        public FriendsBuilder() {
            super(FriendsFragment.class);
        }

        public FriendsBuilder setMultiSelect() {
            args.putBoolean("multi", true);
            return this;
        }

        public FriendsBuilder setReturnProfiles() {
            args.putBoolean("return_profiles", true);
            return this;
        }

        public FriendsBuilder setTabs(boolean tabs) {
            args.putBoolean("tabs", tabs);
            return this;
        }

        public FriendsBuilder setOnlineFirst() {
            args.putBoolean("online_first", true);
            return this;
        }

        public FriendsBuilder setNeedPick() {
            args.putBoolean("need_pick", true);
            return this;
        }

        public FriendsBuilder setPreselected(int[] preselected) {
            args.putIntArray("preselected", preselected);
            return this;
        }

        public FriendsBuilder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        @Override
        public void openForResult(Fragment from, int requestCode) {
            // Only openForResult sets "select", so a screen opened any other way is never a
            // picker.
            args.putBoolean("select", true);
            super.openForResult(from, requestCode);
        }
    }
}
