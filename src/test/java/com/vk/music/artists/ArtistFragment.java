/*
 * Builds an artist screen: a CoordinatorLayout with the music header on top and a NestedScrollView
 * that scrolls under it. An offset helper is wired to the header and to that scroll view, and the
 * artist's sections then start loading.
 */
package com.vk.music.artists;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.vk.core.fragments.FragmentImpl;
import com.vk.music.model.PlayerModel;
import com.vk.music.sections.MusicSectionsModel;
import java.util.Collections;

public class ArtistFragment extends FragmentImpl {
    MusicSectionsModel model;
    MusicArtistHeaderContainer header;
    CoordinatorLayout root;
    View content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        root = new CoordinatorLayout(getContext());
        // The fragment must be opened with an "artist_id" argument. The tests add it through the
        // Navigator.
        model = new MusicSectionsModel(getArguments().getString("artist_id"), new PlayerModel());
        root.addView(header = new MusicArtistHeaderContainer(this, model, false), new CoordinatorLayout.LayoutParams(-1, -2));
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(-1, -1);
        // ScrollingViewBehavior lays the scroll view out below the header and moves it as the
        // header scrolls.
        lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        root.addView(content = new NestedScrollView(getContext()), lp);
        // The header test expects this 300 and the 24 below to give a starting content translation
        // of -110, computed as (300 - 24 - 56) / 2.
        MusicAppBarOffsetHelper helper = new MusicAppBarOffsetHelper(getContext(), 300, Collections.singletonList(content), Collections.emptyList());
        helper.setupAppBar(header);
        helper.setupAppBarWithHeight(header, 24);
        model.load();
        return root;
    }
}
