/*
 * Tests the game's ADM activity against the device-side ADM class. Every device answer is
 * delivered as a broadcast to the app's package, and the main looper is idled so the manifest's
 * receiver has run. Registration, unregistration and errors are checked through the activity's
 * static id and error flag, which each test first resets. A message must give a notification under
 * ADMHelper.JOB_ID only while the game is paused; below SDK 26 it appears only after the started
 * legacy service runs.
 */
package com.gallador.admmessaging;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The game's ADM calls and the device's broadcasts, through the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ADMMessagingTest {

    private static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ADMMainActivityOverride> game;

    @Before
    public void startGame() {
        // The statics outlive a test; each test starts from the state of a fresh launch.
        ADMMainActivityOverride.setAdmRegistrationId("");
        ADMMainActivityOverride.setAdmRegistrationErrorState(false);
        game = Robolectric.buildActivity(ADMMainActivityOverride.class).setup();
    }

    /**
     * The intent is limited to this package so only the app's receiver gets it, and the looper is
     * idled so the receiver has run before the caller asserts.
     */
    private void deviceSends(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * All three extras are strings, and the notification's tap intent must carry them back
     * unchanged.
     */
    private static Intent message() {
        return new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("title", "Gift").putExtra("message", "50 gems").putExtra("timeStamp", "1700000000");
    }

    /**
     * Null when nothing was posted under ADMHelper.JOB_ID.
     */
    private Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(ADMHelper.JOB_ID);
    }

    @Test
    public void registerDeliversIdThenCachesTheHeldOne() {
        ADMMainActivityOverride activity = game.get();
        assertTrue(activity.isSupported());
        assertFalse(activity.isRegistered());

        // register() reports success at once, but the id comes from the broadcast the device posts
        // to the main looper, so it stays empty until the idle.
        assertTrue(activity.register());
        assertEquals("", ADMMainActivityOverride.getAdmRegistrationId());
        shadowOf(getMainLooper()).idle();
        String id = ADMMainActivityOverride.getAdmRegistrationId();
        assertNotNull(id);
        assertNotEquals("", id);
        assertTrue(activity.isRegistered());

        // With only the activity's static cleared, a second register() fills it at once with the
        // id the device still holds. After idling it is still that id, so no fresh registration
        // replaced it.
        ADMMainActivityOverride.setAdmRegistrationId("");
        assertTrue(activity.register());
        assertEquals(id, ADMMainActivityOverride.getAdmRegistrationId());
        shadowOf(getMainLooper()).idle();
        assertEquals(id, ADMMainActivityOverride.getAdmRegistrationId());
    }

    @Test
    public void unregisterClearsTheIdToNull() {
        ADMMainActivityOverride activity = game.get();
        activity.register();
        shadowOf(getMainLooper()).idle();

        // Unregistering leaves null, unlike the empty launch value.
        activity.unregister();
        shadowOf(getMainLooper()).idle();
        assertNull(ADMMainActivityOverride.getAdmRegistrationId());
        assertFalse(activity.isRegistered());
    }

    @Test
    public void registrationErrorSetsTheErrorState() {
        deviceSends(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertTrue(ADMMainActivityOverride.getAdmRegistrationErrorState());
        assertEquals("", ADMMainActivityOverride.getAdmRegistrationId());
    }

    @Test
    public void messageBecomesNotificationWhileGameIsPaused() {
        // Pausing puts the game in the background, the only state in which a message is posted as
        // a notification.
        game.pause();
        deviceSends(message());

        Notification notification = posted();
        assertEquals(ADMHelper.CHANNEL_ID, notification.getChannelId());
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50 gems", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotEquals(0, notification.getSmallIcon().getResId());
        // The saved intent of the PendingIntent must reopen the game's activity with the message's
        // three extras.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ADMMainActivityOverride.class.getName(), opens.getComponent().getClassName());
        assertEquals("Gift", opens.getStringExtra("title"));
        assertEquals("50 gems", opens.getStringExtra("message"));
        assertEquals("1700000000", opens.getStringExtra("timeStamp"));
        // Android 12 and later refuse a PendingIntent that states no mutability.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void noNotificationWhileGameIsInFront() {
        deviceSends(message());
        assertNull(posted());
    }

    @Test
    public void legacyServiceHandlesMessagesBelowApi26() {
        // SDK_INT is set to 25 (N_MR1) to take the pre-26 path. The field is static, so finally
        // puts the old value back to keep it from leaking into later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            game.pause();
            deviceSends(message());
            // Below 26 the receiver posts nothing itself and starts a service instead.
            assertNull(posted());

            // The system starts the service the receiver asked for.
            Intent started = shadowOf(app).getNextStartedService();
            // The service gets one start command, and IntentService does its work on its own
            // looper, read by the field name mServiceLooper. That looper must be idled before the
            // notification exists.
            LegacyADMMessageHandlerBase service = Robolectric.buildService(LegacyADMMessageHandlerBase.class, started)
                    .create().startCommand(0, 1).get();
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

            Notification notification = posted();
            assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("50 gems", notification.extras.getString(Notification.EXTRA_TEXT));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
