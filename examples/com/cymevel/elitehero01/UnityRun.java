package com.cymevel.elitehero01;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.UnpaidStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The app's start: plays Unity's part. Starts MainActivity as the launcher would, with the unpaid
 * store as the device's billing service, calls its public methods as the game's scripts do and
 * prints each message that reached the game. Run: mvn test -Dtest=UnityRun
 */
@RunWith(RobolectricTestRunner.class)
public class UnityRun {

    /** Makes the unpaid store stand-in the device's billing service (Robolectric's bind-service shadow). */
    public static UnpaidStore installStore() {
        UnpaidStore store = new UnpaidStore();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // GCM's endpoint can't be reached from here: its sends go to a closed local port instead
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        return store;
    }

    /** Lets background work finish and runs what it posted to the main thread. */
    public static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the GCM service intent the app queued (the registration), as the system would. */
    public static void runStartedGcmService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void run() throws Exception {
        installStore();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity game = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        runStartedGcmService();
        game = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle(300);

        game.getPushID();
        game.CountryCode();
        game.LanCode();
        game.BuyItem("gold_100");
        new File("/sdcard/Test").mkdirs();
        game.fileSave("saved by the game");
        game.updateWebView("https://example.com/event", false, true, 0, 40, 0, 0);
        game.makeTransparentWebViewBackground();
        game.pushAlram("60", "Energy", "Your energy is full again");
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        new BroadcastD().onReceive(game, shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        game.PushMsg_U("hello");
        settle(2500);
        game.quitApplication();
        settle(100);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("to the game: " + item.msg);
        }
    }
}
