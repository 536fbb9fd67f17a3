package com.gallador.admmessaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

/**
 * Builds the status-bar notification for an incoming ADM message and detects at run time whether
 * the ADM library and its job-based handler are present.
 */
public class ADMHelper {

    public static final int JOB_ID = 31415926;
    public static final String MSG_KEY = "message";
    public static final String TIME_KEY = "timeStamp";
    public static final String TITLE_KEY = "title";

    public static final String ICON_NAME = "ic_adm_notification_image";

    // required for Android 8.0 and above
    // General notification channel aka "game_normal_channel"
    public static final String CHANNEL_ID = "game_normal_channel";
    public static final String CHANNEL_NAME = "game normal channel";

    // check for ADM availability once
    public static final boolean IS_ADM_AVAILABLE = isClassAvailable(ADMHelper.ADM_CLASSNAME);
    /**
     * Evaluated once at class load. It short-circuits, so the handler class is only probed when
     * ADM itself is present.
     */
    public static final boolean IS_ADM_V2 = ADMHelper.IS_ADM_AVAILABLE && isClassAvailable(ADMHelper.ADMV2_HANDLER);

    public static final String ADM_CLASSNAME = "com.amazon.device.messaging.ADM";
    public static final String ADMV2_HANDLER = "com.amazon.device.messaging.ADMMessageHandlerJobBase";

    public final static String INTENT_MESSAGE_ACTION = "com.gallador.admmessaging.ON_MESSAGE";


    /**
     * Class.forName also initialises the class when it is found.
     */
    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true; // class exists
        } catch( ClassNotFoundException e) {
            return false; // class does not exist
        }
    }


    // resource id derivation to avoid hard-coded resource id values
    protected static int findResourceIdInContextByName( Context context, String iconName) {
        // Returns 0 when nothing is found, as getIdentifier does for a missing name.
        if( iconName == null){
            Log.d("ADMHelper", "null icon name");
            return 0;
        }

        try {
            Resources res = context.getResources();
            if( res != null) {
                // resource class is mipmap or drawable
                int drawableId = res.getIdentifier( iconName, "mipmap", context.getPackageName());
                if( drawableId == 0) {
                    drawableId = res.getIdentifier(iconName, "drawable", context.getPackageName() );
                    Log.d("ADMHelper", "drawable icon found for " + iconName);
                } else {
                    Log.d("ADMHelper", "mipmap icon found for " + iconName);
                }
                return drawableId;
            }
        } catch(Resources.NotFoundException ex) {
            Log.d("ADMHelper", "(exception!) no icon found for " + iconName);
            return 0;
        }
        // resources null case
        Log.d("ADMHelper", "no icon found for " + iconName);
        return 0;
    }


    private static void createNotificationChannel( Context context ) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }


    /**
     * Precondition: the intent carries extras. Title, message and timeStamp may each be absent,
     * and then they are null.
     */
    public static void createADMNotificationFromContextAndIntent(Context context, Intent incomingIntent)
    {
        Bundle bundle = incomingIntent.getExtras();
        Log.d("ADMHelper", "intent extras keys: " + bundle.keySet());

        String title = bundle.getString(TITLE_KEY);
        String msg = bundle.getString(MSG_KEY);
        String time = bundle.getString(TIME_KEY);
        Log.d("ADMHelper", "title = " + title);
        Log.d("ADMHelper", "msg = " + msg);
        Log.d("ADMHelper", "time = " + time);

        // Note: display notification only in cases of no UI
        if (ADMMainActivityOverride.isActivityVisible()) {
            Log.d("ADMHelper", "Main Activity visible supressing notification display");
            return;
        }

        // clear and reset task should not be needed if we don't launch the main activity
        Intent intent = new Intent(context, ADMMainActivityOverride.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(MSG_KEY, msg);
        intent.putExtra(TIME_KEY, time);
        // Appending the timestamp gives each Intent a distinct action, so PendingIntents for
        // different messages are not treated as the same one.
        intent.setAction(INTENT_MESSAGE_ACTION + time);

        // Immutable, as Android 12 and later require a stated mutability. The request code is 0 for
        // every message, so distinctness rests on the action set above; messages sharing an action
        // (no timestamp) update the extras of the PendingIntent they share.
        int pendingFlags = 20 | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingFlags);

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is registered before each notification; recreating an existing channel
            // changes nothing.
            createNotificationChannel( context );

            notification = new Notification.Builder(context, CHANNEL_ID)
                    .setContentTitle( title )
                    .setContentText( msg )
                    .setSmallIcon( findResourceIdInContextByName( context, ICON_NAME) )
                    .setContentIntent( pendingIntent )
                    .setAutoCancel(true)
                    .build();
        }
        else {
            notification = new Notification.Builder( context )
                    .setContentTitle( title )
                    .setContentText( msg )
                    .setSmallIcon( findResourceIdInContextByName( context, ICON_NAME) )
                    .setContentIntent( pendingIntent )
                    .setAutoCancel(true)
                    .build();
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id means each new message replaces the previous notification instead of
        // stacking.
        notificationManager.notify(JOB_ID, notification);
    }
}
