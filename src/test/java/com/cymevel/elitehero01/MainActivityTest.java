/*
 * Robolectric tests that start MainActivity with a store installed through UnityRun and check its
 * work. They cover restoring a save once, push registration, purchases, messages sent to the game,
 * the web view overlay, the quit dialog, push and alarm notifications, and writing a file.
 * Messages to the game are read back from the log under the tag "Unity" through toGame.
 * Asynchronous work is waited for with settle and until before each assertion.
 */
package com.cymevel.elitehero01;

import static com.cymevel.elitehero01.UnityRun.installStore;
import static com.cymevel.elitehero01.UnityRun.runStartedGcmService;
import static com.cymevel.elitehero01.UnityRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.UnpaidStore;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.Sender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The exact-list checks on toGame rely on Robolectric clearing the log between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test application, whose package name and data directory locate the save files.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private UnpaidStore store;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets its own store instance from UnityRun.
        store = installStore();
    }

    private MainActivity start() throws Exception {
        // setup() drives the activity through create, start and resume. settle(200) then lets work
        // posted during startup happen before anything is read.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(200);
        return game;
    }

    /**
     * Collects, in order, every message logged under the tag "Unity", which is how these tests see
     * what the activity sent to the game.
     */
    private static List<String> toGame() {
        List<String> sent = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        return sent;
    }

    /**
     * Returns the notification the app posted under this id, or null if there is none.
     */
    private static Notification notification(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void startRestoresSavesOnceRegistersAndLeavesUnverifiedPurchaseAlone() throws Exception {
        // Puts a save under external storage at SavesRestoringPortable/<package>/files, where
        // start is expected to restore from.
        File save = new File(Environment.getExternalStorageDirectory(), "SavesRestoringPortable/" + app.getPackageName() + "/files/save.dat");
        save.getParentFile().mkdirs();
        Files.write(save.toPath(), "stage=12".getBytes());
        // Gives the store an owned item before start, so the startup inventory query finds a
        // purchase.
        store.own("IAB_item_ID");

        MainActivity game = start();

        // The restore target is files/save.dat inside the app's data directory.
        File restored = new File(app.getApplicationInfo().dataDir, "files/save.dat");
        assertEquals("stage=12", new String(Files.readAllBytes(restored.toPath())));
        // The web view and progress view exist right after start but both stay GONE.
        WebView webView = (WebView) field(game, "mWebView");
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.GONE, ((View) field(game, "mProgress")).getVisibility());
        // No id exists until the GCM service started at launch runs; after it runs, a stored id
        // with the prefix APA91 is expected.
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        runStartedGcmService();
        assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("APA91"));
        // the store holds a purchase, but its data can't verify with the placeholder key: not consumed
        assertTrue(until(() -> logged("IabHelper", "inventory (response 0)")));
        settle(200);
        assertFalse(logged("IabHelper", "consume"));
        assertFalse(toGame().contains("AndroidManager.resetPurchase()"));

        // a later start leaves the saves the game wrote since alone
        Files.write(restored.toPath(), "stage=13".getBytes());
        start();
        // stage=13 still being there shows that the external stage=12 copy was not copied in again
        // on the second start.
        assertEquals("stage=13", new String(Files.readAllBytes(restored.toPath())));
    }

    @Test
    public void buyItemAgainstTheUnpaidStore() throws Exception {
        MainActivity game = start();
        // With nothing owned, the game gets exactly one message, the PurchaseResult cancel.
        game.BuyItem("gold_100");
        assertEquals(List.of("AndroidManager.PurchaseResult(cancle)"), toGame());

        store.own("gold_100");
        game.BuyItem("gold_100");
        // Index 2, because the first buy's cancel is still at index 0 and one more message comes
        // before the restore.
        assertEquals("AndroidManager.restorePurchase(gold_100)", toGame().get(2));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void pushIdCountryAndLanguageReachTheGame() throws Exception {
        start();
        runStartedGcmService();
        // The second start creates the activity under test only after runStartedGcmService has
        // stored a registration id.
        MainActivity game = start();
        game.getPushID();
        game.CountryCode();
        game.LanCode();
        // Each call sends exactly one message in call order, and the sender id is whatever id the
        // GCM run stored.
        assertEquals(List.of("AndroidManager.getSenderID(" + GCMRegistrar.getRegistrationId(app) + ")",
                "AndroidManager.getContryCode(KR)", "AndroidManager.getLanguageCode(ko)"), toGame());
    }

    @Test
    public void fileSaveWritesTheText() throws Exception {
        new File("/sdcard/Test").mkdirs();
        start().fileSave("level 7");
        assertEquals("level 7", new String(Files.readAllBytes(new File("/sdcard/Test/android.txt").toPath())));
    }

    @Test
    public void webViewOverlay() throws Exception {
        final MainActivity game = start();
        WebView webView = (WebView) field(game, "mWebView");
        // Four ints follow the two flags, and the second int, 20, appears as the top margin.
        // (false, true) loads the URL and shows the view.
        game.updateWebView("https://example.com/a", false, true, 10, 20, 30, 40);
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(20, ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).topMargin);
        // (false, false) hides the view without loading the new URL, so the last loaded one is
        // still a.
        game.updateWebView("https://example.com/b", false, false, 10, 20, 30, 40);
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, webView.getVisibility());
        // (true, false) loads b; visibility is not checked for this call.
        game.updateWebView("https://example.com/b", true, false, 10, 20, 30, 40);
        assertEquals("https://example.com/b", shadowOf(webView).getLastLoadedUrl());
        // The shadow reports background color 0 afterwards, which is fully transparent.
        game.makeTransparentWebViewBackground();
        assertEquals(0, shadowOf(webView).getBackgroundColor());

        // The page-to-game bridge is registered under UnityInterface. pushMessage must carry
        // @JavascriptInterface for page scripts to reach it.
        final Object js = shadowOf(webView).getJavascriptInterface("UnityInterface");
        final java.lang.reflect.Method push = js.getClass().getMethod("pushMessage", String.class);
        push.setAccessible(true);
        assertTrue(push.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        // The queue starts empty, so polling returns null instead of blocking.
        assertNull(game.pollWebViewMessage());
        // pushMessage runs on a separate thread. The loop below polls up to 100 times, 10 ms
        // apart, or about one second, until the message arrives.
        new Thread(() -> {
            try {
                push.invoke(js, "closed");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        String message = null;
        for (int i = 0; i < 100 && message == null; i++, Thread.sleep(10)) {
            message = game.pollWebViewMessage();
        }
        assertEquals("closed", message);
    }

    @Test
    public void quitApplicationAsksFirst() throws Exception {
        MainActivity game = start();
        // quitApplication shows a confirm dialog. Its negative button closes the dialog without
        // telling the game, and its positive button sends ApplicationQuit.
        game.quitApplication();
        settle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(50);
        assertFalse(dialog.isShowing());
        assertTrue(toGame().isEmpty());

        game.quitApplication();
        settle(50);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals(List.of("AndroidManager.ApplicationQuit()"), toGame());
    }

    @Test
    public void pushMessagesAreHandedToTheGcmSender() throws Exception {
        start();
        runStartedGcmService();
        // Same two-start pattern as above, so the activity is created once a registration id
        // exists.
        MainActivity game = start();
        String id = GCMRegistrar.getRegistrationId(app);
        List<String> requests = new CopyOnWriteArrayList<String>();
        // Captures the GCM Sender's java.util.logging output at FINEST, and its logged requests
        // are searched for JSON fragments.
        Logger sender = Logger.getLogger(Sender.class.getName());
        sender.setLevel(Level.FINEST);
        sender.addHandler(new Handler() {
            public void publish(LogRecord record) { requests.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        game.PushMsg_U("hi");
        // A single device is addressed with "to". After AddOtherDevice_U, the message goes out
        // with registration_ids, listing this device first and the added id second.
        assertTrue(until(() -> requests.stream().anyMatch(r -> r.contains("\"to\":\"" + id + "\"") && r.contains("\"Msg\":\"hi\""))));
        game.AddOtherDevice_U();
        game.PushMsg_U("hi all");
        assertTrue(until(() -> requests.stream().anyMatch(r -> r.contains("\"registration_ids\":[\"" + id + "\",\"xxxxxxxxxxxxxxxxxxxxxxxxx\"]"))));
    }

    @Test
    public void pushReceivedPostsTheNotification() {
        // A GCM RECEIVE intent with Title, Msg and value extras, handed straight to
        // GCMIntentService.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("Title", "Rainbow").putExtra("Msg", "Come play").putExtra("value", "New message");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        // The notification is posted under id 0. Title becomes its title, Msg its text, value its
        // ticker and app_icon its icon, and tapping it opens MainActivity.
        Notification notification = notification(0);
        assertEquals("Rainbow", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come play", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("New message", notification.tickerText);
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), notification.icon);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Three REGISTRATION intents in turn: a new id, an unregistration, then an error.
        for (String[] extra : new String[][] {{"registration_id", "APA91x"}, {"unregistered", "true"}, {"error", "SERVICE_NOT_AVAILABLE"}}) {
            Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra[0], extra[1]);
            Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UNITY_GCM_TEST");
        // Entries 4 to 6 are the three registration callbacks, since the first four lines under
        // this tag were logged earlier in this test.
        assertEquals("onRegistered : APA91x", logs.get(4).msg);
        assertEquals("onUnregistered : APA91x", logs.get(5).msg);
        assertEquals("onError : SERVICE_NOT_AVAILABLE", logs.get(6).msg);
        // Once unregistered, the stored registration id is empty again.
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void alarmPostsItsNotificationWhenItFires() throws Exception {
        MainActivity game = start();
        long before = System.currentTimeMillis();
        // The first argument is seconds as text, so 90.5 becomes 90500 ms from now. Text that
        // doesn't parse throws NumberFormatException and schedules nothing.
        game.pushAlram("90.5", "Energy", "Full again");
        try {
            game.pushAlram("abc", "T2", "Y");
        } catch (NumberFormatException expected) {
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the valid call left an alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The trigger time is bounded by the clock before and after the call, each plus 90500 ms.
        assertTrue(alarm.triggerAtTime >= before + 90500 && alarm.triggerAtTime <= System.currentTimeMillis() + 90500);
        // Fires the alarm by hand: BroadcastD gets the intent saved in the alarm's PendingIntent
        // and posts notification 1 with push_icon.
        new BroadcastD().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification notification = notification(1);
        assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("push_icon", "drawable", app.getPackageName()), notification.icon);
    }

    /**
     * True if any line under the tag contains the text anywhere, not only on an exact match.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Runs the main thread's work until the condition holds (or 10 s pass). */
    private static boolean until(BooleanSupplier condition) throws Exception {
        // The condition is checked first, then settle(20) runs between tries. The loop gives false
        // once 10000 ms of wall-clock time pass without a match.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; settle(20)) {
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * Reads a private field declared on the object's own class, not an inherited one, and throws
     * NoSuchFieldException when the name is wrong.
     */
    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
