/*
 * Friends screen that holds two child tabs in a ViewPager: the friends list and the pending
 * requests. Both child fragments are created each time the view is created. A FragmentPagerAdapter
 * on the child fragment manager serves them, because they are nested inside this fragment. The
 * TabLayout is wired to the pager, so the tab captions come from getPageTitle. setTabTitle lets
 * other code rename a tab after that.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;

/** The friends screen: tab 0 the user's friends, tab 1 the pending friend requests. */
public class FriendsTabsFragment extends BaseFragment {
    private TabLayout tabLayout;

    /**
     * Null args leave the fragment without arguments, which BaseFragment reads as no back
     * navigation.
     */
    public static FriendsTabsFragment newInstance(Bundle args) {
        FriendsTabsFragment fragment = new FriendsTabsFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), "Friends");
        View rootView = inflater.inflate(R.layout.friends_tabs, container, false);
        // The array index is the tab position: 0 is the friends list, 1 the pending requests. The
        // titles below must line up by index.
        final Fragment[] tabs = {FriendsListFragment.newInstance(), FriendsPendingRequestsFragment.newInstance(null)};
        // The pending-requests caption starts formatted with a count of 0; setTabTitle can replace
        // it later.
        final String[] titles = {getString(R.string.friends_tab_friends), getString(R.string.friends_tab_pending_requests, 0)};
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.friendsViewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout = (TabLayout) rootView.findViewById(R.id.friendsTabLayout);
        // Builds the tabs from the adapter's count and titles, so it must run after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(getString(R.string.friends_title));
    }

    /**
     * Works only after onCreateView has set tabLayout; a position with no tab is ignored.
     */
    public void setTabTitle(int position, String title) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setText(title);
        }
    }
}
