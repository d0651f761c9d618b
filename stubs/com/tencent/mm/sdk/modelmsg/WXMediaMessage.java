/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A request is answered the way WeChat answers: it starts the app's
 * <package>.wxapi.WXEntryActivity, whose IWXAPI.handleIntent hands the response to onResp. A sign-in
 * (SendAuth.Req) succeeds with code = the WeChat openid named by the system property
 * "stub.wechat.openid", and is cancelled (ERR_USER_CANCEL) when it is not set; a share
 * (SendMessageToWX.Req) is done or cancelled the same way.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A message to share: title, description, thumbnail and the shared object. */
public final class WXMediaMessage {

    /** What a message carries (a web page, ...). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Stores the bitmap as JPEG bytes in thumbData. */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
