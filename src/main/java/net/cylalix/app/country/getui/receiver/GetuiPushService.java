package net.cylalix.app.country.getui.receiver;

import com.igexin.sdk.PushService;

/**
 * The app's own 个推 push service, handed to PushManager.initialize (LoginActivity). It runs the
 * SDK's PushService as it is.
 */
public class GetuiPushService extends PushService {
}
