/*
 * Screen that records one audio sample and plays it back through a single Recorder, driven by
 * handlers that take a View. onCreate first registers a receiver for storage mount events that
 * resets the Recorder, then builds the Recorder and registers this activity as its state listener.
 * Recording uses AMR wide band with a fixed title, extension and byte cap. stopPlay stops the
 * Recorder, calls saveSample and closes the activity, and onDestroy removes the storage receiver
 * before the superclass runs.
 */
package cn.ixbetec.fire.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseActivity;
import cn.ixbetec.fire.sound.Recorder;
import cn.ixbetec.fire.sound.RemainingTimeCalculator;

import java.util.HashSet;

public class MainActivity extends BaseActivity implements Recorder.OnStateChangedListener {
    private Recorder mRecorder;
    private RecorderReceiver mReceiver;
    private RemainingTimeCalculator mRemainingTimeCalculator;
    /**
     * Absolute paths of sample files already handled; saveSample returns early for any path found
     * here, so one file is handled at most once.
     */
    private HashSet<String> mSavedRecord;
    /**
     * Stays null until registerExternalStorageListener creates it; the null check there prevents a
     * second registration, and onDestroy unregisters only when it is set.
     */
    private BroadcastReceiver mSDCardMountEventReceiver = null;
    /**
     * AMR压缩率
     */
    public static final int BITRATE_AMR = 16 * 1024; // bits/sec
    /**
     * 3GPP压缩率
     */
    public static final int BITRATE_3GPP = 160 * 1024;
    /**
     * 录制格式
     */
    private static final String FILE_EXTENSION_AMR = ".amr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs before mRecorder is assigned; the receiver reads mRecorder only when a
        // broadcast is delivered on the main thread, which happens after onCreate returns.
        registerExternalStorageListener();
        mRecorder = new Recorder(this);
        mRecorder.setOnStateChangedListener(this);
        mReceiver = new RecorderReceiver();
        mRemainingTimeCalculator = new RemainingTimeCalculator();
        mSavedRecord = new HashSet<String>();
        // While this activity is in front, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void startRecord(View view) {
        startRecording();
    }

    public void stopRecord(View view) {
        mRecorder.stop();
    }

    public void startPlay(View view) {
        // The Recorder's own playProgress() is passed as the start position, so playback started
        // after pausePlay resumes from that point.
        mRecorder.startPlayback(mRecorder.playProgress());
    }

    public void pausePlay(View view) {
        mRecorder.pausePlayback();
    }

    public void stopPlay(View view) {
        // The Recorder is stopped before saveSample reads its length and file, and finish runs
        // even when saveSample returns early.
        mRecorder.stop();
        saveSample();
        finish();
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onError(int error) {

    }

    private void startRecording() {
        // The calculator's earlier state is cleared before this recording's bit rate is set.
        mRemainingTimeCalculator.reset();
        // highQuality is fixed to true, so outputfileformat is AMR_WB and the AMR_NB branch is not
        // taken.
        boolean highQuality = true;
        String rawTitle = "录音";
        String requestedType = FILE_EXTENSION_AMR;
        mRemainingTimeCalculator.setBitRate(BITRATE_AMR);
        // The last argument, 1966080 bytes, is the size cap: at 16 * 1024 = 16384 bits/s, or 2048
        // bytes/s, that is 1966080 / 2048 = 960 seconds of audio.
        int outputfileformat = highQuality ?
                MediaRecorder.OutputFormat.AMR_WB : MediaRecorder.OutputFormat.AMR_NB;
        // maximum recording file size in bytes
        mRecorder.startRecording(outputfileformat, rawTitle, requestedType, highQuality,
                1966080L);
    }

    private void saveSample() {
        Uri uri = null;
        // A sample with zero length is not handled.
        if (mRecorder.sampleLength() == 0) {
            return;
        }

        if (mSavedRecord.contains(mRecorder.sampleFile().getAbsolutePath())) {
            return;
        }

        boolean success = false;

        if (success) {
            mSavedRecord.add(mRecorder.sampleFile().getAbsolutePath());
            setResult(RESULT_OK, new Intent().setData(uri));
        }
    }

    private void stopAudioPlayback() {
        // Ask the system music player to pause
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        sendBroadcast(i);
    }

    private void registerExternalStorageListener() {
        if (mSDCardMountEventReceiver == null) {
            mSDCardMountEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mRecorder.reset();
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // Mount, unmount and eject intents carry a file: URI, and a filter without this data
            // scheme would match none of them.
            iFilter.addDataScheme("file");
            registerReceiver(mSDCardMountEventReceiver, iFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the media event receiver registered in onCreate.
        if (mSDCardMountEventReceiver != null)
            unregisterReceiver(mSDCardMountEventReceiver);
        super.onDestroy();
    }

    /**
     * Maps a broadcast onto Recorder state. An is_recording extra selects RECORDING_STATE or
     * IDLE_STATE; otherwise an error_code extra goes to setError. An intent with neither extra is
     * ignored, and is_recording wins when both are present.
     */
    private class RecorderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_recording")) {
                boolean recording =
                        intent.getBooleanExtra("is_recording", false);
                mRecorder.setState(recording ? Recorder.RECORDING_STATE : Recorder.IDLE_STATE);
            } else if (intent.hasExtra("error_code")) {
                // The default of 0 is never used, because hasExtra has already confirmed that the
                // key exists.
                int error = intent.getIntExtra("error_code", 0);
                mRecorder.setError(error);
            }
        }
    }
}
