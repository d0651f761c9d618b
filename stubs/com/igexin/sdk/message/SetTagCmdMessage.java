/*
 * Stands in for the Getui push SDK (com.igexin.sdk, not served by any registry). No push server is
 * contacted: the client id is the system property "stub.getui.cid" (none when unset), and pushes
 * reach the app's GTIntentService as intents sent with PushManager.deliver.
 */
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code) {
        super(10009);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
