/*
 * Stands in for the WeChat open SDK (libammsdk: com.tencent.mm.sdk; not served by any registry).
 * WeChat counts as installed. A sign-in (SendAuth.Req) answers with the WeChat identity named by
 * the system property "stub.wechat.openid" (access token "token-<openid>"), or with a cancel when it
 * is not set; a share (SendMessageToWX.Req) is done when the property is set, else cancelled.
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
