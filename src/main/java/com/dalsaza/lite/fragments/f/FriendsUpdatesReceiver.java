/*
 * Reacts to broadcast intents about the friend list, friend requests, request counters and user
 * presence by updating the FriendsFragment it was given and asking it to redraw. Nothing happens
 * unless the fragment reports itself active. Each action string picks one branch, and three of the
 * five branches do nothing while the fragment is in search or select mode. The receiver writes the
 * fragment's fields directly (friend and request lists, counters, loading flags) and uses the
 * fragment's handler to delay a list refresh after presence changes.
 */
package com.dalsaza.lite.fragments.f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dalsaza.lite.data.Friends;

import java.util.ArrayList;

class FriendsUpdatesReceiver extends BroadcastReceiver {
    /**
     * Owner whose fields are read and written on every broadcast; it is set once in the
     * constructor.
     */
    final FriendsFragment fragment;

    FriendsUpdatesReceiver(FriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent) {
        if (this.fragment.isActive()) {
            switch (intent.getAction()) {
                case "com.vkontakte.android.FRIEND_LIST_CHANGED":
                    // An own list (id 0, or one that isOwnFriendlist accepts) is rebuilt in place
                    // from the Friends data without a reload, unless alwaysReload sends it down
                    // the reload path below.
                    if ((this.fragment.listId == 0 || FriendsFragment.isOwnFriendlist(this.fragment, this.fragment.listId)) && !this.fragment.alwaysReload) {
                        // The flags are set before the rebuild, which marks the data as loaded
                        // rather than in progress.
                        this.fragment.loading = false;
                        this.fragment.loaded = true;
                        this.fragment.friends.clear();
                        Friends.getFriends(this.fragment.friends);
                        // buildLists gets a copy of friends, so the list it receives is a
                        // different object from the fragment's own list.
                        FriendsFragment.buildLists(this.fragment, new ArrayList(this.fragment.friends), false);
                        this.fragment.onDataLoaded();
                        return;
                    }
                    // Other users' lists, or any list when alwaysReload is set, fall back to a
                    // full reload for userId.
                    this.fragment.reload(this.fragment.userId);
                    return;
                case "com.vkontakte.android.FRIEND_REQUESTS_CHANGED":
                    // Requests are refetched only while the requests fragment is active and no
                    // search or selection is running. The local lists are emptied before
                    // Friends.reloadRequests(true) is called.
                    if (this.fragment.requestsFragment.isActive() && !this.fragment.searchMode && !this.fragment.selectMode) {
                        this.fragment.inRequests.clear();
                        this.fragment.suggestions.clear();
                        Friends.reloadRequests(true);
                        return;
                    }
                    return;
                case "com.vkontakte.android.FRIEND_COUNTER_CHANGED":
                    int count = intent.getIntExtra("value", 0);
                    Friends.Request type = (Friends.Request) intent.getSerializableExtra("type");
                    // Counters are applied only while currentTab is 2. On other tabs the broadcast
                    // is dropped, so the stored counts can lag until a later update.
                    if (this.fragment.currentTab == 2) {
                        switch (type) {
                            case IN:
                                // Badges are redrawn only when the count changes. For example,
                                // value 3 when inRequestCount is already 3 does nothing.
                                if (this.fragment.inRequestCount != count) {
                                    this.fragment.inRequestCount = count;
                                    FriendsFragment.updateTabBadges(this.fragment, 2);
                                    return;
                                }
                                return;
                            case OUT:
                                if (this.fragment.outRequestCount != count) {
                                    this.fragment.outRequestCount = count;
                                    FriendsFragment.updateTabBadges(this.fragment, 2);
                                    return;
                                }
                                return;
                            case SUGGEST:
                                if (this.fragment.suggestionCount != count) {
                                    this.fragment.suggestionCount = count;
                                    FriendsFragment.updateTabBadges(this.fragment, 2);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                case "com.vkontakte.android.REQUESTS_UPDATED":
                    if (!this.fragment.searchMode && !this.fragment.selectMode) {
                        this.fragment.inRequests.clear();
                        this.fragment.suggestions.clear();
                        this.fragment.inRequests.addAll(intent.getParcelableArrayListExtra("in"));
                        this.fragment.suggestions.addAll(intent.getParcelableArrayListExtra("suggest"));
                        // -1 marks a missing extra, so a count is overwritten only when the sender
                        // supplied it. If count_in is absent, the previous inRequestCount stays.
                        int countIn = intent.getIntExtra("count_in", -1);
                        int countSuggested = intent.getIntExtra("count_suggest", -1);
                        if (countIn != -1) {
                            this.fragment.inRequestCount = countIn;
                        }
                        if (countSuggested != -1) {
                            this.fragment.suggestionCount = countSuggested;
                            return;
                        }
                        return;
                    }
                    return;
                case "com.vkontakte.android.USER_PRESENCE":
                    // Each presence broadcast first cancels any pending delayed refresh tagged
                    // with this token, even when the broadcast is then ignored, so a burst of
                    // changes ends in one refresh.
                    this.fragment.handler.removeCallbacksAndMessages(FriendsFragment.PRESENCE_UPDATE_TOKEN);
                    int uid = intent.getIntExtra("uid", 0);
                    intent.getIntExtra("online", 0);
                    // A uid of 0 is the default for a missing extra, so such broadcasts trigger no
                    // badge update or refresh.
                    if (!this.fragment.selectMode && !this.fragment.searchMode && !this.fragment.presenceUpdatesPaused && uid != 0 && this.fragment.friendsList != null) {
                        FriendsFragment.updateTabBadges(this.fragment, this.fragment.currentTab);
                        // Refresh the list shortly after the last presence change
                        this.fragment.handler.postAtTime(new Runnable() {
                            public void run() {
                                // friendsList is checked again when the refresh runs, because it
                                // may have become null during the 200 ms delay.
                                if (FriendsUpdatesReceiver.this.fragment.friendsList != null) {
                                    FriendsUpdatesReceiver.this.fragment.friendsList.refresh();
                                }
                            }
                        }, FriendsFragment.PRESENCE_UPDATE_TOKEN, 200 + SystemClock.uptimeMillis());
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
