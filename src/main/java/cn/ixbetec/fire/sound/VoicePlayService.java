/*
 * Plays one audio source at a time in an unbound Android service that is driven only by start
 * intents. The static helpers put a "state" code and extras into an intent, and onStartCommand
 * dispatches on that code to a single shared MediaPlayer, which is created the first time playback
 * starts. Listeners receive broadcasts on one action, where "state" is 1 for the duration after
 * prepare, 2 for the position every 600 ms while playing, 3 on completion and 4 on error, with the
 * value in "duration". Seek, pause, resume and rewind do nothing until a start has created the
 * player. Stopping the service releases the player.
 */
package cn.ixbetec.fire.sound;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;

/**
 * Description : 语音播放服务类
 */
public class VoicePlayService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    //播放状态标识符：开始播放、进度播放、暂停播放、切换播放
    private static final int START_PLAY_SOUND = 100;
    /**
     * These codes are matched in onStartCommand; an intent without a "state" extra reads as 0,
     * matches no case and is ignored.
     */
    private static final int PROGRESS_PLAY_SOUND = 200;
    private static final int PAUSE_PLAY_SOUND = 300;
    private static final int NEXT_PLAY_SOUND = 400;

    private MediaPlayer mediaPlayer;

    public VoicePlayService() {
    }

    /**
     * A false isPlaying pauses playback, and a true one resumes from the current position and
     * restarts the progress broadcasts.
     */
    public static void openPausePlayer(Context context, boolean isPlaying){
        Intent intent = new Intent(context, VoicePlayService.class);
        intent.putExtra("state", PAUSE_PLAY_SOUND);
        intent.putExtra("isPlaying", isPlaying);
        context.startService(intent);
    }

    public static void openStartPlayer(Context context, String voiceUrl){
        openInitPlayer(context, START_PLAY_SOUND, voiceUrl);
    };

    public static void openNextPlayer(Context context, String voiceUrl){
        openInitPlayer(context, NEXT_PLAY_SOUND, voiceUrl);
    };

    /**
     * Any playState may be passed, but only START_PLAY_SOUND reads voicePath; NEXT_PLAY_SOUND only
     * rewinds and pauses the current player.
     */
    public static void openInitPlayer(Context context, int playState, String voiceUrl){
        Intent intent = new Intent(context, VoicePlayService.class);
        intent.putExtra("state", playState);
        intent.putExtra("voicePath", voiceUrl);
        context.startService(intent);
    }

    public static void openProgressPlayer(Context context, int progress){
        Intent intent = new Intent(context, VoicePlayService.class);
        intent.putExtra("state", PROGRESS_PLAY_SOUND);
        intent.putExtra("progress", progress);
        context.startService(intent);
    };

    /**
     * Stopping the service runs onDestroy, which releases the player.
     */
    public static void stopService(Context context){
        Intent intent = new Intent(context, VoicePlayService.class);
        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so callers control playback only through the intents built above.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null){
            int type = intent.getIntExtra("state", 0);
            switch (type) {
                case START_PLAY_SOUND:
                    playStart(intent);
                    break;
                case NEXT_PLAY_SOUND:
                    playNext();
                    break;
                case PROGRESS_PLAY_SOUND:
                    playSeekProgress(intent);
                    break;
                case PAUSE_PLAY_SOUND:
                    playPause(intent);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 切换播放状态
     */
    private void playNext(){
        // Rewinding and then pausing makes isPlaying false, so the progress thread's loop ends on
        // its next check.
        if (mediaPlayer != null){
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        }
    }

    /**
     * 开始播放事件
     */
    private void playStart(Intent intent) {
        String voicePath = intent.getStringExtra("voicePath");

        // The player and its listeners are set up once and reused for every later start.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        // reset returns the player to the idle state so that a new data source can be set, even
        // while an earlier one is playing.
        mediaPlayer.reset();
        try {
            // 设置播放文件
            mediaPlayer.setDataSource(voicePath);
            // 设置播放文件准备完成监听器
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //播放音乐
                    mp.start();

                    // getDuration gives milliseconds; the progress thread is started after
                    // mp.start() because its loop runs only while isPlaying is true and would
                    // otherwise exit at once.
                    int duration = mediaPlayer.getDuration();
                    Intent intent = new Intent("com.wedo.mediaplayer.playduration");
                    intent.putExtra("state", 1);
                    intent.putExtra("duration", duration);
                    sendBroadcast(intent);
                    //启动进度条更新任务
                    seekBarUpdate();
                }
            });
            // Asynchronous prepare, so a slow stream does not hold the main thread; an IOException
            // from setDataSource, or a failed prepare, goes to onError.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
            // Calling onError directly gives listeners the same state 4 broadcast and toast as an
            // asynchronous failure.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
        }

    }

    //开始刷新进度条
    private void seekBarUpdate() {
        // A new thread is made on each call; its loop ends once the player is paused, finished or
        // set to null.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mediaPlayer != null && mediaPlayer.isPlaying()){
                    //获取播放的进度
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    Intent intent = new Intent("com.wedo.mediaplayer.playduration");
                    intent.putExtra("state", 2);
                    intent.putExtra("duration", currentPosition);
                    sendBroadcast(intent);
                    try {
                        // With this 600 ms interval, a 3000 ms clip yields about five state 2
                        // broadcasts, at positions near 0, 600, 1200, 1800 and 2400.
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 设置进度条播放进度
     * @param intent
     */
    private void playSeekProgress(Intent intent) {
        if (mediaPlayer != null){
            // The progress is a position in milliseconds; a missing extra reads as 0 and seeks to
            // the start.
            int progress = intent.getIntExtra("progress", 0);
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * 暂停音频播放，或重播
     */
    private void playPause(Intent intent){
        if (mediaPlayer != null){
            // A missing extra reads as true and takes the resume path.
            boolean param = intent.getBooleanExtra("isPlaying", true);
            if (!param) {
                mediaPlayer.pause();
            } else {
                int currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.seekTo(currentPosition);
                mediaPlayer.start();
                // The earlier progress thread exited when playback paused, so a new one is started
                // here.
                seekBarUpdate();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs when the service is stopped; releasing and nulling the player also ends the
        // progress thread.
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    //音频播放完成时回调此函数
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player rewinds and listeners get state 3; a playback error does not come here,
        // because onError returns true.
        if (mediaPlayer != null){
            // Pausing and then rewinding to 0 means a later resume through openPausePlayer plays
            // from the beginning.
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);

            Intent intentOver = new Intent("com.wedo.mediaplayer.playduration");
            intentOver.putExtra("state", 3);
            intentOver.putExtra("duration", 0);
            sendBroadcast(intentOver);
        }
    }

    //音频文件播放错误时返回此函数
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        /*
		 * 当音频文件播放错误时会回调此函数
		 * 当该函数返回时，需要进行后续的处理，可以重置mediaplayer,
		 * 否则产生错误，回调OnCompletion方法
		 * */
        // Reports state 4 and shows a toast, and returns true so that onCompletion is not called.
        //广播更新状态
        Intent intentOver = new Intent("com.wedo.mediaplayer.playduration");
        intentOver.putExtra("state", 4);
        intentOver.putExtra("duration", 0);
        sendBroadcast(intentOver);
        Toast toast = Toast.makeText(VoicePlayService.this, "抱歉，录音文件异常", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
        return true;
    }

}
