/*
 * Shows one game's details, taken from a parcelable argument, together with a horizontal list of
 * friends who play it. The details are the initials, store link, rating, genres, player count, a
 * description that collapses and expands, and a 16:9 screenshot gallery. onCreate reads the
 * argument, and onCreateView binds every view before loadViews fills them. When the session is
 * valid, loadViews starts paging friends 10 at a time. requestFriendsPage registers on the
 * EventBus and records friendsPage, and onEventMainThread clears it and renders the page. onStop
 * unregisters and cancels the request, and onStart reissues any page left unanswered.
 */
package com.galdano.sdk.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.viewpagerindicator.LinePageIndicator;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.FriendsAdapter;
import com.galdano.sdk.adapters.GameDetailGalleryPagerAdapter;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.FriendsList;
import com.galdano.sdk.models.GameDetail;
import com.galdano.sdk.models.GameGenre;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.FriendListPrivateResponse;
import com.galdano.sdk.ui.SmartViewPager;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

public class GameDataFragment extends BaseFragment {

    /**
     * Stays null when no arguments were given, and loadViews then fills nothing.
     */
    private GameDetail gameDetail;

    private TextView nameAbbreviation;
    private Button googlePlayLink;
    private RatingBar ratingBar;
    private TextView gameGenres;
    private TextView numberOfPlayers;
    private TextView fullDescription;
    private TextView shortDescription;
    private TextView seeMoreButton;
    private SmartViewPager imagesGallery;
    private GameDetailGalleryPagerAdapter imagesAdapter;
    private LinePageIndicator imagesIndicator;
    private TextView friendsTitle;
    private RecyclerView friendRecyclerView;
    private FriendsAdapter friendsAdapter;
    private TextView moreFriends;
    private ProgressBar moreFriendsLoader;
    private TextView noFriends;
    private ProgressBar friendsLoader;
    /** The friends page asked for and not answered yet, or -1. */
    private int friendsPage = -1;

    /**
     * Fallback height handed to Helpers.expand when the full description measures 0.
     */
    private final int DEFAULT_DESCRIPTION_HEIGHT = 150;
    /**
     * Measured height of the full description, set shortly after loadViews and used each time the
     * user expands it.
     */
    private int height = DEFAULT_DESCRIPTION_HEIGHT;

    public static GameDataFragment newInstance(Bundle args) {
        GameDataFragment myFragment = new GameDataFragment();

        if (args != null) {
            myFragment.setArguments(args);
        }

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The game arrives as a parcelable under this argument key.
            this.gameDetail = getArguments().getParcelable("com.galdano.sdk.ARG_GAME_DATA");
        } else {
            // Without arguments there is no game to show, so a short error toast appears and the
            // back stack is popped at once.
            Toast.makeText(getActivity(), getString(R.string.error_game_detail_id_not_found), Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), "Games");

        View rootView = inflater.inflate(R.layout.game_data, container, false);

        nameAbbreviation = (TextView) rootView.findViewById(R.id.nameAbbreviation);
        googlePlayLink = (Button) rootView.findViewById(R.id.googlePlayLink);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        gameGenres = (TextView) rootView.findViewById(R.id.gameGenres);
        numberOfPlayers = (TextView) rootView.findViewById(R.id.numberOfPlayers);
        fullDescription = (TextView) rootView.findViewById(R.id.fullDescription);
        shortDescription = (TextView) rootView.findViewById(R.id.shortDescription);
        seeMoreButton = (TextView) rootView.findViewById(R.id.seeMoreButton);
        imagesGallery = (SmartViewPager) rootView.findViewById(R.id.imagesGallery);
        imagesIndicator = (LinePageIndicator) rootView.findViewById(R.id.imagesIndicator);
        imagesGallery.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keeps the gallery at 16:9: a pager 1080 wide gets 1080 * 9 / 16 = 607 high,
                // using integer division.
                int newHeight = imagesGallery.getWidth() * 9 / 16;
                // Before the first layout the width is 0, so the listener stays attached until a
                // real width arrives. It then removes itself so that the new layout params do not
                // trigger it again.
                if (newHeight != 0) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight);
                    imagesGallery.setLayoutParams(lp);
                    // Below API 16 only the older removal method name exists, so the call is
                    // chosen by SDK level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        imagesGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        imagesGallery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });

        friendsTitle = (TextView) rootView.findViewById(R.id.friendsTitle);
        friendRecyclerView = (RecyclerView) rootView.findViewById(R.id.friendRecyclerView);
        moreFriends = (TextView) rootView.findViewById(R.id.moreFriends);
        moreFriendsLoader = (ProgressBar) rootView.findViewById(R.id.moreFriendsLoader);
        noFriends = (TextView) rootView.findViewById(R.id.noFriends);
        friendsLoader = (ProgressBar) rootView.findViewById(R.id.friendsLoader);

        // Every view must be bound before this call, because loadViews writes into all of them.
        loadViews(gameDetail);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A friends page whose request onStop cancelled is asked for again.
        if (friendsPage != -1 && !EventBus.getDefault().isRegistered(this)) {
            requestFriendsPage(friendsPage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The unregister and cancel leave friendsPage set, so onStart can ask for the same page
        // again.
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_FRIENDS_BY_GAME);
    }

    private void loadViews(final GameDetail gameDetail) {
        if (gameDetail != null) {
            nameAbbreviation.setText(Helpers.getInitials(gameDetail.getTitle()));
            googlePlayLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs a store visit with the game title before opening its store page.
                    AnalyticsManager.trackEvent(getActivity().getApplicationContext(), "Games", "Go to store", gameDetail.getTitle(), 0L);
                    Helpers.openInGooglePlay(getActivity(), gameDetail.getIdGooglePlay());
                }
            });
            // Half-star steps: an average of 3.7 is shown as 3.5 stars.
            ratingBar.setStepSize(.5f);
            ratingBar.setRating(gameDetail.getAverageReview());
            String genres = "";
            if (gameDetail.getGameGenres() != null && gameDetail.getGameGenres().size() > 0) {
                // Joins the genre names with commas, so Action then Puzzle gives "Action, Puzzle".
                // A null or empty list leaves the string empty, and the not-available text is
                // shown.
                for (GameGenre gameGenre : gameDetail.getGameGenres()) {
                    genres += !genres.isEmpty() ? ", " : "";
                    genres += gameGenre.getGenreName();
                }
            }
            gameGenres.setText(genres.isEmpty() ? getString(R.string.game_detail_genres_not_available) : genres);
            gameGenres.setSelected(true);
            numberOfPlayers.setText(String.valueOf(gameDetail.getTotalPlayers()));
            shortDescription.setText(gameDetail.getDescription());
            // length of the short description, longer on tablets
            int numberOfVisibleCharacters = 70;
            if (Helpers.isTablet(getActivity().getApplicationContext())) {
                numberOfVisibleCharacters = 700;
            }
            // Phone example: a 100-character description shows its first 70 characters plus "...",
            // and the full text is kept for expanding. Descriptions of 70 characters or fewer take
            // the else branch.
            if (gameDetail.getDescription() != null && !gameDetail.getDescription().isEmpty() && gameDetail.getDescription().length() > numberOfVisibleCharacters) {
                shortDescription.setText(Html.fromHtml(gameDetail.getDescription().substring(0, numberOfVisibleCharacters) + "..."));
                fullDescription.setText(Html.fromHtml(gameDetail.getDescription()));
                // The full text stays visible for 75 ms so it can be laid out and measured, and is
                // then hidden. A height of 0 at that moment falls back to
                // DEFAULT_DESCRIPTION_HEIGHT.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        height = fullDescription.getHeight();
                        height = height > 0 ? height : DEFAULT_DESCRIPTION_HEIGHT;
                        fullDescription.setVisibility(View.GONE);
                    }
                }, 75);
                seeMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle follows the full text's visibility. Visible collapses it and
                        // brings back the short text. Gone expands it to the measured height and
                        // makes the short text INVISIBLE, which keeps its space.
                        if (fullDescription.getVisibility() == View.VISIBLE) {
                            seeMoreButton.setText(getString(R.string.games_detail_description_see_more));
                            shortDescription.setVisibility(View.VISIBLE);
                            Helpers.collapse(getActivity().getApplicationContext(), fullDescription);
                        } else if (fullDescription.getVisibility() == View.GONE) {
                            seeMoreButton.setText(getString(R.string.games_detail_description_see_less));
                            shortDescription.setVisibility(View.INVISIBLE);
                            Helpers.expand(getActivity().getApplicationContext(), fullDescription, height);
                        }
                    }
                });
            } else if (gameDetail.getDescription() != null) {
                // to avoid showing an empty text for the informative text or "see more" button when description is not longer than numberOfVisibleCharacters
                shortDescription.setText(Html.fromHtml(gameDetail.getDescription()));
                fullDescription.setVisibility(View.GONE);
                seeMoreButton.setVisibility(View.GONE);
            }
            // The pager adapter gets the screenshots, the thumbnail and the video URL, and the
            // indicator starts on the first item.
            imagesAdapter = new GameDetailGalleryPagerAdapter(getActivity(), gameDetail.getScreenshots(), gameDetail.getThumb(), gameDetail.getVideoUrl());
            imagesGallery.setAdapter(imagesAdapter);
            imagesIndicator.setViewPager(imagesGallery);
            imagesIndicator.setCurrentItem(0);

            // Friends are fetched only for a valid session; otherwise the title shows 0 and a
            // not-logged-in message appears.
            if (SessionManager.getInstance().isSessionValid()) {
                requestFriends();
            } else {
                friendsTitle.setText(getString(R.string.games_detail_friends_playing, "0"));
                noFriends.setText(getString(R.string.games_detail_not_logged_in));
                noFriends.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestFriends() {
        friendsTitle.setText(getString(R.string.games_detail_friends_playing, "0"));
        friendsLoader.setVisibility(View.VISIBLE);
        // Requests the first page (index 0).
        requestFriendsPage(0);
    }

    /** Asks for one page of the friends who play this game, 10 per page. */
    private void requestFriendsPage(int page) {
        // Registration is checked each time because onStop may have unregistered the fragment
        // since the first request.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Recorded before the call, so a cancel in onStop leaves this page for onStart to reissue.
        friendsPage = page;
        // Asks for 10 friends of this game on the given page; the answer comes back as a
        // FriendListPrivateResponse event.
        RequestManager.getInstance(getActivity().getApplicationContext()).getFriendsByGame(gameDetail.getId(), 10, page, RequestManager.ENDPOINT_GET_FRIENDS_BY_GAME);
    }

    private void loadFriendViews(final FriendsList friendList) {
        // The title gets the total count from the response, or "0" when the list is null after a
        // failed parse or request.
        friendsTitle.setText(getString(R.string.games_detail_friends_playing, friendList != null ? friendList.getFriendsNumber() : "0"));
        friendsLoader.setVisibility(View.GONE);
        if (friendList != null && friendList.getFriendsNumber() != 0) {
            // A previous of -1 marks the first page, so a new horizontal adapter replaces any
            // earlier one; later pages are appended.
            if (friendList.getPrevious() == -1 || friendsAdapter == null) {
                friendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                friendsAdapter = new FriendsAdapter(getActivity(), friendList.getFriends());
                friendRecyclerView.setAdapter(friendsAdapter);
                friendRecyclerView.setVisibility(View.VISIBLE);
            } else {
                friendsAdapter.addItems(friendList.getFriends());
            }

            // A next of -1 means this is the last page, so both the more link and its loader are
            // hidden.
            if (friendList.getNext() == -1) {
                moreFriends.setVisibility(View.GONE);
                moreFriendsLoader.setVisibility(View.GONE);
            } else {
                moreFriends.setVisibility(View.VISIBLE);
                moreFriendsLoader.setVisibility(View.GONE);
                // Rebound on every page, so a click always asks for the page after the newest one.
                // The click also swaps the link for the small loader until the answer renders.
                moreFriends.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreFriends.setVisibility(View.GONE);
                        moreFriendsLoader.setVisibility(View.VISIBLE);
                        requestFriendsPage(friendList.getNext());
                    }
                });
            }

        } else {
            // An empty or failed page shows the no-friends text and hides the paging controls,
            // while friends already listed stay in place.
            noFriends.setVisibility(View.VISIBLE);
            moreFriends.setVisibility(View.GONE);
            moreFriendsLoader.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(FriendListPrivateResponse response) {
        CLog.i("SdkLog", "onEvent callback received: FriendPrivateListResponse");
        // Cleared on every answer, so onStart does not reissue a page that was already answered.
        friendsPage = -1;
        if (BaseResponse.isOkAndWellFormed(response)) {
            FriendsList friendsList = new Gson().fromJson(response.getMessage(), FriendsList.class);
            loadFriendViews(friendsList);
        } else {
            // A failed response that exists supplies its own message; a null response falls back
            // to the generic request-failed text.
            String errorMessage = response != null ? response.getMessage() : getString(R.string.error_request_failed);
            DialogHelper.showErrorMessage(getActivity(), null, errorMessage);
            // Rendering null hides the friends loader, sets the title to 0 and shows the empty
            // state.
            loadFriendViews(null);
        }
    }

}
