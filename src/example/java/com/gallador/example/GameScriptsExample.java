/*
 * Runs one scripted session of the game's Android side under Robolectric and prints each result.
 * The launcher screen Migrate gets its storage grant and is waited on until it finishes. Then the
 * game's ADM activity registers, goes to the background and receives a message that becomes a
 * notification, followed by haptics, the advertising id read from secure settings, and device
 * uptime. All steps share one Application and the main looper, so several results only appear
 * after the looper is idled.
 */
package com.gallador.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.gallador.admmessaging.ADMHelper;
import com.gallador.admmessaging.ADMMainActivityOverride;
import com.gallador.advertisingid.AmazonAdvertisingIdProvider;
import com.lanratec.gmsdkandroid.GMTime;
import com.lanratec.haptics.VibrationService;
import com.norvinor.Migrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: Robolectric plays Android, the user and the device, and this plays the
 * game's scripts, printing what each call gives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsExample {

    /**
     * The application Robolectric builds for this run; the package manager, shadows, broadcasts
     * and settings below all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Android launches the launcher screen; the user grants storage access.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and visible, so the screen has already made its
        // storage request before the grant below.
        Migrate migrate = Robolectric.buildActivity(Migrate.class, launch).setup().get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Granting in the shadow makes later permission checks pass; the result intent below only
        // tells the screen the answer.
        shadowOf(app).grantPermissions(storage);
        // One result per name, in the same order; 0 is PackageManager.PERMISSION_GRANTED.
        Intent granted = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0});
        // Robolectric delivers this along Android's path for a permission answer, so the screen's
        // onRequestPermissionsResult receives request code 11 with the names and results above.
        shadowOf(migrate).internalCallDispatchActivityResult("@android:requestPermissions:", 11, Activity.RESULT_OK, granted);
        // Waits at most 500 rounds of 10 ms, about 5 seconds, for the screen to finish. Sleeping
        // lets its worker thread run, and idling the main looper runs what that thread posts back.
        for (int i = 0; i < 500 && !migrate.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("Migrate hands over to: " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityController<ADMMainActivityOverride> game = Robolectric.buildActivity(ADMMainActivityOverride.class).setup();
        ADMMainActivityOverride activity = game.get();
        System.out.println("ADM isSupported: " + activity.isSupported());
        System.out.println("ADM register: " + activity.register());
        // register() returns at once, and the id arrives later in a broadcast posted to the main
        // looper. Until this idle the static id is still empty.
        shadowOf(getMainLooper()).idle();
        System.out.println("ADM registration id: " + ADMMainActivityOverride.getAdmRegistrationId()
                + ", isRegistered: " + activity.isRegistered());

        // The game goes to the background and the device delivers a message.
        game.pause();
        // A message is an intent with the RECEIVE action aimed at the app's package, so the
        // manifest's receiver gets it. Its title and message become the notification's title and
        // text.
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Daily gift").putExtra("message", "Your gems are waiting").putExtra("timeStamp", "1765843200"));
        shadowOf(getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up under ADMHelper.JOB_ID. This is null if the game is still in front, which is
        // why it was paused first.
        Notification notification = shadowOf(notifications).getNotification(ADMHelper.JOB_ID);
        System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT));

        VibrationService haptics = new VibrationService(activity);
        haptics.vibrateAsImpactHard(200);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow keeps the last vibration request; stop() then cancels the vibrator.
        System.out.println("Vibrating: " + shadowOf(vibrator).isVibrating() + " for " + shadowOf(vibrator).getMilliseconds() + " ms");
        haptics.stop();

        // An Amazon device keeps these in its secure settings.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 0);
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "df07c7dc-cea7-4a89-b328-810ff5acb15d");
        // With limit_ad_tracking at 0 the provider reports itself supported with tracking enabled,
        // and returns the id stored above.
        AmazonAdvertisingIdProvider advertising = new AmazonAdvertisingIdProvider(activity);
        System.out.println("Advertising id: " + advertising.GetAdvertisingId() + ", supported: " + advertising.IsSupported()
                + ", IsAdTrackingEnabled: " + advertising.IsAdTrackingEnabled());

        // Whole seconds since boot on Robolectric's clock, rounded down.
        System.out.println("Device uptime: " + GMTime.getDeviceUptime() + " s");
    }
}
