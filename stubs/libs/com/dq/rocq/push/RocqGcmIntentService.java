/*
 * Stand-in for the Rocq SDK's RocqGcmIntentService (not served by Maven Central): there is no Rocq
 * server, so no push message is Rocq's own; every message is left to the app (handleRocqMessage
 * returns false).
 */
package com.dq.rocq.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RocqGcmIntentService extends IntentService {

    public RocqGcmIntentService() {
        super("RocqGcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        handleRocqMessage(intent, this);
    }

    /** Returns true only for a message Rocq consumed; this stand-in consumes none. */
    public boolean handleRocqMessage(Intent intent, Context context) {
        return false;
    }

    /** Returns true only for a message Rocq consumed; this stand-in consumes none. */
    public boolean handleRocqMessage(Bundle data, Context context) {
        return false;
    }
}
