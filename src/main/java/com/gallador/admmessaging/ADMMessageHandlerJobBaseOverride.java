/*
 * Receives ADM callbacks through the job-based handler, which ADMReceiverOverride registers when
 * IS_ADM_V2 is true. Registration, unregistration and error results go into the static state of
 * ADMMainActivityOverride. Each message goes to ADMHelper, which builds a notification unless the
 * activity is visible.
 */
package com.gallador.admmessaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;

public class ADMMessageHandlerJobBaseOverride extends ADMMessageHandlerJobBase {

    // required for Android 8.0 and above
    public static final String CHANNEL_ID = "notification_channel";
    public static final String CHANNEL_NAME = "Notification Channel";


    @Override
    protected void onRegistered(Context newContext, String newRegistrationId)
    {
        ADMMainActivityOverride.setAdmRegistrationId(newRegistrationId);

        Log.d("ADMMsgHandlerJBOverride", "onRegistered() called");
        Log.d("ADMMsgHandlerJBOverride", newRegistrationId);
    }


    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        // Cleared to null rather than the initial empty string, so getAdmRegistrationId returns
        // null after unregistration.
        ADMMainActivityOverride.setAdmRegistrationId(null);

        Log.d("ADMMsgHandlerJBOverride", "onUnregistered() called");
        Log.d("ADMMsgHandlerJBOverride", registrationId);
    }


    @Override
    protected void onRegistrationError(Context context, String errorId)
    {
        // Only sets the flag; the error id is logged but not stored.
        ADMMainActivityOverride.setAdmRegistrationErrorState(true);

        Log.d("ADMMsgHandlerJBOverride", "onRegistrationError() called");
        Log.d("ADMMsgHandlerJBOverride", errorId);
    }


    @Override
    protected void onMessage(Context context, Intent intent) {

        Log.d("ADMMsgHandlerJBOverride", "onMessage() called");
        ADMHelper.createADMNotificationFromContextAndIntent( context, intent );
        Log.d("ADMMsgHandlerJBOverride", "onMessage() finished");
    }

}
