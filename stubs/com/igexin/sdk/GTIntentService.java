/*
 * Stands in for the Getui push SDK (com.igexin.sdk, not served by any registry). No push server is
 * contacted: the client id is the system property "stub.getui.cid" (none when unset), and pushes
 * reach the app's GTIntentService as intents sent with PushManager.deliver.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Receives the SDK's events; each intent (see PushManager.deliver) carries one of the EXTRA_* keys
 * and is handed to the matching callback on the service's worker thread.
 */
public abstract class GTIntentService extends IntentService {

    public static final String EXTRA_PID = "gt.pid";
    public static final String EXTRA_CLIENT_ID = "gt.clientid";
    public static final String EXTRA_ONLINE = "gt.online";
    /** A pass-through message: payload bytes, with EXTRA_TASK_ID and EXTRA_MESSAGE_ID. */
    public static final String EXTRA_PAYLOAD = "gt.payload";
    public static final String EXTRA_TASK_ID = "gt.taskid";
    public static final String EXTRA_MESSAGE_ID = "gt.messageid";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String cid = PushManager.getInstance().getClientid(this);
        if (intent.hasExtra(EXTRA_PID)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
        }
        if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        if (intent.hasExtra(EXTRA_ONLINE)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
        }
        if (intent.hasExtra(EXTRA_PAYLOAD)) {
            onReceiveMessageData(this, new GTTransmitMessage(PushManager.APP_ID,
                    intent.getStringExtra(EXTRA_TASK_ID), intent.getStringExtra(EXTRA_MESSAGE_ID),
                    intent.getByteArrayExtra(EXTRA_PAYLOAD), getPackageName(), cid));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
