/*
 * Shows the user's pending friend requests as a vertical list that loads in pages of 20. Each
 * request registers the fragment on the EventBus and stores its page in requestedPage. The answer
 * arrives in onEventMainThread, which clears requestedPage. It then builds or extends the list
 * through loadFriendViews, or shows a retry screen that starts again at page 0. onStop unregisters
 * and cancels the pending call, and onStart asks again while requestedPage is still set. When the
 * first page arrives, its total is written into the pending-requests tab title of the enclosing
 * tabs fragment.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.FriendsPendingAdapter;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.ListLoaderListener;
import com.galdano.sdk.managers.ErrorManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.FriendsList;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.PendingFriendRequestsResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

public class FriendsPendingRequestsFragment extends BaseFragment {

    /**
     * Index of this list's tab inside FriendsTabsFragment, used to retitle that tab with the
     * request count.
     */
    public static final int TAB_POSITION = 1;

    private RecyclerView pendingFriendsListView;
    private FriendsPendingAdapter adapter;
    private TextView emptyListMessage;
    private FrameLayout rootView;
    /** The page asked for and not answered yet, or -1. */
    private int requestedPage = -1;

    public static FriendsPendingRequestsFragment newInstance(Bundle args) {
        FriendsPendingRequestsFragment myFragment = new FriendsPendingRequestsFragment();

        if (args != null) {
            myFragment.setArguments(args);
        }

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        rootView = (FrameLayout) inflater.inflate(R.layout.friends_pending_requests, container, false);

        pendingFriendsListView = (RecyclerView) rootView.findViewById(R.id.pendingFriendsListView);
        emptyListMessage = (TextView) rootView.findViewById(R.id.emptyListMessage);

        // Page 0 is asked for here, which also registers the fragment, so the first onStart finds
        // it registered and does not ask a second time.
        performPendingFriendRequestsListRequest(0);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A page whose request onStop cancelled is asked for again.
        if (requestedPage != -1 && !EventBus.getDefault().isRegistered(this)) {
            performPendingFriendRequestsListRequest(requestedPage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // After unregistering, a late answer is not delivered here, and requestedPage keeps its
        // value so the next onStart reissues the cancelled page.
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_PENDING_FRIEND_REQUESTS);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_friends, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The messenger item opens another app by its package name, and every other item goes to
        // the default handling.
        if (item.getItemId() == R.id.messenger) {
            Helpers.openExternalApp(getActivity(), "com.axeso5.messenger");
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void performPendingFriendRequestsListRequest(int pageNumber) {
        showLoader(true);
        // Stored before the call, so a stop that comes before the answer leaves a page for onStart
        // to retry.
        requestedPage = pageNumber;
        // EventBus rejects registering a subscriber twice, so registration is checked on every
        // page request; after onStop the fragment must register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        RequestManager.getInstance(getActivity().getApplicationContext()).getPendingFriendRequests(20, pageNumber, RequestManager.ENDPOINT_GET_PENDING_FRIEND_REQUESTS);
    }

    private void loadFriendViews(final FriendsList pendingFriendsList) {
        // A null parse result or a total of zero shows the empty message and leaves the list view
        // as it was.
        if (pendingFriendsList == null || pendingFriendsList.getFriendsNumber() == 0) {
            emptyListMessage.setVisibility(View.VISIBLE);
        } else {
            // A previous of -1 marks the first page, so the layout manager and adapter are created
            // fresh; a missing adapter also forces this path.
            if (pendingFriendsList.getPrevious() == -1 || adapter == null) {
                pendingFriendsListView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                // The listener holds this page's list, so when the adapter asks for more, it
                // requests this page's next index.
                adapter = new FriendsPendingAdapter(getActivity(), pendingFriendsList.getFriends(), new ListLoaderListener() {
                    @Override
                    public void loadNextPage() {
                        requestNextPage(pendingFriendsList);
                    }
                });
                pendingFriendsListView.setAdapter(adapter);
                pendingFriendsListView.setVisibility(View.VISIBLE);
            } else {
                // Later pages are appended, together with a listener bound to this newest page, so
                // the following load continues from it.
                adapter.addItems(pendingFriendsList.getFriends(), new ListLoaderListener() {
                    @Override
                    public void loadNextPage() {
                        requestNextPage(pendingFriendsList);
                    }
                });
            }
        }
    }

    private void requestNextPage(FriendsList pendingFriendsList) {
        // A next of -1 means there are no more pages, so a load request past the last page sends
        // nothing.
        if (pendingFriendsList.getNext() != -1) {
            performPendingFriendRequestsListRequest(pendingFriendsList.getNext());
        }
    }

    public void onEventMainThread(PendingFriendRequestsResponse response) {
        CLog.i("SdkLog", "onEvent callback received: PendingFriendRequestsResponse");

        showLoader(false);
        // Cleared on every answer, success or failure, so onStart never repeats a request that was
        // already answered.
        requestedPage = -1;

        if (BaseResponse.isOkAndWellFormed(response)) {
            FriendsList pendingFriendsList = new Gson().fromJson(response.getMessage(), FriendsList.class);
            loadFriendViews(pendingFriendsList);

            if (pendingFriendsList != null && pendingFriendsList.getPrevious() == -1) {
                // first page
                Fragment currentFragment = FrameManager.getInstance().getCurrentFragment();
                // The title is changed only while FriendsTabsFragment is the current frame; for
                // example, 3 pending requests fill the string's placeholder with 3.
                if (currentFragment != null && currentFragment instanceof FriendsTabsFragment) {
                    ((FriendsTabsFragment) currentFragment).setTabTitle(TAB_POSITION, getString(R.string.friends_tab_pending_requests, pendingFriendsList.getFriendsNumber()));
                }
            }
        } else {
            ErrorManager.getInstance(getActivity().getApplicationContext()).displayErrorScreen((RelativeLayout) rootView.findViewById(R.id.errorScreen), new ErrorManager.ErrorListener() {
                @Override
                public void proceed() {
                    // A retry always restarts at page 0, whichever page failed, and that first
                    // page rebuilds the adapter.
                    performPendingFriendRequestsListRequest(0);
                }
            });
        }
    }
}
