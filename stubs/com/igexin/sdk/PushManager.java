/*
 * Stands in for the Getui push SDK (com.igexin.sdk, not served by any registry). No push server is
 * contacted: the client id is the system property "stub.getui.cid" (none when unset), and pushes
 * reach the app's GTIntentService as intents sent with PushManager.deliver.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/** The push SDK's entry point. */
public class PushManager {

    /** The system property holding this device's client id. */
    public static final String CLIENT_ID_PROPERTY = "stub.getui.cid";
    static final String APP_ID = "stub-getui-app";

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentService;
    private boolean initialized;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's push service. */
    public void initialize(Context context, Class<?> pushService) {
        initialized = true;
        context.startService(new Intent(context, pushService));
    }

    /** Registers the app's receiver of events; it is told the client id at once when there is one. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        String cid = getClientid(context);
        if (cid != null) {
            deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, cid)
                    .putExtra(GTIntentService.EXTRA_ONLINE, true));
        }
    }

    /** The client id, or null when there is none. */
    public String getClientid(Context context) {
        String cid = System.getProperty(CLIENT_ID_PROPERTY);
        return cid == null || cid.length() == 0 ? null : cid;
    }

    /** Sends an event intent (GTIntentService.EXTRA_*) to the registered receiver; false when there is none. */
    public boolean deliver(Context context, Intent event) {
        if (intentService == null) {
            return false;
        }
        context.startService(event.setClass(context, intentService));
        return true;
    }

    /** Acknowledges a pass-through message; accepted once initialize has run and there is a client id. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return initialized && getClientid(context) != null;
    }
}
