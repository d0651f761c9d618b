package net.cylalix.app.country.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Recording thread: reads 8 kHz mono 16-bit PCM from the microphone in frames of
 * Settings.FRAME_SIZE samples and hands each frame to SpeechManager.putRecordData, whose writer
 * encodes it with Speex. It waits while paused and ends on shutdown().
 */
public class AudioRecordThread extends Thread {
	private AudioRecord recorder;
	private volatile boolean running = true;
	private volatile boolean recording = false;
	private short[] pcmFrame = new short[Settings.FRAME_SIZE];
	private SpeechManager speechManager;

	public AudioRecordThread(SpeechManager speechManager) {
		this.speechManager = speechManager;
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (isRunning()) {
			init();
			while (isRecording()) {
				int read = recorder.read(pcmFrame, 0, Settings.FRAME_SIZE);
				if (read > 0) {
					speechManager.putRecordData(System.nanoTime(), pcmFrame, read);
				} else if (read < 0) {
					// AudioRecord error: stop instead of spinning
					shutdown();
				}
			}
			release();
			// Waits only while still running. After shutdown() the outer loop ends instead.
			synchronized (this) {
				try {
					if (isRunning() && !isRecording())
						this.wait();
				} catch (InterruptedException e) {
					Settings.log(getClass(), e);
				}
			}
		}
	}

	private void init() {
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				Settings.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Settings.RECORD_BUFFER_SIZE);
		if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
			recorder.startRecording();
		}
	}

	private void release() {
		if (recorder != null) {
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.stop();
			}
			recorder.release();
			recorder = null;
		}
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	public synchronized void pauseAudio() {
		this.recording = false;
	}

	public synchronized void resumeAudio() {
		this.recording = true;
		this.notify();
	}

	/** Pauses (true) or resumes (false) the recording. */
	public void setPauseAudio(boolean isPause) {
		if (isPause) {
			pauseAudio();
		} else {
			resumeAudio();
		}
	}

	public synchronized void shutdown() {
		pauseAudio();
		this.running = false;
		this.notify();
	}
}
