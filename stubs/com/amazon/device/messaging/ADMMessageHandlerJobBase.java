// Stand-in for Amazon Device Messaging's job-based handler base (Amazon's device service, served by
// no registry here): it sorts each ADM intent into the app's callbacks.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerJobBase {

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistrationError(Context context, String error);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    void handle(Context context, Intent intent) {
        if (!ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (intent.hasExtra(ADM.EXTRA_ERROR)) {
            onRegistrationError(context, intent.getStringExtra(ADM.EXTRA_ERROR));
        } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
            onUnregistered(context, intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
        } else {
            onRegistered(context, intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
        }
    }
}
