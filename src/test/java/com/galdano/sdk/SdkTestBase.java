/*
 * Base class for the SDK's Robolectric tests. Before each test it resets the SDK's static
 * singletons and shared state by reflection, pins the device id and starts a backend on the
 * default port; after the test it stops that backend. Subclasses sign in through signIn before
 * startHost when they need a restored session. They then drive the host activity with click, field
 * and until, which run the main looper and the drawer between checks. The events list and the
 * Calls listener record what the SDK reports, in order.
 */
package com.galdano.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.galdano.backend.GaldanoBackend;
import com.galdano.sdk.example.HostActivity;
import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.interfaces.*;
import com.galdano.sdk.interfaces.observers.Observer;
import com.galdano.sdk.managers.*;
import com.galdano.sdk.models.*;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Each test: the SDK's singletons and event bus anew, and a fresh backend stand-in on the manifest's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected final Context app = RuntimeEnvironment.getApplication();
    protected GaldanoBackend backend;

    @Before
    public void freshSdk() throws Exception {
        // Static fields outlive a single test. Nulling each class's "instance" field forces the
        // next getInstance call to build a new manager with no state from the previous test.
        for (Class<?> type : new Class<?>[] {GaldanoApiClient.class, SessionManager.class, CreditManager.class, CommunityManager.class,
                NotificationManager.class, IabManager.class, RegistrationManager.class, ErrorManager.class, FrameManager.class, RequestManager.class}) {
            setStatic(type, "instance", null);
        }
        // These also reset static state: the cached menu notifications, the analytics tracker, the
        // receiver flag, EventBus's default bus, the game status and the drawer status. Every test
        // then starts stopped, with a closed and locked drawer.
        setStatic(NotificationManager.class, "currentMenuNotifications", null);
        setStatic(AnalyticsManager.class, "tracker", null);
        setStatic(PrivateManager.class, "receiverRegistered", false);
        setStatic(EventBus.class, "defaultInstance", null);
        GameManager.gameStatus = GameManager.GameStatus.STOPPED;
        DrawerMenuFragment.drawerStatus = DrawerMenuFragment.DrawerAction.CLOSED_LOCKED;
        // Both subjects are emptied so that views created by an earlier test no longer receive
        // back presses or notification updates.
        for (Observer observer : PrivateManager.backButtonSubject.getObservers()) PrivateManager.backButtonSubject.detach(observer);
        for (Observer observer : PrivateManager.notifierSubject.getObservers()) PrivateManager.notifierSubject.detach(observer);
        // A fixed ANDROID_ID makes the device identifier the SDK reads the same in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Tests that stop the backend start a new one on this same port. Reassigning the field
        // also lets stopBackend stop the newest one.
        backend = new GaldanoBackend().start(GaldanoBackend.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Reaches private static fields. Passing null as the target only works for static fields. A
     * misspelled name throws NoSuchFieldException, which fails the setup step.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main thread's work, its clock and the drawer's motion until the condition holds (or 5 s pass). */
    protected boolean until(Callable<Boolean> condition) throws Exception {
        // Each pass advances the main looper's clock by 20 ms, running the tasks that fall due,
        // and then sleeps 10 ms of real time so that work on other threads can progress. For
        // example, until(() -> true) performs exactly one pass and returns true. A condition that
        // never holds returns false after 5 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The drawer's slide only moves when computeScroll is called. Host is null before
            // startHost, so the drawer is skipped then.
            if (host != null) host.findViewById(HostActivity.DRAWER).computeScroll();
            if (condition.call()) return true;
        }
        return false;
    }

    protected ActivityController<HostActivity> hostController;
    protected HostActivity host;
    protected final List<Object> events = new ArrayList<Object>();

    /** Starts the example host activity; its game-status and log-status changes are recorded in events. */
    protected HostActivity startHost() throws Exception {
        // setup() takes the activity through create, start and resume in one call.
        hostController = Robolectric.buildActivity(HostActivity.class).setup();
        host = hostController.get();
        // Listeners are registered after the activity is set up and after the SDK reset. Changes
        // during creation therefore go unrecorded, and the listeners attach to this test's client
        // instance.
        listen();
        until(() -> true);
        return host;
    }

    protected void listen() {
        // The game-status listener adds GameStatus values, and the login listener adds "in
        // <nickname>" or "out". Both feed the same list in arrival order.
        GaldanoApiClient.getInstance().registerGameStatusChangeListener(events::add);
        GaldanoApiClient.getInstance().registerUserLogListener(new OnUserLogStatusChangeListener() {
            public void loggedIn(GaldanoUser user) { events.add("in " + user.getNickname()); }
            public void loggedOut() { events.add("out"); }
        });
    }

    protected Fragment screen() {
        return FrameManager.getInstance().getCurrentFragment();
    }

    protected void click(int id) throws Exception {
        host.findViewById(id).performClick();
        // A single looper pass after the click lets the work the click posted run before the
        // caller checks the result.
        until(() -> true);
    }

    protected EditText field(int id, String text) {
        // The text is set directly. Unlike click, no looper pass follows.
        EditText field = (EditText) host.findViewById(id);
        field.setText(text);
        return field;
    }

    /** The message of the dialog showing last. */
    protected static String dialogMessage() {
        // This throws if no dialog has been shown, or if the latest dialog has no standard message
        // view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A signed-up player with a session, as signing in stores it. */
    protected Session signIn(String nickname) {
        // Obtains a session by asking the backend for the user/signin answer directly, without
        // going through the SDK's network code. It then stores the session with SessionManager.
        // Call it before startHost so the host starts with that session restored.
        backend.addAccount(nickname, nickname + "@example.com", "secret1");
        JsonObject in = new JsonObject();
        in.addProperty("username", nickname);
        in.addProperty("password", "secret1");
        in.addProperty("gameId", 1);
        Session session = new Gson().fromJson(backend.answer("user/signin", in).get("message"), Session.class);
        SessionManager.createInstance(app);
        SessionManager.getInstance().saveSession(session);
        return session;
    }

    /** Records what each listener heard: a result, or "error: " and the message. */
    public static class Calls implements FriendListener, SendMessageListener, InviteXplayerListener, SearchListener,
            GaldanoProfileListener, GaldanoUserListener, FriendsListListener, FriendsListPrivateListener, XplayersToInviteListener,
            TransferPendingCreditsListener, GaldanoBundleListener, OnPurchaseListener {
        /**
         * Holds one entry per callback in call order. nth reads from this list.
         */
        public final List<Object> heard = new ArrayList<Object>();

        public void onSuccess() { heard.add("ok"); }
        public void onSuccess(long credits) { heard.add(credits); }
        public void onSuccess(UserPrivate user) { heard.add(user); }
        public void onSuccess(GaldanoUser user) { heard.add(user); }
        public void onSuccess(FriendsList list) { heard.add(list); }
        public void onSuccess(GaldanoFriendsList list) { heard.add(list); }
        public void onSuccess(ArrayList<XplayerToInvite> xplayers) { heard.add(xplayers); }
        public void onSuccess(List<GaldanoBundle> bundles) { heard.add(bundles); }
        public void onError(String message) { heard.add("error: " + message); }

        /** The i-th thing heard, once heard. */
        public Object nth(int i) throws Exception {
            // Idles the main looper without moving its clock until i + 1 entries exist or 5 s
            // pass. If the entry still is not there, get throws IndexOutOfBoundsException and
            // fails the test.
            for (long end = System.currentTimeMillis() + 5000; heard.size() <= i && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return heard.get(i);
        }
    }
}
