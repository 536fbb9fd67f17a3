// Stand-in for the device side of Amazon Device Messaging, a service of Amazon's devices that no
// registry here serves. It holds this app's registration id and answers registration requests with
// the broadcasts a device sends to the app's package.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class ADM {

    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Always true in this stub, whereas Amazon's ADM reports whether the device supports ADM.
     */
    public boolean isSupported() {
        return true;
    }

    /** The id the device holds for this app, or null. */
    public String getRegistrationId() {
        return device().getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        // A new random id is made locally on every call, where Amazon's ADM obtains it from the
        // ADM service.
        String id = UUID.randomUUID().toString();
        device().edit().putString(EXTRA_REGISTRATION_ID, id).commit();
        deliver(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    public void startUnregister() {
        String id = getRegistrationId();
        device().edit().remove(EXTRA_REGISTRATION_ID).commit();
        deliver(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
    }

    private SharedPreferences device() {
        return context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    /** Registration is asynchronous: the answer reaches the app later, as a broadcast. */
    private void deliver(Intent intent) {
        intent.setPackage(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
    }
}
