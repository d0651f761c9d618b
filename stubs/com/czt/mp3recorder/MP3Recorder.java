/*
 * Stands in for com.czt.mp3recorder.MP3Recorder (AndroidMp3Recorder, whose LAME encoder is a JNI
 * library that cannot be had here). Records the microphone with android.media.AudioRecord (16 kHz
 * mono) on a thread and writes the samples to the file as they come; the file holds raw 16-bit PCM,
 * not MP3. If the microphone gives only silence for the first two seconds, the listener hears
 * onRecordBaned (recording not allowed) and recording stops.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    public interface OnMp3RecoderListener {
        void onRecordBaned();
    }

    private static final int SAMPLE_RATE = 16000;

    private final File file;
    private OnMp3RecoderListener listener;
    private volatile boolean recording;
    private volatile boolean paused;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setOmp3RecoderListener(OnMp3RecoderListener listener) {
        this.listener = listener;
    }

    /** Starts recording on its own thread; does nothing while already recording. */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final FileOutputStream out = new FileOutputStream(file);
        recording = true;
        paused = false;
        new Thread("MP3Recorder") {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize / 2];
                byte[] bytes = new byte[buffer.length * 2];
                long read = 0;
                boolean heard = false;
                try {
                    record.startRecording();
                    while (recording) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n <= 0 || paused) {
                            if (n < 0) {
                                break;
                            }
                            continue;
                        }
                        for (int i = 0; i < n; i++) {
                            heard |= buffer[i] != 0;
                            bytes[2 * i] = (byte) buffer[i];
                            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                        }
                        out.write(bytes, 0, 2 * n);
                        read += n;
                        if (!heard && read >= 2L * SAMPLE_RATE) {
                            banned();
                            break;
                        }
                    }
                } catch (IOException | IllegalStateException e) {
                    banned();
                } finally {
                    recording = false;
                    record.release();
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }.start();
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    public void stop() {
        recording = false;
    }

    private void banned() {
        final OnMp3RecoderListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onRecordBaned();
                }
            });
        }
    }
}
