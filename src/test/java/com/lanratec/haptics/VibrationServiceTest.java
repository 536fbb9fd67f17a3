/*
 * Tests VibrationService on Robolectric's system vibrator, extended by a shadow that counts
 * vibrate calls and keeps the last effect. From SDK 26, each call must become one one-shot effect
 * whose amplitude follows the impact type, and stop() cancels the vibrator. Below 26, short bursts
 * must repeat asynchronously until the duration is used or stop() is called, observed by counting
 * across sleeps.
 */
package com.lanratec.haptics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemVibrator;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemVibrator;
import org.robolectric.util.ReflectionHelpers;

/** The device's vibrator, as the game's calls drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VibrationServiceTest.CountingVibrator.class)
public class VibrationServiceTest {

    /** Robolectric's vibrator that also counts the vibrations it is asked for and keeps the last. */
    @Implements(value = SystemVibrator.class, isInAndroidSdk = false)
    public static class CountingVibrator extends ShadowSystemVibrator {
        /**
         * Static so the test reads them without the shadow instance; volatile because the pre-26
         * bursts arrive from another thread.
         */
        static volatile int vibrations;
        static volatile VibrationEffect last;

        /**
         * Only the SDK 31 signature is intercepted; the Object casts select the parent shadow's
         * Object-typed vibrate.
         */
        @Implementation(minSdk = 31)
        protected void vibrate(int uid, String opPkg, VibrationEffect effect, String reason, VibrationAttributes attributes) {
            vibrations++;
            last = effect;
            super.vibrate(uid, opPkg, (Object) effect, reason, (Object) attributes);
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

    @Test
    public void oneShotCarriesTheTypesAmplitudeAndStopCancels() {
        VibrationService haptics = new VibrationService(activity);

        haptics.vibrateAsImpactMedium(80);
        // Medium impact keeps the duration and uses amplitude 150; plain vibrate uses the default
        // amplitude.
        assertEquals(VibrationEffect.createOneShot(80, 150), CountingVibrator.last);
        haptics.vibrate(40);
        assertEquals(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE),
                CountingVibrator.last);

        haptics.stop();
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void belowApi26BurstsOfTheTypesLengthEvery15msUntilTheDurationIsUsedOrStopped() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            CountingVibrator.vibrations = 0;
            new VibrationService(activity).vibrateAsImpactLight(100);
            // Light bursts last 9 ms each, one every 15 ms. Starts at 0, 15, ..., 90 ms fit in 100
            // ms, giving 7. The extra 100 ms sleep shows no eighth follows.
            for (int i = 0; i < 200 && CountingVibrator.vibrations < 7; i++) {
                Thread.sleep(10);
            }
            Thread.sleep(100);
            assertEquals(7, CountingVibrator.vibrations);
            assertEquals(VibrationEffect.createOneShot(9, VibrationEffect.DEFAULT_AMPLITUDE),
                    CountingVibrator.last);

            // A 10 s vibration stopped after 50 ms; after a short grace the count must stay fixed,
            // so stop() ends the bursts.
            VibrationService haptics = new VibrationService(activity);
            haptics.vibrateAsImpactLight(10000);
            Thread.sleep(50);
            haptics.stop();
            Thread.sleep(20);
            int afterStop = CountingVibrator.vibrations;
            Thread.sleep(100);
            assertEquals(afterStop, CountingVibrator.vibrations);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
