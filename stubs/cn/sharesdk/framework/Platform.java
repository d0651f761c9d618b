/*
 * Stands in for ShareSDK (cn.sharesdk; not served by any registry). A share or an authorisation is
 * done when the system property "stub.sharesdk.user" (the signed-in share account) is set, and
 * cancelled when it is not; the listener hears it on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** A share platform (QQ, QZone, Sina Weibo). */
public abstract class Platform {

    /** The system property naming the signed-in share account. */
    public static final String USER_PROPERTY = "stub.sharesdk.user";
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    /** What to share. */
    public static class ShareParams {
        final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }
    }

    private PlatformActionListener listener;
    private boolean authorized;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether this platform has been authorised. */
    public boolean isValid() {
        return authorized;
    }

    public void authorize() {
        answer(ACTION_AUTHORIZING, new HashMap<String, Object>());
    }

    /** onComplete gets the shared params plus "user" when done. */
    public void share(ShareParams params) {
        answer(ACTION_SHARE, new HashMap<String, Object>(params.params));
    }

    private void answer(final int action, final HashMap<String, Object> res) {
        final String user = System.getProperty(USER_PROPERTY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean done = user != null && user.length() > 0;
                if (done) {
                    authorized = true;
                    res.put("user", user);
                }
                if (listener == null) {
                    return;
                }
                if (done) {
                    listener.onComplete(Platform.this, action, res);
                } else {
                    listener.onCancel(Platform.this, action);
                }
            }
        });
    }
}
