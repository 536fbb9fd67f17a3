// Stand-in for Amazon Device Messaging's receiver base (Amazon's device service, served by no
// registry here): it hands each ADM broadcast to the app's handlers.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ADMMessageReceiver extends BroadcastReceiver {

    private final Class<?> legacyHandlerClass;
    private Class<? extends ADMMessageHandlerJobBase> jobHandlerClass;

    public ADMMessageReceiver(Class<?> legacyHandlerClass) {
        this.legacyHandlerClass = legacyHandlerClass;
    }

    /** The stand-in runs the job at once, so it keeps no job id. */
    public void registerJobServiceClass(Class<? extends ADMMessageHandlerJobBase> jobHandlerClass, int jobId) {
        this.jobHandlerClass = jobHandlerClass;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (jobHandlerClass != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                jobHandlerClass.getDeclaredConstructor().newInstance().handle(context, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else {
            context.startService(new Intent(intent).setClass(context, legacyHandlerClass));
        }
    }
}
