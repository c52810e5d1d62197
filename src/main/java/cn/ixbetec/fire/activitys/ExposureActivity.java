/*
 * Records an exposure clip while tracking location, then stores it as a local record and closes.
 * The Recorder drives the flow through state callbacks: entering the recording state starts a
 * one-second label timer, and returning to idle, whatever caused the stop, ends the timer and
 * saves. Location fixes overwrite fields that saveExposure reads, so the saved place is the last
 * fix with a city received before the stop. Leaving mid-recording detaches the listener first, so
 * the discarded clip is never saved.
 */
package cn.ixbetec.fire.activitys;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.events.RefreshLocalExposureEvent;
import cn.ixbetec.fire.models.LocalExposureObj;
import cn.ixbetec.fire.sound.Recorder;
import cn.ixbetec.fire.utils.LocationHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 录制曝光：录音（WAV，变声处理要用）的同时定位，停止后存为本地曝光并关闭
 * 车牌和类型到上传页再填
 */
public class ExposureActivity extends BaseAppCompatActivity implements Recorder.OnStateChangedListener {

    /**
     * 16000Hz 16位单声道，每秒32000字节，最长约3分钟
     */
    private static final long MAX_FILE_SIZE = 32000L * 180 + 44;

    private TextView tvLocation;
    private TextView tvTime;
    private Button btnRecord;

    private Recorder mRecorder;
    private LocationHelper locationHelper;
    private final Handler handler = new Handler();
    /**
     * These fields start empty, so a clip saved before any usable fix stores empty strings rather
     * than null.
     */
    private String city = "";
    private String located = "";
    private String latitude = "";
    private String longitude = "";

    // 录音时每秒刷新时长
    private final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // Each run reschedules itself, giving a one-second tick until removeCallbacks runs on
            // idle or in onDestroy.
            tvTime.setText(mRecorder.progress() + "秒");
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure);
        setTitle("录制曝光");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvLocation = (TextView) findViewById(R.id.tv_exposure_location);
        tvTime = (TextView) findViewById(R.id.tv_exposure_time);
        btnRecord = (Button) findViewById(R.id.btn_exposure_record);

        mRecorder = new Recorder(this);
        mRecorder.setOnStateChangedListener(this);

        locationHelper = new LocationHelper(this, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // 只取带城市的定位结果，录音过程中一直更新
                if (location == null || TextUtils.isEmpty(location.getCity())) {
                    return;
                }
                city = location.getCity();
                located = location.getAddrStr() == null ? "" : location.getAddrStr();
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                tvLocation.setText(TextUtils.isEmpty(located) ? city : located);
            }
        });
        // Location starts with the page, before recording, so a fix may already exist when
        // recording begins.
        locationHelper.startLocation();
    }

    /**
     * 录音按钮：开始或停止
     */
    public void clickRecord(View view) {
        if (mRecorder.state() == Recorder.RECORDING_STATE) {
            mRecorder.stop();
        } else {
            mRecorder.startRecording(MediaRecorder.OutputFormat.DEFAULT, "exposure", ".wav", true,
                    MAX_FILE_SIZE);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (state == Recorder.RECORDING_STATE) {
            btnRecord.setText("停止录音");
            tvTime.setText("0秒");
            // The first tick comes one second after the start, so the label shows 0 until then.
            handler.postDelayed(updateTime, 1000);
        } else if (state == Recorder.IDLE_STATE) {
            // 手动停止或到了时长上限
            handler.removeCallbacks(updateTime);
            btnRecord.setText("开始录音");
            saveExposure();
        }
    }

    @Override
    public void onError(int error) {
        Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the clip on every return to idle. A null file means nothing was recorded. Otherwise
     * the record gets the current time in milliseconds as its first field, the length, both audio
     * paths and the last location, with the two trailing fields left empty.
     */
    private void saveExposure() {
        File voice = mRecorder.sampleFile();
        if (voice == null) {
            return;
        }
        // 不满1秒不保存，可以重录
        if (mRecorder.sampleLength() == 0) {
            voice.delete();
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        String voicePath = voice.getAbsolutePath();
        // 变声文件放在录音旁边，上传页生成
        String voiceChangerPath = voicePath.substring(0, voicePath.length() - 4) + "_change.wav";
        LocalExposureObj obj = new LocalExposureObj(String.valueOf(System.currentTimeMillis()),
                String.valueOf(mRecorder.sampleLength()), voicePath, voiceChangerPath,
                city, located, latitude, longitude, "", "");
        obj.save();
        // Posted after the save, so subscribers that reload the local list see the new record.
        EventBus.getDefault().post(new RefreshLocalExposureEvent());
        Toast.makeText(this, "录音已保存", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(updateTime);
        locationHelper.stopLocation();
        // 录音中离开页面则丢弃
        if (mRecorder.state() == Recorder.RECORDING_STATE) {
            // Clearing the listener before stop keeps the idle callback from saving the clip and
            // calling finish again; the file is then deleted.
            mRecorder.setOnStateChangedListener(null);
            mRecorder.stop();
            mRecorder.sampleFile().delete();
        }
        super.onDestroy();
    }
}
