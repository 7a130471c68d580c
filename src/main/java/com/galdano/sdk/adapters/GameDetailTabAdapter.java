/*
 * Builds the game detail's tab fragments once, at construction: a GameDataFragment given the game
 * detail in a bundle, and a WebFragment for the web URL when the detail has one. Titles come from
 * string resources and are added in the same order. getItem, getCount and getPageTitle read these
 * two parallel lists by position.
 */
package com.galdano.sdk.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galdano.sdk.R;
import com.galdano.sdk.fragments.GameDataFragment;
import com.galdano.sdk.fragments.WebFragment;
import com.galdano.sdk.models.GameDetail;

import java.util.ArrayList;
import java.util.List;

/** The game detail's tabs: tab 0 the game's data, then its community page when it has one. */
public class GameDetailTabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> tabs = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public GameDetailTabAdapter(Context context, FragmentManager fragmentManager, GameDetail gameDetail) {
        super(fragmentManager);
        Bundle args = new Bundle();
        args.putParcelable("com.galdano.sdk.ARG_GAME_DATA", gameDetail);
        tabs.add(GameDataFragment.newInstance(args));
        titles.add(context.getString(R.string.game_detail_tab_game));
        // Example: a null web URL gives a single tab, so getCount is 1 and only position 0 is
        // valid.
        if (gameDetail.getWebUrl() != null) {
            tabs.add(WebFragment.newInstance(gameDetail.getWebUrl()));
            titles.add(context.getString(R.string.game_detail_tab_community));
        }
    }

    /** The same fragment each time, so that the one shown is the one asked. */
    @Override
    public Fragment getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
