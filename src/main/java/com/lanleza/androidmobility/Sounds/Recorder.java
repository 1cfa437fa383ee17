package com.lanleza.androidmobility.Sounds;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as 16-bit PCM into a WAV file at path. The samples are written by a
 * background thread; the RIFF header is filled in when the recording stops. The file is opened
 * only in startRecording, so its folder may be created after construction.
 */
public class Recorder {

    private static final String TAG = "Recorder";
    private static final int HEADER_SIZE = 44;

    private final String path;
    private final int sampleRate;
    private final int channels;

    private AudioRecord audioRecord;
    private Thread writer;
    private volatile boolean recording = false;
    private long dataSize = 0;

    public Recorder(Context context, String path, int sampleRate, int channels) {
        this.path = path;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * Throws if the microphone can't be opened (for example without the RECORD_AUDIO permission).
     */
    public void startRecording() throws IOException {
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), sampleRate);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IOException("AudioRecord could not be initialized");
        }

        final FileOutputStream out = new FileOutputStream(path);
        // Room for the header, written on stop when the data size is known.
        out.write(new byte[HEADER_SIZE]);
        dataSize = 0;
        recording = true;
        audioRecord.startRecording();

        final AudioRecord source = audioRecord;
        final byte[] buffer = new byte[bufferSize];
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int read = source.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                            dataSize += read;
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "write: " + e.getMessage());
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "VoicemailRecorder");
        writer.start();
    }

    /**
     * Stops the microphone, waits for the writer to finish and completes the WAV header.
     */
    public void stopRecording() {
        if (audioRecord == null) {
            return;
        }
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "stop: " + e.getMessage());
        }
        try {
            writer.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        writer = null;
        writeHeader();
    }

    private void writeHeader() {
        int byteRate = sampleRate * channels * 2;
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.seek(0);
            file.writeBytes("RIFF");
            file.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
            file.writeBytes("WAVE");
            file.writeBytes("fmt ");
            file.writeInt(Integer.reverseBytes(16));                  // fmt chunk size
            file.writeShort(Short.reverseBytes((short) 1));           // PCM
            file.writeShort(Short.reverseBytes((short) channels));
            file.writeInt(Integer.reverseBytes(sampleRate));
            file.writeInt(Integer.reverseBytes(byteRate));
            file.writeShort(Short.reverseBytes((short) (channels * 2))); // block align
            file.writeShort(Short.reverseBytes((short) 16));          // bits per sample
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes((int) dataSize));
        } catch (IOException e) {
            Log.e(TAG, "header: " + e.getMessage());
        }
    }
}
