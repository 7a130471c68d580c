package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.GameDetailTabAdapter;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ErrorManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.GameDetail;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.GameDetailResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

/**
 * Shows one game's detail as swipeable tabs built from a single server request. The game id and
 * title come from the fragment arguments, and the views are filled only when the response event
 * arrives.
 */
public class GameTabsFragment extends BaseFragment {

    private FrameLayout rootView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GameDetailTabAdapter gameDetailTabAdapter;
    /**
     * Index of the page currently shown. Only the page listener updates it, and managedBackButton
     * reads it to decide whether back goes to a tab's own navigation.
     */
    private int selectedTab;

    private int gameId;
    private String gameTitle;
    /** True from sending the detail request until its reply arrives. */
    private boolean requestPending;

    public static GameTabsFragment newInstance(Bundle args) {
        GameTabsFragment myFragment = new GameTabsFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments there is no id to request, so the fragment reports the error and
        // leaves. A Bundle lacking the keys instead yields id 0 and a null title.
        if (getArguments() != null) {
            gameId = getArguments().getInt("com.galdano.sdk.ARG_GAME_ID");
            gameTitle = getArguments().getString("com.galdano.sdk.ARG_GAME_TITLE");
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.error_game_detail_id_not_found), Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), "Games");

        rootView = (FrameLayout) inflater.inflate(R.layout.game_tabs, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        //Sets the ViewPager and the Tabs (tab layout)
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        tabLayout.setLayoutParams(lp);

        // Every new view gets a new adapter from a new request, so the stored tab starts again at
        // the first page.
        this.selectedTab = 0;

        // The request is sent each time the view is created. The result is handled in
        // onEventMainThread(GameDetailResponse).
        performGameRequest();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(gameTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A detail request that onStop cancelled is sent again.
        if (requestPending && !EventBus.getDefault().isRegistered(this)) {
            performGameRequest();
        }
    }

    /**
     * Unregistering and cancelling here means a reply arriving after the fragment stops is not
     * delivered to it. onStart sends a request cancelled this way again.
     */
    @Override
    public void onStop() {
        super.onStop();

        //Unregister to the bus
        EventBus.getDefault().unregister(this);

        //Cancel the request in case it is necessary
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_GAME_DETAIL);
    }

    /**
     * Also called again by the error screen's retry, which may happen while the fragment is still
     * registered. That is why registration is guarded.
     */
    private void performGameRequest() {
        showLoader(true);
        requestPending = true;

        //Registers the current class on the event bus to use its callbacks
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //Performs the request
        RequestManager.getInstance(getActivity().getApplicationContext()).getGameDetail(gameId, RequestManager.ENDPOINT_GET_GAME_DETAIL);
    }

    private void loadViews(GameDetail gameDetail) {
        //Tabs initialization
        gameDetailTabAdapter = new GameDetailTabAdapter(getActivity().getApplicationContext(), getChildFragmentManager(), gameDetail);
        viewPager.setAdapter(gameDetailTabAdapter);

        //The tabs are linked to the view pager to coordinate changes
        tabLayout.setupWithViewPager(viewPager);

        // Keeps selectedTab in step with swipes and tab taps, so back handling knows the page in
        // view.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns true when back was consumed here. The open drawer is handled first. On any tab after
     * the first, the page is cast to WebFragment, so every tab past index 0 must be one. Before
     * the detail has loaded the adapter is null, and back is not consumed.
     */
    @Override
    public boolean managedBackButton() {
        if (FrameManager.getInstance().isDrawerOpen()) {
            FrameManager.getInstance().changeDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, false, true);
            return true;
        }
        else if (selectedTab > 0) {
            if (gameDetailTabAdapter != null) {
                //Get the current fragment
                WebFragment webFragment = (WebFragment) gameDetailTabAdapter.getItem(selectedTab);

                //Calls its backManagement method
                boolean manageBackButton = webFragment.managedBackButton();

                //If the current fragment does not manage its back navigation, call the super method
                return manageBackButton || super.managedBackButton();
            }
            else return false;
        }
        else return super.managedBackButton();
    }

    /**
     * The loader is hidden on both outcomes. On failure the error screen's proceed() runs the
     * whole request again, including showing the loader.
     */
    public void onEventMainThread(GameDetailResponse response) {
        CLog.i("Vexo5", "onEvent callback received: GameDetailResponse");
        requestPending = false;
        if (BaseResponse.isOkAndWellFormed(response)) {
            // On success the response message carries the GameDetail as JSON.
            GameDetail gameDetail = new Gson().fromJson(response.getMessage(), GameDetail.class);
            loadViews(gameDetail);
        }
        else {
            ErrorManager.getInstance(getActivity().getApplicationContext()).displayErrorScreen((RelativeLayout) rootView.findViewById(R.id.errorScreen), new ErrorManager.ErrorListener() {
                @Override
                public void proceed() {
                    performGameRequest();
                }
            });
        }

        showLoader(false);
    }
}
