/*
 * Holds the audio constants and tunable globals shared by recording and playback: 8000 Hz mono
 * 16-bit PCM in frames of 160 samples, the Speex quality and the echo and speak-mode switches.
 * Buffer sizes are computed once at class load from the platform minimums and rounded up to whole
 * frames.
 */
package net.cylalix.app.country.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;

import net.cylalix.app.country.log.Log;

public class Settings {
	
	public static final int SPEAK_MODE_TOUCH_HOLD = 0;
	public static final int SPEAK_MODE_TAP = 1;
	
	public static int speakMode;
	public static final boolean USE_SPEEX = true;
	public static final boolean DONT_USE_SPEEX = false;
	
	public static final boolean ECHO_ON = true;
	public static final boolean ECHO_OFF = false;
	
	public static int speexQuality = 8;
	
	public static boolean echoState = ECHO_OFF;
	
	public static final int ENCODING_PCM_NUM_BITS = 2;
	public static final int FRAME_SIZE_IN_SHORTS = 160;
	/**
	 * Evaluates to 320: 160 samples at two bytes each.
	 */
	public static final int FRAME_SIZE_IN_BYTES = FRAME_SIZE_IN_SHORTS * ENCODING_PCM_NUM_BITS;
	public static final int FRAME_SIZE = 160;
	public static final int SAMPLE_RATE = 8000;
	/**
	 * Never below SAMPLE_RATE; the max takes the larger of that and the platform minimum rounded
	 * up to whole frames.
	 */
	public static final int RECORD_BUFFER_SIZE = Math.max(SAMPLE_RATE, ceil(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
	/**
	 * Never below one frame; otherwise it is the track's platform minimum rounded up to whole
	 * frames.
	 */
	public static final int TRACK_BUFFER_SIZE = Math.max(Settings.FRAME_SIZE, ceil(AudioTrack.getMinBufferSize(SAMPLE_RATE,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT)));
	
	/**
	 * Rounds up to a multiple of FRAME_SIZE: for example, 650 gives ceil(4.0625) = 5, and 5 × 160
	 * = 800.
	 */
	private static int ceil(int size) {
		return (int) Math.ceil(size / ((double)Settings.FRAME_SIZE)) * Settings.FRAME_SIZE;
	}
	
	public static void log(Class<?> cls, Exception ex) {
		Log.e(cls.getCanonicalName(),ex.toString());
	}
}
