/*
 * Extends the Unity player activity with Amazon Device Messaging registration calls and keeps the
 * messaging state that the rest of the package shares in static fields. onResume and onPause
 * maintain a visibility flag, which ADMHelper reads so it can skip notifications while this
 * activity is in the foreground. The handler callbacks write the registration id and the error
 * flag through the static setters. The game reads them through the static getters, so register
 * only starts work whose outcome shows up later in those fields.
 */
package com.gallador.admmessaging;

import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.unity3d.player.UnityPlayerActivity;

public class ADMMainActivityOverride extends UnityPlayerActivity {

    private boolean initialised= false;

    /**
     * Volatile so that a read from another thread, such as a message handler, sees the latest
     * value.
     */
    private static volatile boolean isVisible;
    /**
     * Starts empty, becomes null after onUnregistered, and otherwise holds the last id seen.
     */
    private static String RegistrationID = "";
    private static boolean RegistrationError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ADMMainActivityOverride", "onCreate Start");
        super.onCreate(savedInstanceState);

        Log.d("ADMMainActivityOverride", "onCreate End");
    }


    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }


    public boolean isSupported() {
        final ADM adm = new ADM(this);
        return adm.isSupported();
    }


    public boolean isRegistered() {
        final ADM adm = new ADM(this);
        if (adm.isSupported()) {
            final String registrationId = adm.getRegistrationId();

            if (registrationId == null) {
                Log.d("ADMMainActivityOverride", "isRegistered() - registrationID = Not registered");
                return false;
            }

            RegistrationID = registrationId; // static value used by accessor
            Log.d("ADMMainActivityOverride", "isRegistered() - registrationID = " + registrationId);
            return true;
        }

        Log.d("ADMMainActivityOverride", "isRegistered() - not supported");
        return false;
    }


    /**
     * Returns true whenever ADM is supported, even when it only starts registration; the new id
     * then arrives through onRegistered of a handler.
     */
    public boolean register() {
        Log.d("ADMMainActivityOverride", "register() Start");
        final ADM adm = new ADM(this);
        if (adm.isSupported()) {
            final String registrationId = adm.getRegistrationId();

            if (registrationId == null) {
                adm.startRegister();
            } else {
                RegistrationID = registrationId; // static value used by accessor
                Log.d("ADMMainActivityOverride", registrationId);
            }
            return true;
        }

        Log.d("ADMMainActivityOverride", "register() ADM not supported");
        return false;
    }


    /**
     * Unregistration starts only when an id exists; onUnregistered later sets the stored id to
     * null.
     */
    public void unregister() {

        Log.d("ADMMainActivityOverride", "unregister() start");

        final ADM adm = new ADM(this);
        if (adm.isSupported()) {
            final String registrationId = adm.getRegistrationId();
            if (registrationId != null) {
                adm.startUnregister();
            }
        }

        Log.d("ADMMainActivityOverride", "unregister() end");
    }


    public static boolean isActivityVisible() {
        return isVisible;
    }



    public static void setAdmRegistrationId(String registrationID)
    {
        RegistrationID = registrationID;
    }

    public static void setAdmRegistrationErrorState(boolean error)
    {
        RegistrationError = error;
    }

    public static boolean getAdmRegistrationErrorState()
    {
        return RegistrationError;
    }

    public static String getAdmRegistrationId()
    {
        return RegistrationID;
    }
}
