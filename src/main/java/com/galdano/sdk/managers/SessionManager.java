package com.galdano.sdk.managers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.helpers.GoogleClientHelper;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.PrefsUtil;

/**
 * Keeps the session in memory and as a string under "USER_SESSION" in "PREFS_GALDANO". The guest
 * flag is held only in memory, so it does not survive a new instance.
 */
public class SessionManager {

    private final static String SESSION = "USER_SESSION";

    public static SessionManager instance;
    private Context mContext;

    // Session
    private Session mSession;
    private boolean isGuest;

    private Gson gson;

    /**
     * Only the first call creates the shared instance. The constructor is public, so other
     * instances can still be built directly.
     */
    public static void createInstance (Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
    }

    public static SessionManager getInstance () {
        return instance;
    }


    // Helper variables
    public GoogleClientHelper googleHelper;
    public AccessTokenTracker accessTokenTracker;


    public CallbackManager facebookCallbackManager;



    /*
     * CONSTRUCTORS
     */

    public SessionManager(Context context) {
        mContext = context;
        gson = new Gson();
        mSession = null;
        googleHelper = new GoogleClientHelper();
    }


    /*
     * LOGOUT & SESSION
     */

    /**
     * Logs out, stops the game play and opens the landing screen.
     *
     * @param activity
     * @param showCallback
     */
    public void logout (FragmentActivity activity, boolean showCallback) {

        // Clears the guest flag, the stored session and the social logins before the game and
        // frames are torn down.
        logout();

        GameManager.stopGamePlay(
                FrameManager.ActiveFrame.GALDANO,
                DrawerMenuFragment.DrawerAction.CLOSED_LOCKED
        );
        FrameManager.getInstance().removeMainFrameViews();

        // Optional, some client implementations don't listen to this callback
        if (showCallback && GaldanoApiClient.getInstance().getOnUserLogStatusChangeListener() != null) {
            GaldanoApiClient.getInstance().getOnUserLogStatusChangeListener().loggedOut();
        }

        // Opens SCREEN_LANDING screen
        ScreenManager.loadFragment(
                activity, ScreenManager.ScreenItem.SCREEN_LANDING, null, false
        );

    }

    public void logout () {

        isGuest = false;
        removeSession();

        logoutSocial();

    }

    public void logoutSocial () {

        disconnectFacebook();
        disconnectGooglePlus();

    }

    public void disconnectFacebook() {
        // LoginManager needs the Facebook SDK to be initialized, so it is initialized here when
        // logout comes first.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mContext);
        }

        LoginManager.getInstance().logOut();
    }

    /**
     * Clears the default Google account and disconnects the client.
     */
    public void disconnectGooglePlus() {
        // Nothing happens unless the client is fully connected, and a client that is still
        // connecting is left alone.
        if (googleHelper.googleApiClient != null && !googleHelper.googleApiClient.isConnecting() &&
                googleHelper.googleApiClient.isConnected()) {
            googleHelper.googleApiClient.clearDefaultAccountAndReconnect();
            googleHelper.disconnect();
        }
    }

    /**
     * Clears the default Google account and revokes the app's access to Google+.
     */
    public void revokeGooglePlusAccess() {
        if (googleHelper.googleApiClient != null && !googleHelper.googleApiClient.isConnecting() &&
                googleHelper.googleApiClient.isConnected()) {

            // The default account is cleared before access is revoked on the same client.
            googleHelper.googleApiClient.clearDefaultAccountAndReconnect();

            Plus.AccountApi.revokeAccessAndDisconnect(googleHelper.googleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            CLog.i("Axeso5", "Google+ user access revoked");
                        }

                    });
        }
    }


    /**
     * Returns the in-memory session, or the one stored in preferences.
     */
    public Session getSession () {

        // The session is loaded lazily. An empty stored string means there is no session, and null
        // is returned.
        if (mSession == null) {
            String sessionData = PrefsUtil.readString(
                    mContext, "PREFS_GALDANO", SESSION, ""
            );
            mSession = sessionData.isEmpty() ? null : gson.fromJson(sessionData, Session.class);
        }

        return mSession;

    }

    /**
     * Replaces the stored session with the given one.
     *
     * @param session
     */
    public void saveSession (Session session) {

        removeSession();

        // getSession reads this string back with Gson, so Session.toString must produce JSON that
        // parses into a Session.
        PrefsUtil.saveString(mContext, "PREFS_GALDANO", SESSION, session.toString());

        mSession = session;

    }

    private void removeSession () {

        PrefsUtil.clearPreferencesByKey(mContext, "PREFS_GALDANO", SESSION);
        mSession = null;

    }

    public boolean isSessionValid() {

        Session session = SessionManager.getInstance().getSession();
        // A guest never counts as having a valid session, even when a stored session is valid.
        return session != null && session.isSessionValid() && !isGuest();

    }

    //
    // GUEST
    //

    public void setIsGuest (boolean isGuest) {
        this.isGuest = isGuest;
    }

    public boolean isGuest() {
        return this.isGuest;
    }



}
