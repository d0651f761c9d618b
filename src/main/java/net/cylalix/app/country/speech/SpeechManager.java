/*
 * Coordinates recording and playback. startAudioRecord opens Speex, names a .pcm file by nanoTime
 * and starts an AudioRecordThread that feeds putRecordData. A writer thread encodes the queued
 * frames and appends them to the file until isRecordRunning is cleared; stopAudioRecord joins that
 * writer before shutting down the recorder. startAudioTrack reads a file in encoded-frame chunks
 * on the caller's thread, decodes each chunk and queues it on a new AudioTrackThread. Both paths
 * open and close Speex around their work and share the single LocalFileControl instance.
 */
package net.cylalix.app.country.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.cylalix.app.country.EyuApplication;
import net.cylalix.app.country.log.Log;
import net.cylalix.app.country.utils.LocalFileControl;
import net.cylalix.app.country.utils.ToastUtil;

import ro.ui.pttdroid.codecs.Speex;

public class SpeechManager {

	int streamType = AudioManager.STREAM_MUSIC;
	/**
	 * Frames added by putRecordData and removed by the writer thread; the list is synchronized
	 * because these run on different threads.
	 */
	private List<SpeechData> recordList = Collections
			.synchronizedList(new LinkedList<SpeechData>());
	/**
	 * Volatile so the writer loop sees a false set by stopAudioRecord or pauseAudioRecord on
	 * another thread.
	 */
	private volatile boolean isRecordRunning = false;
	private AudioRecordThread recorder;
	private AudioTrackThread player;
	private Thread writeThread;
	private String audioFileName;// 生成的音频文件名
	private String audioRawFileName;
	private long timespan;
	private AutoPlayListener listener;
	private Context context = EyuApplication.I;
	private LocalFileControl audioFileControl = LocalFileControl.getInstance(context);
	public String getAudioRawFileName() {
		return audioRawFileName;
	}
	public void setAudioRawFileName(String audioRawFileName) {
		this.audioRawFileName = audioRawFileName;
	}
	public void setPlayListener(AutoPlayListener listener) {
		this.listener = listener;
	}
	private final Object mutex = new Object();

	AudioRecord recordtest = new AudioRecord(
			MediaRecorder.AudioSource.MIC,
			Settings.SAMPLE_RATE,
			AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT,
			Settings.RECORD_BUFFER_SIZE);

	public void putRecordData(final long ts, final short[] speechData,
			int length) {
		SpeechData sData = new SpeechData(SpeechData.SPEECHDATA_TYPE_RECORD);
		sData.setSpeechData(ts, speechData, length);
		recordList.add(sData);
	}

	public void startAudioRecord() {
		// Drops leftover frames so that a new recording does not start with audio from the
		// previous one.
		recordList.clear();
		Speex.open(Settings.speexQuality);
		audioFileName = audioFileControl.getAudioPath() + File.separator
				+ System.nanoTime() + ".pcm";
		// Inserts "raw" before every dot in the path, for example "audio/123.pcm" becomes
		// "audio/123raw.pcm"; dots in directory names get it too.
		audioRawFileName = audioFileName.replace(".", "raw.");
		Log.i("audioFileName", audioFileName);
		recorder = new AudioRecordThread(this);

		recorder.start();
		recorder.resumeAudio();
		isRecordRunning = true;
		// 编码录音数据并写入文件
		writeThread = new Thread(new Runnable() {

			@Override
			public void run() {

				audioFileControl.startControl(audioFileName);
				// One buffer sized for a Speex frame at the current quality is reused for every
				// encode, and its full length is appended each time. The file is therefore a run
				// of fixed-size frames, which startAudioTrack reads back in the same size.
				byte[] encodedFrame = new byte[Speex
						.getEncodedSize(Settings.speexQuality)];
				while (isRecordRunning) {
					if (recordList.size() > 0) {
						SpeechData sData = recordList.remove(0);
						// Empty frames are skipped and never encoded.
						if (sData.getSpeechData().length > 0) {
							Speex.encode(sData.getSpeechData(),
									encodedFrame);
							audioFileControl.append(encodedFrame, 0,
									encodedFrame.length);
						}
					} else {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// The file and Speex are closed only after the loop, so pauseAudioRecord, which
				// clears the same flag, also ends this recording's file.
				audioFileControl.closeControl();

			Speex.close();
			}
		});
		writeThread.start();

	}

	// 录音录制完成
	public void stopAudioRecord() {
		// Clearing the flag first lets the writer leave its loop; join then waits until it has
		// closed the file and Speex, before the recorder is shut down.
		isRecordRunning = false;
		if (writeThread != null) {
			try {
				writeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writeThread = null;
		}
		if (recorder != null) {
			recorder.shutdown();
		}
		recorder = null;

	}

	public void pauseAudioRecord() {
		isRecordRunning = false;
	}

	// 启动播放线程
	public void startAudioTrack(String localFileName) {
		File file = new File(localFileName);
		// The file is opened through the control before the existence check, so both branches
		// below close it.
		audioFileControl.startControl(localFileName);
		long length = audioFileControl.getFileSize();
		int pos = 0;
		short[] pcmFrame = new short[Settings.FRAME_SIZE];
		int encodeSize = Speex.getEncodedSize(Settings.speexQuality);
		byte[] content = new byte[encodeSize];
		// A missing or empty file shows a toast instead of starting a player.
		if (file.exists() && length != 0) {

			Speex.open(Settings.speexQuality);
			player = new AudioTrackThread();

			player.start();
			player.setPlayListener(listener);
			// Decoding runs on the calling thread until the whole file is queued, while the player
			// starts writing once two frames are waiting, so playback overlaps with decoding.
			while (length > 0) {
				int readlen = audioFileControl.read(pos, content, encodeSize);
				length -= readlen;
				pos += readlen;
				int len = Speex.decode(content, readlen, pcmFrame);
				SpeechData sData = new SpeechData(
						SpeechData.SPEECHDATA_TYPE_TRACK);
				// pcmFrame is reused on each pass, and setSpeechData copies only the first len
				// decoded samples, so frames already queued stay intact.
				sData.setSpeechData(System.nanoTime(), pcmFrame, len);
				player.putTrackData(sData);

			}
			Speex.close();
			audioFileControl.closeControl();
		} else {
			audioFileControl.closeControl();
			ToastUtil.showToast(context, "音频文件不存在或损坏");
		}

	}

	/**
	 * shutdown ends the play loop and clears any pending frames; dropping the reference makes
	 * getAudioTrackRunState report false.
	 */
	public void stopAudioTrack() {
		if (player != null) {
			player.shutdown();
		}
		player = null;
	}

	/**
	 * Returns true only while a started player thread is alive and its playing flag is still set.
	 */
	public boolean getAudioTrackRunState() {
		boolean isPlay = false;
		if (player != null && player.isAlive()) {
			isPlay = player.isPlaying();
		}
		return isPlay;
	}

	public long getTimespan() {

		return timespan;
	}

	public void setTimespan(long timespan) {
		this.timespan = timespan;
	}

	public String getAudioFileName() {
		return audioFileName;
	}

	public void setAudioFileName(String audioFileName) {
		this.audioFileName = audioFileName;
	}

	/**
	 * Forwards to the recorder; called when no recording is active, recorder is null and this
	 * throws NullPointerException.
	 */
	public void setPauseAudio(boolean isPause) {
		recorder.setPauseAudio(isPause);
	}
}
