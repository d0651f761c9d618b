/*
 * Stands in for the Getui push SDK (com.igexin.sdk, not served by any registry). No push server is
 * contacted: the client id is the system property "stub.getui.cid" (none when unset), and pushes
 * reach the app's GTIntentService as intents sent with PushManager.deliver.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

/**
 * The SDK's push service, which the app runs as its own subclass. Started by PushManager.initialize;
 * it tells the registered GTIntentService its process id.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.getInstance().deliver(this, new Intent().putExtra(GTIntentService.EXTRA_PID, Process.myPid()));
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
