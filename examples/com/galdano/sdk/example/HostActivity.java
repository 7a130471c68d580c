/*
 * Builds a game's host screen in code and hands its lifecycle to the Galdano SDK client. onCreate
 * lays out a drawer whose content is the game's view, with a vertical frame (a toolbar over a
 * content area) on top of it, and whose sliding panel is a navigation view. It then passes the
 * four view ids to GaldanoApiClient and registers listeners that print game status and log-in
 * changes. Each later lifecycle callback calls the activity's own super method and then forwards
 * to the same client instance that onCreate set up.
 */
package com.galdano.sdk.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.OnGameStatusChangeListener;
import com.galdano.sdk.interfaces.OnUserLogStatusChangeListener;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.models.GaldanoUser;

/**
 * A game's own activity as a game using the SDK writes it: the game's view under the SDK's frame
 * (a toolbar and a content view), and the SDK's side menu in a navigation view of a drawer.
 */
public class HostActivity extends AppCompatActivity {
    /**
     * Ids set by hand on the views built in onCreate and handed to the SDK client, which is given
     * these numbers to find its toolbar, drawer, navigation view and content area; each must stay
     * unique within this layout.
     */
    public static final int TOOLBAR = 1, DRAWER = 2, NAVIGATION = 3, CONTENT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in force when the AppCompat
        // views below are created.
        setTheme(R.style.GaldanoTheme);
        super.onCreate(savedInstanceState);
        DrawerLayout drawer = new DrawerLayout(this);
        drawer.setId(DRAWER);
        FrameLayout main = new FrameLayout(this);
        TextView game = new TextView(this);
        game.setText("The game plays here");
        main.addView(game);
        LinearLayout sdkFrame = new LinearLayout(this);
        sdkFrame.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(TOOLBAR);
        sdkFrame.addView(toolbar);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT);
        // The content area fills the rest of the vertical frame under the toolbar.
        sdkFrame.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main.addView(sdkFrame);
        drawer.addView(main, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        NavigationView navigation = new NavigationView(this);
        navigation.setId(NAVIGATION);
        // The Gravity.START layout gravity makes this child the drawer's sliding panel, while
        // main, added without a gravity, is the drawer's content.
        drawer.addView(navigation, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawer);

        // with(this) comes first, and the listener registrations below go through getInstance();
        // the saved state is passed on so the client can restore what it stored in
        // onSaveInstanceState.
        GaldanoApiClient.with(this).onCreate(this, savedInstanceState, TOOLBAR, DRAWER, NAVIGATION, CONTENT);
        GaldanoApiClient.getInstance().registerGameStatusChangeListener(new OnGameStatusChangeListener() {
            @Override
            public void onGameStatusChanged(GameManager.GameStatus status) {
                System.out.println("game: " + status);
            }
        });
        GaldanoApiClient.getInstance().registerUserLogListener(new OnUserLogStatusChangeListener() {
            @Override
            public void loggedIn(GaldanoUser user) {
                System.out.println("logged in: " + user.getNickname());
            }

            @Override
            public void loggedOut() {
                System.out.println("logged out");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GaldanoApiClient.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GaldanoApiClient.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GaldanoApiClient.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The SDK gets the first say on Back; only when it returns false does the default
        // behaviour, finishing the activity, run.
        if (!GaldanoApiClient.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; no filtering is done here.
        GaldanoApiClient.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the SDK add its own entries to the bundle that onCreate later receives as
        // savedInstanceState and hands back to it.
        GaldanoApiClient.getInstance().onSaveInstanceState(outState);
    }
}
