/*
 * Records one sample file at a time and plays it back. It moves between idle, recording, playing
 * and paused states and reports each change and error through one listener. A .wav recording runs
 * an AudioRecord on a writer thread that streams raw samples after a blank header and fills the
 * header in when it stops; other extensions go through MediaRecorder. stop() ends whichever is
 * active, and startRecording and a fresh startPlayback both call it first, so recorder and player
 * are never live together. mSampleFile and mSampleLength survive stop() and are cleared only by
 * reset().
 */
package cn.ixbetec.fire.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音和回放
 * 扩展名为.wav时用AudioRecord录16位单声道PCM并写成WAV（变声处理要WAV），其余用MediaRecorder
 * 状态变化和出错都交给OnStateChangedListener，回调在主线程
 */
public class Recorder implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Values passed to onStateChanged; setState reports a value only when it differs from the
     * current one.
     */
    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    public static final int PLAYING_PAUSED_STATE = 3;

    /**
     * Values passed to onError: file and I/O problems use STORAGE_ACCESS_ERROR, and setup failures
     * such as a refused microphone use INTERNAL_ERROR.
     */
    public static final int STORAGE_ACCESS_ERROR = 1;
    public static final int INTERNAL_ERROR = 2;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int error);
    }

    private Context mContext;
    private OnStateChangedListener mOnStateChangedListener;
    private int mState = IDLE_STATE;
    private long mSampleStart;   // 本次录音或播放开始的时间
    private int mSampleLength;   // 录音时长，秒
    private File mSampleFile;

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    // WAV录音
    private AudioRecord mAudioRecord;
    private Thread mWavThread;
    /**
     * Read by the writer thread and cleared from both threads; volatile makes a stop request
     * visible to the loop.
     */
    private volatile boolean mWavRecording;
    /**
     * Main-thread handler the writer thread uses to post stop and error work back.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public Recorder(Context context) {
        // Only the application context is kept; it is used to find the storage directory.
        mContext = context.getApplicationContext();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public int state() {
        return mState;
    }

    /**
     * 录音或播放已进行的秒数
     */
    public int progress() {
        // Counts from mSampleStart, which startPlayback resets even on resume, so after a pause
        // this restarts at 0; playProgress gives the position in the file.
        if (mState == RECORDING_STATE || mState == PLAYING_STATE) {
            return (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
        }
        return 0;
    }

    public int sampleLength() {
        return mSampleLength;
    }

    public File sampleFile() {
        return mSampleFile;
    }

    /**
     * 播放到的位置，0到1
     */
    public float playProgress() {
        // Example: 2000 ms into an 8000 ms file gives 0.25. With no player or an unknown duration
        // it gives 0.
        if (mPlayer != null && mPlayer.getDuration() > 0) {
            return (float) mPlayer.getCurrentPosition() / mPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Creates a new file named title_<millis> plus extension in the app's music directory, or in
     * internal files when external storage is unavailable. On failure the listener gets the error,
     * the state stays idle and mSampleFile still names the unstarted file.
     */
    public void startRecording(int outputFormat, String title, String extension, boolean highQuality,
                               long maxFileSize) {
        stop();
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        dir.mkdirs();
        mSampleFile = new File(dir, title + "_" + System.currentTimeMillis() + extension);
        // Reset so that sampleLength does not report the previous recording while this one runs.
        mSampleLength = 0;
        if (".wav".equalsIgnoreCase(extension)) {
            // highQuality picks 16000 Hz over 8000 Hz, which is 32000 or 16000 bytes per second of
            // 16-bit mono.
            if (!startWavRecording(highQuality ? 16000 : 8000, maxFileSize)) {
                return;
            }
        } else {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(outputFormat);
            // 3GPP gets AAC at 44100 or 22050 Hz. Any other container gets AMR, wide-band at 16000
            // Hz or narrow-band at 8000 Hz.
            if (outputFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                mRecorder.setAudioSamplingRate(highQuality ? 44100 : 22050);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                mRecorder.setAudioSamplingRate(highQuality ? 16000 : 8000);
                mRecorder.setAudioEncoder(highQuality ?
                        MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
            }
            mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
            mRecorder.setMaxFileSize(maxFileSize);
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // 到了文件大小上限就停止
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        stop();
                    }
                }
            });
            try {
                // MediaRecorder must be prepared before start. If either call fails, the recorder
                // is released, so a later stop() finds nothing to stop.
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException e) {
                releaseRecorder();
                setError(STORAGE_ACCESS_ERROR);
                return;
            } catch (RuntimeException e) {
                // 没有录音权限或麦克风被占用
                releaseRecorder();
                setError(INTERNAL_ERROR);
                return;
            }
        }
        // Set only after recording really started, so sampleLength measures from that moment.
        mSampleStart = SystemClock.elapsedRealtime();
        setState(RECORDING_STATE);
    }

    /**
     * Opens the output, starts the AudioRecord and launches the writer thread. It returns false
     * after reporting the error when any of these steps fails.
     */
    private boolean startWavRecording(final int sampleRate, final long maxFileSize) {
        final RandomAccessFile out;
        try {
            out = new RandomAccessFile(mSampleFile, "rw");
            // Truncates a leftover file of the same name so old bytes can't trail the new data.
            out.setLength(0);
            // 先空出44字节的文件头，录完再写
            out.write(new byte[44]);
        } catch (IOException e) {
            setError(STORAGE_ACCESS_ERROR);
            return false;
        }
        // Uses at least 4096 bytes even when the device minimum is smaller or is a negative error
        // code; the read buffer below has the same size.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An AudioRecord that was built but not initialized is treated as a thrown failure, so
            // both share the cleanup below.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            mAudioRecord.startRecording();
        } catch (RuntimeException e) {
            // 没有录音权限或麦克风被占用
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }
            closeQuietly(out);
            setError(INTERNAL_ERROR);
            return false;
        }
        // Local copy for the thread, because the main thread sets mAudioRecord to null during
        // stop.
        final AudioRecord audioRecord = mAudioRecord;
        final byte[] buffer = new byte[bufferSize];
        mWavRecording = true;
        mWavThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The data budget leaves out the header. Example: maxFileSize 320044 at 16000 Hz
                // leaves 320000 bytes, which is 10 seconds.
                long maxData = maxFileSize - 44;
                long dataLength = 0;
                try {
                    while (mWavRecording) {
                        int len = audioRecord.read(buffer, 0, buffer.length);
                        // A negative read result is an AudioRecord error code; the loop ends, and
                        // the header is still written for the data so far.
                        if (len < 0) {
                            break;
                        }
                        // Clips the last chunk so the data never passes maxData.
                        len = (int) Math.min(len, maxData - dataLength);
                        out.write(buffer, 0, len);
                        dataLength += len;
                        if (dataLength >= maxData) {
                            // 到了文件大小上限，回主线程停止
                            mWavRecording = false;
                            // stop() joins this thread, so it has to run on another one. Posting
                            // it lets this loop end and write the header first.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stop();
                                }
                            });
                        }
                    }
                    // Overwrites the 44 zero bytes at offset 0 with the header for the real data
                    // length.
                    out.seek(0);
                    out.write(wavHeader(sampleRate, dataLength));
                } catch (IOException e) {
                    // A write failure is reported on the main thread. There, stop() releases the
                    // AudioRecord and joins this thread, which has already left the loop.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                            setError(STORAGE_ACCESS_ERROR);
                        }
                    });
                } finally {
                    // Closed on every exit, so the file is finished before join in stopRecording
                    // returns.
                    closeQuietly(out);
                }
            }
        });
        mWavThread.start();
        return true;
    }

    /**
     * 16位单声道PCM的WAV文件头
     */
    private static byte[] wavHeader(int sampleRate, long dataLength) {
        // 16-bit mono is 2 bytes per sample, so 16000 Hz gives 32000 bytes per second.
        int byteRate = sampleRate * 2;
        byte[] h = new byte[44];
        writeString(h, 0, "RIFF");
        // The RIFF size excludes "RIFF" and this field itself, 8 bytes, so it is the 36 remaining
        // header bytes plus the data.
        writeInt(h, 4, (int) (dataLength + 36));
        writeString(h, 8, "WAVE");
        writeString(h, 12, "fmt ");
        // The fmt chunk length is 16 for plain PCM. The fields at 20, 22, 32 and 34 are two-byte
        // little-endian, so setting the low byte is enough and the high byte stays 0.
        writeInt(h, 16, 16);
        h[20] = 1;                          // PCM
        h[22] = 1;                          // 单声道
        writeInt(h, 24, sampleRate);
        writeInt(h, 28, byteRate);
        h[32] = 2;                          // 每帧字节数
        h[34] = 16;                         // 位深
        writeString(h, 36, "data");
        writeInt(h, 40, (int) dataLength);
        return h;
    }

    /**
     * Writes one byte per char; every tag written here is ASCII.
     */
    private static void writeString(byte[] h, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            h[offset + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian, as WAV requires: 16000 (0x3E80) is written as 80 3E 00 00.
     */
    private static void writeInt(byte[] h, int offset, int value) {
        h[offset] = (byte) value;
        h[offset + 1] = (byte) (value >> 8);
        h[offset + 2] = (byte) (value >> 16);
        h[offset + 3] = (byte) (value >> 24);
    }

    private static void closeQuietly(RandomAccessFile file) {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }

    private void stopRecording() {
        // Both are null when nothing is recording. This also makes a stop posted by the writer
        // thread after a manual stop do nothing.
        if (mRecorder == null && mAudioRecord == null) {
            return;
        }
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 刚开始就停止时没有数据
            }
            // The recorder is released whether or not stop threw.
            releaseRecorder();
        }
        if (mAudioRecord != null) {
            // The flag is cleared before stop(), so the loop exits after its current read instead
            // of reading again.
            mWavRecording = false;
            mAudioRecord.stop();
            try {
                // 等写线程补上文件头
                mWavThread.join();
            } catch (InterruptedException ignored) {
            }
            mAudioRecord.release();
            mAudioRecord = null;
            mWavThread = null;
        }
        // Whole seconds, truncated, so 2.9 s gives 2. This also runs when recording ended at the
        // size limit.
        mSampleLength = (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
        setState(IDLE_STATE);
    }

    private void releaseRecorder() {
        mRecorder.release();
        mRecorder = null;
    }

    /**
     * 从percentage（0到1）处开始播放，暂停中则接着播
     */
    public void startPlayback(float percentage) {
        // Nothing plays until a recording has set mSampleFile.
        if (mSampleFile == null) {
            return;
        }
        // A resume reuses the paused player and only seeks. Any other state, including idle after
        // completion, builds a new player.
        if (mState == PLAYING_PAUSED_STATE && mPlayer != null) {
            // Example: 0.25 of an 8000 ms file seeks to 2000 ms.
            mPlayer.seekTo((int) (percentage * mPlayer.getDuration()));
            mPlayer.start();
        } else {
            stop();
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(mSampleFile.getAbsolutePath());
                mPlayer.setOnCompletionListener(this);
                mPlayer.setOnErrorListener(this);
                // Prepare is synchronous, so the duration is known for the seek that follows.
                mPlayer.prepare();
                mPlayer.seekTo((int) (percentage * mPlayer.getDuration()));
                mPlayer.start();
            } catch (IOException e) {
                // The half-built player is released so stop() sees no player.
                mPlayer.release();
                mPlayer = null;
                setError(STORAGE_ACCESS_ERROR);
                return;
            } catch (RuntimeException e) {
                mPlayer.release();
                mPlayer = null;
                setError(INTERNAL_ERROR);
                return;
            }
        }
        mSampleStart = SystemClock.elapsedRealtime();
        setState(PLAYING_STATE);
    }

    public void pausePlayback() {
        // Only a playing sample can pause; in any other state this does nothing.
        if (mPlayer == null || mState != PLAYING_STATE) {
            return;
        }
        mPlayer.pause();
        setState(PLAYING_PAUSED_STATE);
    }

    private void stopPlayback() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        setState(IDLE_STATE);
    }

    /**
     * Each part does nothing when inactive, so this can be called in any state.
     */
    public void stop() {
        stopRecording();
        stopPlayback();
    }

    /**
     * 停止并丢开当前录音（不删除文件）
     */
    public void reset() {
        stop();
        mSampleFile = null;
        mSampleLength = 0;
        setState(IDLE_STATE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        setError(STORAGE_ACCESS_ERROR);
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    /**
     * The listener hears only real changes, on whichever thread calls this; the writer thread
     * never calls it directly.
     */
    public void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }

    /**
     * Reports the error without changing mState; callers stop or release what they started before
     * calling it.
     */
    public void setError(int error) {
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(error);
        }
    }
}
