/*
 * Reads ad-tracking settings from the device's secure settings through the activity's content
 * resolver. Both checks query "limit_ad_tracking", and the ID comes from "advertising_id".
 */
package com.gallador.advertisingid;

import android.app.Activity;
import android.provider.Settings;

public class AmazonAdvertisingIdProvider {

	private Activity activity;

	public AmazonAdvertisingIdProvider(Activity activity) {
		this.activity = activity;
	}

	public boolean IsSupported() {
		boolean isSupported = false;
		try {
			// Only the setting's presence matters here: if it is missing, the exception leaves
			// false.
			Settings.Secure.getInt(this.activity.getContentResolver(), "limit_ad_tracking");
			isSupported = true;
		} catch (Settings.SettingNotFoundException e) {
		}
		return isSupported;
	}

	public boolean IsAdTrackingEnabled() {
		boolean isEnabled = false;
		try {
			int adTrackingState = Settings.Secure.getInt(this.activity.getContentResolver(), "limit_ad_tracking");
			// Tracking counts as enabled only when the limit flag is 0. Any other value, or a
			// missing setting, gives false.
			isEnabled = adTrackingState == 0;
		} catch (Settings.SettingNotFoundException e) {
		}
		return isEnabled;
	}

	public String GetAdvertisingId() {
        // Returns null when the setting is absent.
        return Settings.Secure.getString(this.activity.getContentResolver(), "advertising_id");
    }
}
