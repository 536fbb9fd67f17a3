/*
 * Checks that device uptime is elapsed realtime in whole seconds.
 */
package com.lanratec.gmsdkandroid;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GMTimeTest {

    @Test
    public void uptimeIsWholeSecondsSinceBoot() {
        // Advances the clock to exactly 12,999 ms since boot, whatever it read before, so the 999
        // ms are dropped and 12 is expected.
        ShadowSystemClock.advanceBy(Duration.ofMillis(12_999 - SystemClock.elapsedRealtime()));
        assertEquals(12, GMTime.getDeviceUptime());
    }
}
