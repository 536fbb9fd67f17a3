/*
 * Builds the ADM receiver with the legacy handler, then adds the job handler under JOB_ID when the
 * job-based ADM class exists.
 */
package com.gallador.admmessaging;

import android.util.Log;

import com.amazon.device.messaging.ADMMessageReceiver;

public class ADMReceiverOverride extends ADMMessageReceiver {


    public ADMReceiverOverride() {
        super( LegacyADMMessageHandlerBase.class );
        Log.d("ADMReceiverOverride", "after super() call");

        if(ADMHelper.IS_ADM_V2){
            this.registerJobServiceClass( ADMMessageHandlerJobBaseOverride.class, ADMHelper.JOB_ID);
        }
    }
}
