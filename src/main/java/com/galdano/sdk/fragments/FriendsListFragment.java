/*
 * First tab of the friends screen. Without a valid session it only shows the not-signed-in
 * message. Otherwise it shows the loader and requests the signed-in user's friends by nickname.
 * The reply either shows the empty message or fills the list through a FriendsAdapter. The loader
 * is hidden on both success and error, and errors appear in a dialog.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.adapters.FriendsAdapter;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.interfaces.FriendsListPrivateListener;
import com.galdano.sdk.managers.CommunityManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.FriendsList;

/** The signed-in user's friends (the friends screen's first tab); without a session, the not-signed-in text. */
public class FriendsListFragment extends BaseFragment {

    /**
     * No arguments, so BaseFragment's back and up-arrow flags read false for this tab.
     */
    public static FriendsListFragment newInstance() {
        return new FriendsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.friends_list, container, false);
        final RecyclerView friendsListView = (RecyclerView) rootView.findViewById(R.id.friendsListView);
        final TextView emptyMessage = (TextView) rootView.findViewById(R.id.friendsEmpty);
        // Returns before any request, so getSession() is reached only with a valid session.
        if (!SessionManager.getInstance().isSessionValid()) {
            emptyMessage.setText(getString(R.string.games_detail_not_logged_in));
            emptyMessage.setVisibility(View.VISIBLE);
            return rootView;
        }
        showLoader(true);
        // The current session user's nickname picks whose friends are fetched.
        CommunityManager.getInstance().getFriendsPrivate(SessionManager.getInstance().getSession().getUser().getNickname(), 20, 0,
                new FriendsListPrivateListener() {
                    @Override
                    public void onSuccess(FriendsList friendsList) {
                        showLoader(false);
                        // A zero friend count shows the layout's own empty text, not the
                        // not-signed-in text. The layout manager and adapter are set only when
                        // there are friends.
                        if (friendsList.getFriendsNumber() == 0) {
                            emptyMessage.setVisibility(View.VISIBLE);
                        } else {
                            friendsListView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            friendsListView.setAdapter(new FriendsAdapter(getActivity(), friendsList.getFriends()));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // On error the list stays empty, and the message appears in an error
                        // dialog with the default error title.
                        showLoader(false);
                        DialogHelper.showErrorMessage(getActivity(), null, message);
                    }
                });
        return rootView;
    }
}
