/*
 * Reports the time since device boot, counting deep sleep, in whole seconds.
 */
package com.lanratec.gmsdkandroid;

import android.os.SystemClock;

public class GMTime {
    public static long getDeviceUptime() {
        // The cast truncates the fraction, so 2999 ms becomes 2.
        return (long) (SystemClock.elapsedRealtime() / 1000d);
    }
}
