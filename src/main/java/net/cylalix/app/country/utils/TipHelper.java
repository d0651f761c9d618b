/*
 * Plays a notification sound from a raw resource and vibrates the device, either once for a fixed
 * time or by a pattern that plays once or repeats. The MediaPlayer releases itself when playback
 * completes.
 */
package net.cylalix.app.country.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import net.cylalix.app.country.R;

/**
 * Subject: 播放提示音      <br>
 * Description：   消息提示     <br>
 *
 */
public class TipHelper {

    /**
     * Vibrator pattern: alternating off and on times in ms, starting with off, so 30 ms wait, 200
     * ms buzz, 50 ms wait, 300 ms buzz.
     */
    public static long []pattern = {30,200,50,300};
    public static long milliseconds = 300l;

    /**
     * 播放消息提示音
     */
    public static synchronized void play(Context mContext) {
        MediaPlayer mMediaPlayer = MediaPlayer
                .create(mContext, R.raw.ms);

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Frees the player once the sound has finished, because the caller keeps no
                // reference to it.
                mp.release();
            }
        });
        mMediaPlayer.start();
    }

    /**
     * 振动
     */
    public static synchronized void vibrator(Context mContext) {
        Vibrator vib = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 振动
     * @param isRepeat 是否开启重复震动模式
     */
    public static void vibrator(Context mContext, boolean isRepeat) {
        Vibrator vib = (Vibrator) mContext
                .getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of 1 loops from the 200 ms buzz onward, skipping the first 30 ms wait. A
        // value of -1 plays the pattern once.
        vib.vibrate(pattern, isRepeat?1:-1);
    }
}
