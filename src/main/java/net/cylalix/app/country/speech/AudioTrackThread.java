/*
 * Plays decoded PCM frames on a background thread at urgent-audio priority. Producers queue
 * SpeechData through putTrackData; run opens a streaming mono 16-bit AudioTrack, waits until at
 * least two frames are queued, writes the queue into the track and counts each written frame in
 * progress. After one drain it releases the track and calls shutdown, so each thread plays a
 * single batch, telling the listener playing before the first write and stop afterwards. The
 * running and playing flags are read under the thread's own monitor, which also carries the
 * wait/notify used by resumeAudio and shutdown.
 */
package net.cylalix.app.country.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioTrackThread extends Thread {
	private AudioTrack player;
	private volatile boolean running = true;
	private volatile boolean playing = true;
	private short[] pcmFrame = new short[Settings.FRAME_SIZE_IN_SHORTS];
	private final Object mutex = new Object();
	private List<SpeechData> decodeList = Collections
			.synchronizedList(new LinkedList<SpeechData>());// 解码队列

	private AutoPlayListener listener;

	private AtomicInteger progress = new AtomicInteger(0);

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (isRunning()) {
			init();

			// Two queued frames give the track a small lead over the feeder; checking isRunning
			// lets shutdown end this wait.
			while (decodeList.size() < 2 && isRunning()) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// If shut down while waiting, the track made by init is released here, because the
			// play loop will not run.
			if (!isRunning()) {
				player.release();
				break;
			}
			if (listener != null) {
				listener.playing();
			}
			while (isPlaying()) {

				// The drain stops at the first empty check, so frames that arrive after a gap in
				// feeding are not played.
				while (decodeList.size() > 0) {
					SpeechData sData = null;
					// The empty check is repeated under the list's lock because size() and
					// remove(0) are separate calls.
					synchronized (decodeList) {
						if (decodeList.isEmpty()) break;
						sData = decodeList.remove(0);
					}
					short[] speechData = sData.getSpeechData();
					player.write(speechData, 0, sData.getSize());
					progress.incrementAndGet();
				}

				// shutdown clears both playing and running, so this loop body runs once and the
				// outer loop ends after the listener's stop.
				player.stop();
				player.release();
				shutdown();
			}

			if (listener != null) {
				listener.stop();
			}
			// The thread waits only while still running; shutdown clears running before it
			// notifies, so a finished batch does not block here.
			synchronized (this) {
				try {
					if (isRunning())
						this.wait();
				} catch (InterruptedException e) {
					Settings.log(getClass(), e);
				}
			}
		}
	}

	public void putTrackData(SpeechData sData) {
		synchronized (mutex) {
			decodeList.add(sData);
		}
	}

	private void init() {
		this.player = new AudioTrack(AudioManager.STREAM_MUSIC,
				Settings.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Settings.TRACK_BUFFER_SIZE,
				AudioTrack.MODE_STREAM);
		this.player.play();

	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized void pauseAudio() {
		this.playing = false;
	}

	public synchronized void resumeAudio() {
		this.playing = true;
		this.notify();
	}

	public synchronized void shutdown() {
		pauseAudio();
		this.running = false;

		if (decodeList.size() > 0) {
			decodeList.clear();
		}
		this.notify();
	}

	public void setPlayListener(AutoPlayListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress.intValue();
	}

}
