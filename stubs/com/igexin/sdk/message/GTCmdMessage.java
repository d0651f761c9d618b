/*
 * Stands in for the Getui push SDK (com.igexin.sdk, not served by any registry). No push server is
 * contacted: the client id is the system property "stub.getui.cid" (none when unset), and pushes
 * reach the app's GTIntentService as intents sent with PushManager.deliver.
 */
package com.igexin.sdk.message;

/** The result of a command; the action says which (10009 set tag, 10006 feedback). */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
