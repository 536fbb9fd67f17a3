/*
 * Tests that the advertising id provider reads the device's secure settings. When
 * limit_ad_tracking is present, the provider is supported and reports tracking enabled only at 0,
 * and it returns advertising_id as stored. When neither setting exists, it is unsupported,
 * tracking is off and the id is null.
 */
package com.gallador.advertisingid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonAdvertisingIdProviderTest {

    /**
     * A plain activity serves as the provider's context; the settings are written through its
     * content resolver.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AmazonAdvertisingIdProvider provider = new AmazonAdvertisingIdProvider(activity);

    @Test
    public void readsTheDevicesAdvertisingSettings() {
        ContentResolver resolver = activity.getContentResolver();
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        Settings.Secure.putString(resolver, "advertising_id", "df07c7dc-cea7-4a89-b328-810ff5acb15d");

        assertTrue(provider.IsSupported());
        assertFalse(provider.IsAdTrackingEnabled());
        assertEquals("df07c7dc-cea7-4a89-b328-810ff5acb15d", provider.GetAdvertisingId());

        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        assertTrue(provider.IsSupported());
        assertTrue(provider.IsAdTrackingEnabled());
    }

    @Test
    public void deviceWithoutTheSettings() {
        assertFalse(provider.IsSupported());
        assertFalse(provider.IsAdTrackingEnabled());
        assertNull(provider.GetAdvertisingId());
    }
}
