// Stand-in for Amazon Device Messaging's service-based handler base (Amazon's device service,
// served by no registry here): an IntentService that sorts each ADM intent into the app's callbacks.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        new ADMMessageHandlerJobBase() {
            protected void onMessage(Context context, Intent message) { ADMMessageHandlerBase.this.onMessage(message); }

            protected void onRegistrationError(Context context, String error) { ADMMessageHandlerBase.this.onRegistrationError(error); }

            protected void onRegistered(Context context, String id) { ADMMessageHandlerBase.this.onRegistered(id); }

            protected void onUnregistered(Context context, String id) { ADMMessageHandlerBase.this.onUnregistered(id); }
        }.handle(this, intent);
    }
}
