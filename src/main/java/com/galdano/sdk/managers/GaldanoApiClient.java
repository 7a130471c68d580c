package com.galdano.sdk.managers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.galdano.sdk.R;
import com.galdano.sdk.dialogs.BuyBundleDialog;
import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.helpers.EncryptionHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.helpers.ScreenHelpers;
import com.galdano.sdk.iab.Security;
import com.galdano.sdk.interfaces.FriendsListListener;
import com.galdano.sdk.interfaces.InviteXplayerListener;
import com.galdano.sdk.interfaces.OnGameStatusChangeListener;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.interfaces.OnUserLogStatusChangeListener;
import com.galdano.sdk.interfaces.SendMessageListener;
import com.galdano.sdk.interfaces.TransferPendingCreditsListener;
import com.galdano.sdk.interfaces.GaldanoBundleListener;
import com.galdano.sdk.interfaces.GaldanoUserListener;
import com.galdano.sdk.interfaces.XplayersToInviteListener;
import com.galdano.sdk.interfaces.observers.Observer;
import com.galdano.sdk.interfaces.observers.ObserverBackButton;
import com.galdano.sdk.maps.LocationUtils;
import com.galdano.sdk.models.IabBundle;
import com.galdano.sdk.models.PendingCredits;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.receivers.ConnectionReceiver;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.Constants;

import java.util.List;

/**
 * The user visible API Client
 * <p/>
 * <p>
 * To connect, call the {@link #onCreate(AppCompatActivity, Bundle, int, int, int, int)} method on your main activity
 * and implement in it the necessary life cycle methods that call the corresponding Galdano methods.
 * </p>
 */
public class GaldanoApiClient implements GoogleApiClient.ConnectionCallbacks {

  // singleton instance
  private static GaldanoApiClient instance;

  // pointer to system context
  private Context context;

  /**
   * This defaults to "US" until location detection in onResume overwrites it.
   */
  public static String countryCode = "US";
  
  // data received from AndroidManifest.xml
  private static boolean allowGuestUsers;
  private static boolean developmentMode;
  private static String gameId;
  private static String gameName;
  private static String googleApiKey;
  private static String inAppBillingKey;

  // application's screen size
  public static int height;
  public static int width;

  /**
   * This is true only during an onCreate that follows an activity recreation.
   */
  private boolean configurationChanged;

  // activity's life cycle event observers
  private OnGameStatusChangeListener onGameStatusChangeListener;
  private OnUserLogStatusChangeListener onUserLogStatusChangeListener;

  // saved requested orientation
  public static int savedRequestedOrientation;


  // location client
  private GoogleApiClient mGoogleApiClient;
  private Location mLastLocation;


  /**
   * Factory method that validates the AndroidManifest.xml and retrieves relevant game metadata
   *
   * @param context
   * @return instance of this class
   */
  public static GaldanoApiClient with(@NonNull Context context) {
    // Only the first call reads the manifest and builds the instance. Later calls return that same
    // object whatever context they pass, so the instance always keeps the context from the first
    // call.
    if (instance == null) {

      // gather data from AndroidManifest.xml file
      gameId = ClientSettings.getStringMetadata(context, "com.galdano.sdk.gameId");
      gameName = ClientSettings.getStringMetadata(context, "com.galdano.sdk.gameName");
      allowGuestUsers = ClientSettings.getBooleanMetadata(context, "com.galdano.sdk.allowGuestUsers");
      developmentMode = ClientSettings.getBooleanMetadata(context, "com.galdano.sdk.developmentMode");
      googleApiKey = ClientSettings.getStringMetadata(context, "com.galdano.sdk.googleApiKey");
      inAppBillingKey = ClientSettings.getStringMetadata(context, "com.galdano.sdk.inAppBillingKey");

      // Logging follows developmentMode and is set before validation, so it already applies when a
      // missing key throws below.
      Constants.LOG = developmentMode;

      // validate gathered data
      if (gameId == null)
        throw new RuntimeException(context.getString(R.string.exception_missing_metadata, "gameId"));
      // Only the four string keys are required, and allowGuestUsers and developmentMode are not
      // checked. A missing key throws before the instance is set, so the next with() call reads
      // the manifest again.
      if (gameName == null)
        throw new RuntimeException(context.getString(R.string.exception_missing_metadata, "gameName"));
      if (googleApiKey == null)
        throw new RuntimeException(context.getString(R.string.exception_missing_metadata, "googleApiKey"));
      if (inAppBillingKey == null)
        throw new RuntimeException(context.getString(R.string.exception_missing_metadata, "inAppBillingKey"));

      // compute the application's screen size
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      // The screen size is computed only once, here. height and width stay in the orientation of
      // the first call and are not refreshed on rotation.
      wm.getDefaultDisplay().getMetrics(metrics);
      height = metrics.heightPixels;
      width = metrics.widthPixels;

      // create instance of this class
      instance = new GaldanoApiClient(context);
    }
    return instance;
  }

  /**
   * Private constructor that creates the required {@link android.app.Activity}'s life cycle event helper objects.
   *
   * @param context
   */
  private GaldanoApiClient(@NonNull Context context) {
    this.context = context;

    // set game status as stopped
    GameManager.gameStatus = GameManager.GameStatus.STOPPED;

    // create instance of connectionReceiver
    PrivateManager.connectionReceiver = new ConnectionReceiver(context);

    // start analytics session
    AnalyticsManager.startSession(this.context);

    // create instance of session stuff
    SessionManager.createInstance(this.context);

    // create instance of notification stuff
    NotificationManager.createInstance(this.context);

    // create instance of credit stuff
    CreditManager.createInstance(this.context);

    // create instance of iab stuff
    IabManager.createInstance(this.context);

    // prepare image loader
    ScreenHelpers.initImageLoader(this.context);

    // create instance of community stuff
    CommunityManager.createInstance(this.context);



    // connect the location client
    mGoogleApiClient = new GoogleApiClient.Builder(context)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .build();
    // connect() is asynchronous, so mLastLocation stays null until onConnected runs. An early
    // onResume can therefore pass null to the country lookup.
    connectLocationClient();



    // initialize IAB
    IabManager.getInstance().mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        IabManager.getInstance().mService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // mService is null until the system delivers this callback after the bind in onCreate. It
        // goes back to null on disconnect, so readers must treat null as not connected.
        IabManager.getInstance().mService = IInAppBillingService.Stub.asInterface(service);
      }
    };



  }

  /**
   * Singleton method getter
   *
   * @return instance of this class
   */
  public static GaldanoApiClient getInstance() {
    // This returns null until with() has been called at least once.
    return instance;
  }

  /**
   * This method must be called from the activity's onCreate() to connect the SDK with the user's activity
   * when the activity is starting.
   *
   * @param activity             user's main activity
   * @param savedInstanceState
   * @param toolbarResource
   * @param drawerLayoutResource
   * @param navigationViewResource
   * @param contentViewResource
   */
  public void onCreate(@NonNull AppCompatActivity activity, @Nullable Bundle savedInstanceState,
                       int toolbarResource, int drawerLayoutResource,
                       int navigationViewResource, int contentViewResource) {

    // detect device registration and start it if necessary
    if (!RegistrationManager.isDeviceFullyRegistered(context)) {
      // Registration is started on every onCreate, including after rotation, until the device
      // reports it is fully registered.
      RegistrationManager.getInstance(context).registerDevice(activity);
    }

    // create instance of frame manager
    FrameManager.createInstance(activity);

    // onDestroy disconnects the location client
    connectLocationClient();

    // the activity is being recreated after a configuration change
    if (savedInstanceState != null) {
      // A non-null saved state means the activity is being recreated, for example after rotation.
      // This singleton and the static game status outlive the old activity, so the branches below
      // restore from them.
      configurationChanged = true;
    }

    // save the requested screen orientation
    if (!configurationChanged) {
      // The orientation is saved only on a fresh start. After rotation it keeps the orientation
      // requested at first launch instead of taking the current one.
      savedRequestedOrientation = activity.getRequestedOrientation();
      CLog.e("SdkLog", "Saved screen orientation: " + savedRequestedOrientation + " landscape=0/portrait=1");
      // The screen manager and side menu are created only on a fresh start, not on recreation.
      ScreenManager.createInstance(contentViewResource);
      ScreenManager.loadSideMenu(activity, navigationViewResource);
    }

    // initialize main views
    FrameManager.getInstance().initMainViews(toolbarResource, drawerLayoutResource,
        navigationViewResource, contentViewResource);

    // On a fresh start, a valid session goes straight to the game, and otherwise the landing
    // screen is shown.
    if (!configurationChanged) {

      // validate session or load landing page
      if (SessionManager.getInstance().isSessionValid()) {
        FrameManager.getInstance().loadGame(true);
      } else {
        ScreenManager.loadFragment(activity, ScreenManager.ScreenItem.SCREEN_LANDING, null, false);
      }

    } else {

      // After recreation the frame is chosen from the last static game status. For PAUSED and
      // STOPPED the drawer state saved in DrawerMenuFragment is passed back in.
      if (GameManager.gameStatus == GameManager.GameStatus.PLAYING) {
        // we got here from screen rotation
        FrameManager.getInstance().switchActiveFrame(FrameManager.ActiveFrame.GAME);
        GameManager.startGamePlay();
      } else if (GameManager.gameStatus == GameManager.GameStatus.PAUSED) {
        // game was previously paused by the drawer
        FrameManager.getInstance().switchActiveFrame(FrameManager.ActiveFrame.GAME);
        GameManager.pauseGamePlay(DrawerMenuFragment.drawerStatus);
      } else if (GameManager.gameStatus == GameManager.GameStatus.STOPPED) {
        // game was previously stopped
        GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerMenuFragment.drawerStatus);
      }
    }

    // The flag is reset so it only affects this pass. The next onCreate without saved state is
    // treated as a fresh start.
    if (configurationChanged) {
        configurationChanged = false;
    }

      // initialize IAB
      Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      // The package is set so the bind goes only to the Play Store app. Without it this is an
      // implicit service intent, which bindService rejects on Android 5.0 and later.
      serviceIntent.setPackage("com.android.vending");
      activity.getApplicationContext().bindService(serviceIntent,
              IabManager.getInstance().mServiceConn, Context.BIND_AUTO_CREATE);

  }

  public void onResume() {
    // This is paired with onPause, which unregisters the receiver registered here. Calls must stay
    // balanced across the two methods.
    PrivateManager.registerConnectivityBroadcastReceiver(context);

    // Pending credits are fetched again on each resume, so getPendingCredits reflects the latest
    // fetch.
    CreditManager.getInstance().requestPendingCredits();

    IabManager.getInstance().logPendingTransactions();
    
    // countryCode keeps its previous value until locationIsReady runs. It starts as "US", so
    // callers can read a default before detection finishes.
    Helpers.getLocationCountryCode(context, mLastLocation, new LocationUtils.LocationListener() {
        @Override
        public void locationIsReady(String countryDetected) {
            countryCode = countryDetected;
        }
    });
  }

  public void onPause() {
    // This mirrors onResume. The receiver and each manager's outstanding requests are released
    // while the activity is paused.
    PrivateManager.unregisterConnectivityBroadcastReceiver(context);

    // cancel pending network requests
    NotificationManager.getInstance().unregisterAndCancelRequests();

    // cancel pending network requests
    CreditManager.getInstance().unregisterAndCancelRequests();

    IabManager.getInstance().unregisterAndCancelRequests();

    // cancel pending network requests
    RegistrationManager.getInstance(context).unregisterAndCancelRequests();

    // cancel pending network requests
    CommunityManager.getInstance().unregisterAndCancelRequests();
  }

  public void onDestroy(){

    // release frame manager
    FrameManager.getInstance().release();

    // Unbinding happens only while the service is connected, through the application context
    // that bound it. unbindService throws IllegalArgumentException for a connection that is not
    // bound.
    if (IabManager.getInstance().mService != null) {
      context.getApplicationContext().unbindService(IabManager.getInstance().mServiceConn);
    }

    disconnectLocationClient();

    // The listeners are dropped so the singleton holds no host objects after the activity is gone.
    // Hosts must register them again after the next onCreate.
    onUserLogStatusChangeListener = null;

    onGameStatusChangeListener = null;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data){
    switch (requestCode) {
      // Google sign in results
      case 4444:
      // Both request codes are handled the same way: progress 1 on RESULT_OK, 0 otherwise, and
      // connect is called in either case.
      case 4445:
        if (resultCode == Activity.RESULT_OK) {
          SessionManager.getInstance().googleHelper.setProgress(1);
        } else {
          SessionManager.getInstance().googleHelper.setProgress(0);
        }
        SessionManager.getInstance().googleHelper.connect();
        break;

      // in-app billing purchase result
      case 1001:
        // Any exception in this branch, such as null data or purchase JSON that does not parse,
        // ends in the generic purchase error rather than reaching the caller.
        try {
          if (resultCode == Activity.RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // The signature is checked against the manifest billing key before the payload is
            // parsed, so only verified purchase data reaches IabBundle.
            if (Security.verifyPurchase(inAppBillingKey, purchaseData, dataSignature)) {
              IabManager.getInstance().iabBundle = IabBundle.gson.fromJson(data.getStringExtra("INAPP_PURCHASE_DATA"), IabBundle.class);
              if (IabManager.getInstance().iabBundle != null) {
                // This is a second check after the signature. The developer payload must validate
                // against the product id, or the purchase is reported as corrupted even though
                // Play returned success.
                if (EncryptionHelper.validateEncryptedToken(IabManager.getInstance().iabBundle.getProductId(), IabManager.getInstance().iabBundle.getDeveloperPayload())) {
                  if (IabManager.getInstance().iabPurchaseItemListener != null) {
                    IabManager.getInstance().iabPurchaseItemListener.onSuccess();
                  }
                } else {
                  if (IabManager.getInstance().iabPurchaseItemListener != null) {
                    IabManager.getInstance().iabPurchaseItemListener.onError(context.getString(R.string.error_iab_purchasing_item_response_is_corrupted));
                  }
                }
              } else {
                if (IabManager.getInstance().iabPurchaseItemListener != null) {
                  IabManager.getInstance().iabPurchaseItemListener.onError(context.getString(R.string.error_iab_purchasing_item));
                }
              }
            } else {
              CLog.e("SdkLog", "Signature verification failed.");
              if (IabManager.getInstance().iabPurchaseItemListener != null) {
                IabManager.getInstance().iabPurchaseItemListener.onError(context.getString(R.string.error_iab_purchasing_item_response_is_corrupted));
              }
            }
          } else if (resultCode == Activity.RESULT_CANCELED) {
            if (IabManager.getInstance().iabPurchaseItemListener != null) {
              IabManager.getInstance().iabPurchaseItemListener.onError(context.getString(R.string.error_iab_purchasing_item_cancelled));
            }
          }
        } catch (Exception e) {
          CLog.e("SdkLog", e.getMessage());
          if (IabManager.getInstance().iabPurchaseItemListener != null) {
            IabManager.getInstance().iabPurchaseItemListener.onError(context.getString(R.string.error_iab_purchasing_item));
          }
        }
        break;
      default:
        // All other request codes are forwarded to the Facebook callback manager, but only when
        // one has been set.
        if (SessionManager.getInstance().facebookCallbackManager != null) {
          SessionManager.getInstance().facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        break;
    }
  }

  public void onSaveInstanceState(Bundle outState){
    try {
      // Failure to read the drawer state, for example when FrameManager has no instance, is only
      // logged, and nothing is saved under this key.
      outState.putBoolean("com.galdano.sdk.ARG_IS_DRAWER_OPEN", FrameManager.getInstance().isDrawerOpen());
    } catch (Exception e) {
      CLog.e("SdkLog", e.getMessage());
    }
  }



  public boolean onBackPressed() {
      boolean handled = false;

      // notify any listening fragment regarding this life cycle event
      List<Observer> observers = PrivateManager.backButtonSubject.getObservers();
      // The first observer that returns true consumes the press, and later observers are not
      // asked. Returning true tells the host activity not to run its own back handling.
      for(Observer item : observers){
          if(((ObserverBackButton) item).managedBackButton()){
              return true;
          }
      }


      // when the game is paused with the drawer open, close the drawer
      if (GameManager.gameStatus == GameManager.GameStatus.PAUSED && FrameManager.getInstance().isDrawerOpen()) {
          // Back counts as handled here only when the game is paused and the drawer is open.
          handled = true;

          // close the Galdano drawer menu
          FrameManager.getInstance().changeDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                  false,
                  true);
      }
      return handled;
  }




  /**
   * Use this method to get total amount of pending credits.
   *
   * @return the pending credits
   */
  public long getPendingCredits() {
    PendingCredits pendingCredits = CreditManager.getInstance().getPendingCredits();
    // A missing pending-credits object is reported as 0.
    return (pendingCredits != null) ? pendingCredits.getCredits() : 0L;
  }

  /**
   * This method transfer pending credits to user balance.
   *
   * @param transferPendingCreditsListener must be a valid transfer credits listener
   */
  public void transferPendingCredits(TransferPendingCreditsListener transferPendingCreditsListener) {
    PendingCredits pendingCredits = CreditManager.getInstance().getPendingCredits();
    // A transfer request is made only when there are positive pending credits. Otherwise the
    // listener gets onSuccess(0) at once, so it must not be null.
    if (pendingCredits != null && pendingCredits.getCredits() > 0L) {
      CreditManager.getInstance().transferPendingCredits(pendingCredits, transferPendingCreditsListener);
    } else {
      transferPendingCreditsListener.onSuccess(0L);
    }
  }

  /**
   * This method gets a list of available bundles for the current user.
   *
   * @param galdanoBundleListener must be a valid bundle listener
   */
  public void getGaldanoBundles(@NonNull GaldanoBundleListener galdanoBundleListener) {
    IabManager.getInstance().getGaldanoBundles(galdanoBundleListener);
  }

  /**
   * This method purchase a bundle using Google Play.
   *
   * @param activity            must be a valid activity to start purchase activity
   * @param bundle              must be a valid bundle to make a purchase
   * @param onPurchaseListener  must be a valid purchase listener
   */
  public void purchaseItemUsingGoogleIab(@NonNull Activity activity, @NonNull GaldanoBundle bundle, @NonNull OnPurchaseListener onPurchaseListener) {
    IabManager.getInstance().purchaseItemUsingIab(activity, bundle, onPurchaseListener);
  }

  /**
   * This method purchase a bundle using galdaNo internal currency.
   *
   * @param bundle              must be a valid bundle to make a purchase
   * @param onPurchaseListener  must be a valid purchase listener
   */
  public void purchaseItemUsingGaldanoBalance(@NonNull GaldanoBundle bundle, @NonNull OnPurchaseListener onPurchaseListener) {
    IabManager.getInstance().purchaseItemUsingBalance(bundle, onPurchaseListener);
  }

  /**
   * This method show a bundle purchase dialog to allow purchase using internal balance or Google Play.
   *
   * @param activity            must be a valid activity to launch purchase dialog
   * @param bundle              must be a valid bundle to make a purchase
   * @param onPurchaseListener  must be a valid purchase listener
   */
  public void showBundlePaymentDialog(@NonNull AppCompatActivity activity, @NonNull GaldanoBundle bundle, @NonNull OnPurchaseListener onPurchaseListener) {
    Bundle dialogArgs = new Bundle();
    dialogArgs.putParcelable("com.galdano.sdk.ARG_BUNDLE", bundle);
    BuyBundleDialog buyBundleDialog = BuyBundleDialog.newInstance(dialogArgs);
    buyBundleDialog.setOnPurchaseListener(onPurchaseListener);
    buyBundleDialog.show(activity.getSupportFragmentManager(), "buyBundleDialog");
  }

  /**
   * This method gets the current session user.
   *
   * @param galdanoUserListener  must be a valid user listener
   */
  public void getGaldanoUser(@NonNull GaldanoUserListener galdanoUserListener) {
    CommunityManager.getInstance().getOwnUser(galdanoUserListener);
  }

  /**
   * Logout the currently logged user invalidating all his credentials and sessions.
   *
   * @param activity used to refresh session
   */
  public void logout(FragmentActivity activity) {
    SessionManager.getInstance().logout(activity, true);
  }

  /**
   * This method sends a PageView track to the statistics service.
   *
   * @param page the name of the page
   */
  public void trackPageView(@NonNull String page) {
    AnalyticsManager.trackPageView(context, page);
  }

  /**
   * This method sends an Event track to the statistics service.
   *
   * @param category is page name of where the interaction occurred
   * @param action is name of the event
   * @param label is name of the element interacted
   * @param value is a number to quantify the event, for example time between two interaction
   */
  public void trackEvent(@NonNull String category, @NonNull String action, String label, Long value) {
    AnalyticsManager.trackEvent(context, category, action, label, value);
  }

  /**
   * This method sends a Custom Event track to the statistics service.
   *
   * @param tag a single string that will identify the custom track
   */
  public void trackCustomEvent(@NonNull String tag) {
    AnalyticsManager.trackCustomEvent(context, tag, null, 0L);
  }

  /**
   * This method sends a Custom Event track to the statistics service.
   *
   * @param tag a single string that will identify the custom track
   * @param extra an additional string for the custom track
   */
  public void trackCustomEvent(@NonNull String tag, String extra) {
    AnalyticsManager.trackCustomEvent(context, tag, extra, 0L);
  }

  /**
   * This method sends a Custom Event track to the statistics service.
   *
   * @param tag a single string that will identify the custom track
   * @param value an additional long for the custom track
   */
  public void trackCustomEvent(@NonNull String tag, long value) {
    AnalyticsManager.trackCustomEvent(context, tag, null, value);
  }

  /**
   * This method sends a Custom Event track to the statistics service.
   *
   * @param tag a single string that will identify the custom track
   * @param extra an additional string for the custom track
   * @param value an additional long for the custom track
   */
  public void trackCustomEvent(@NonNull String tag, String extra, long value) {
    AnalyticsManager.trackCustomEvent(context, tag, extra, value);
  }

  /**
   * This method gets the public friends list of an xPlayer.
   *
   * @param galdanoNickname        must be a valid nick name
   * @param itemsPerPage         must be a valid limit per page
   * @param pageNumber           must be a valid page number
   * @param friendsListListener  must be a valid friends list listener
   */
  public void getGaldanoFriends(String galdanoNickname, int itemsPerPage, int pageNumber, FriendsListListener friendsListListener) {
    CommunityManager.getInstance().getFriendsPublic(galdanoNickname, itemsPerPage, pageNumber, friendsListListener);
  }

  /**
   * This method gets xPlayers to be invited.
   *
   * @param xplayersToInviteListener  must be a valid xplayers to invite listener
   */
  public void getXplayersToInvite(XplayersToInviteListener xplayersToInviteListener) {
    CommunityManager.getInstance().getXplayersToInvite(xplayersToInviteListener);
  }

  /**
   * This method invites an xPlayer.
   *
   * @param inviteNick  must be a valid nick name
   * @param listener  must be a valid invite xplayer callback listener
   */
  public void inviteXplayer(@NonNull String inviteNick, InviteXplayerListener listener) {
    CommunityManager.getInstance().inviteXplayer(inviteNick, listener);
  }

  /**
   * This method sends a private message to an xPlayer.
   *
   * @param to  must be a valid nick name
   * @param subject must be a valid message subject
   * @param content must be a valid message content
   * @param listener  must be a valid send message callback listener
   */
  public void sendMessage(@NonNull String to, @NonNull String subject, @NonNull String content, SendMessageListener listener) {
    CommunityManager.getInstance().sendMessage(to, subject, content, listener);
  }

  /**
   * This method register a custom {@link OnGameStatusChangeListener} in order to be able to process game status events.
   *
   * @param onGameStatusChangeListener must be a valid on game status change listener
   */
  public void registerGameStatusChangeListener(OnGameStatusChangeListener onGameStatusChangeListener) {
    this.onGameStatusChangeListener = onGameStatusChangeListener;
  }

  /**
   * This method register a custom {@link OnUserLogStatusChangeListener} in order to be able to process log status events.
   *
   * @param onUserLogStatusChangeListener must be a valid on user status change listener
   */
  public void registerUserLogListener(OnUserLogStatusChangeListener onUserLogStatusChangeListener) {
    this.onUserLogStatusChangeListener = onUserLogStatusChangeListener;

    // notify right away if a user is already logged in
    if (SessionManager.getInstance().isSessionValid()) {
      // If a session is already valid, the new listener gets loggedIn right away, inside this
      // call. Passing null while a session is valid therefore throws here.
      this.onUserLogStatusChangeListener.loggedIn(SessionManager.getInstance().getSession().getPublicUser());
    }
  }

  /**
   * This method opens the galdaNo drawer menu.
   */
  public void openGaldanoMenu() {
    CLog.i("SdkLog", "Open Galdano menu");

    // open the Galdano drawer menu
    if (!FrameManager.getInstance().isDrawerOpen()) {
      // This runs only when the drawer is closed. Gameplay is paused with the OPEN action before
      // the orientation lock is relaxed.
      GameManager.pauseGamePlay(DrawerMenuFragment.DrawerAction.OPEN);
      // unlock screen orientation and keep previous orientation as main
      FrameManager.getInstance().restoreScreenOrientationLock(true);
    }
  }

  /**
   * This method closes the galdaNo drawer menu.
   */
  public void closeGaldanoMenu() {
    CLog.i("SdkLog", "Close Galdano menu");

    // close the Galdano drawer menu
    if (FrameManager.getInstance().isDrawerOpen()) {
      FrameManager.getInstance().changeDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
        false,
        false);

    }

  }

  /**
   * Method to check if the application is currently in development mode
   *
   * @return boolean
   */
  public static boolean isDevelopmentMode() {
    return developmentMode;
  }

  /**
   * Method to retrieve the static gameId of the current game
   *
   * @return "gameId" string
   */
  public static String getGameId() {
    return gameId;
  }

  /**
   * Method to retrieve the static gameName of the current game
   *
   * @return "gameName" string
   */
  public static String getGameName() {
    return gameName;
  }

  /**
   * Method to check if the current game allows guest users
   *
   * @return boolean
   */
  public static boolean allowGuestUsers() {
    return allowGuestUsers;
  }


  public static String getGoogleApiKey() {
    return googleApiKey;
  }

  /**
   * Method to retrieve the current game status change listener instance defined/registered
   *
   * @return "onGameStatusChangeListener"
   */
  public OnGameStatusChangeListener getOnGameStatusChangeListener() {
    return onGameStatusChangeListener;
  }

  /**
   * Method to retrieve the current user log status change listener instance defined/registered
   *
   * @return "onUserLogStatusChangeListener"
   */
  public OnUserLogStatusChangeListener getOnUserLogStatusChangeListener() {
    return onUserLogStatusChangeListener;
  }



  @Deprecated
  public void getGooglePlayBundles(AppCompatActivity activity) {
      IabManager.GetGooglePlayItems lookup = new IabManager.GetGooglePlayItems(context, IabManager.getInstance().mService);
      lookup.execute();
      Toast.makeText(activity, "testing only", Toast.LENGTH_SHORT).show();
  }



  @Deprecated
  public void testPushNotification() {
    RequestManager.getInstance(context).testPush(RequestManager.ENDPOINT_TEST_PUSH);
  }



  @Override
  public void onConnected(Bundle bundle) {
    // getLastLocation can return null. In that case the client stays connected until onDestroy;
    // otherwise it is disconnected once a location has been obtained.
    mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    if (mLastLocation != null) {
      disconnectLocationClient();
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    CLog.w("SdkLog", "Location onConnectionSuspended()");
  }

  private void connectLocationClient() {
    // The guard keeps connect from being called again while a connection is in progress or already
    // up.
    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
      mGoogleApiClient.connect();
    }
  }

  private void disconnectLocationClient() {
    mGoogleApiClient.disconnect();
  }

}
