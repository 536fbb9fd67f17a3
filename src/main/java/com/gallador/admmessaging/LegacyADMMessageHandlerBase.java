/*
 * Handles ADM callbacks for devices without the job-based handler, in the same way as
 * ADMMessageHandlerJobBaseOverride: results update the static state of ADMMainActivityOverride and
 * messages go to ADMHelper for notification.
 */
package com.gallador.admmessaging;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;

public class LegacyADMMessageHandlerBase  extends ADMMessageHandlerBase {


    public LegacyADMMessageHandlerBase()
    {
        this("LegacyADMMessageHandlerBase");
    }


    /**
     * Protected so subclasses can pass their own name to the base class; the public no-argument
     * constructor uses the class name.
     */
    protected LegacyADMMessageHandlerBase(String name)
    {
        super(name);
    }


    @Override
    protected void onRegistered(String newRegistrationId)
    {
        ADMMainActivityOverride.setAdmRegistrationId(newRegistrationId);

        Log.d("LegacyADMMsgHandlerBase", "onRegistered() called");
        Log.d("LegacyADMMsgHandlerBase", newRegistrationId);
    }


    @Override
    protected void onUnregistered(String registrationId)
    {
        // Null, not empty, marks the unregistered state.
        ADMMainActivityOverride.setAdmRegistrationId(null);

        Log.d("LegacyADMMsgHandlerBase", "onUnregistered() called");
        Log.d("LegacyADMMsgHandlerBase", registrationId);
    }


    @Override
    protected void onRegistrationError(String errorId)
    {
        ADMMainActivityOverride.setAdmRegistrationErrorState(true);

        Log.d("LegacyADMMsgHandlerBase", "onRegistrationError() called");
        Log.d("LegacyADMMsgHandlerBase", errorId);
    }


    @Override
    protected void onMessage(Intent intent)
    {
        Log.d("LegacyADMMsgHandlerBase", "onMessage() called");
        // The handler itself is passed as the Context, since these callbacks receive none.
        ADMHelper.createADMNotificationFromContextAndIntent( this, intent );
        Log.d("LegacyADMMsgHandlerBase", "onMessage() finished");
    }
}
