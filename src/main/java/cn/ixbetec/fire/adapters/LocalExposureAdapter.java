/*
 * Lists locally recorded exposures that are not yet uploaded, each in a swipeable row with play,
 * upload and delete controls, and drives one shared audio player through VoicePlayService. Four
 * adapter-wide fields are shared by the play clicks, the delete action, rebinding and the
 * broadcast receiver: voicePath for the clip in the player, the seek bar and button that show it,
 * and isPlaying. The receiver is registered in the constructor and turns playback broadcasts into
 * seek bar and button updates, so the owner must call unRegisterBroadCast when done. Deleting
 * removes the item and its files, then posts a refresh event.
 */
package cn.ixbetec.fire.adapters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.common.utils.StorageUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.activitys.ExposureDetailActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.dialogs.FireDialog;
import cn.ixbetec.fire.events.RefreshLocalExposureEvent;
import cn.ixbetec.fire.models.LocalExposureObj;
import cn.ixbetec.fire.sound.VoicePlayService;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocalExposureAdapter extends RecyclerSwipeAdapter<LocalExposureAdapter.LocalViewHolder> {

    private final List<LocalExposureObj> lists;
    private Activity mContext;
    /**
     * Views of the row whose clip is in the player, or stand-alone copies once that row shows
     * another item; null until the first play click.
     */
    private SeekBar exposure_seekBar;
    private Button btn_play_pause;
    /**
     * True from start or resume until pause, completion, error or stop; it picks the stop or play
     * icon.
     */
    private boolean isPlaying;
    /**
     * Path of the clip loaded in the player; the empty string means none, and every check compares
     * it with equals against an item's path.
     */
    private String voicePath = "";
    private PlayProBroadCastReceiver receiver;

    public LocalExposureAdapter(Activity context, List<LocalExposureObj> lists) {
        this.lists = lists;
        this.mContext = context;
        // Registration happens here, so each adapter instance holds one registered receiver until
        // unRegisterBroadCast is called.
        setupReceiver();
    }

    @Override
    public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_exposure, parent, false);
        return new LocalViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LocalViewHolder holder, int position) {
        final LocalExposureObj exposureObj = lists.get(position);
        // The time is stored as a string of epoch milliseconds; parseLong throws on any other
        // content.
        holder.exposure_time.setText(getCurrentTimeFormat(Long.parseLong(exposureObj.getTime())));
        holder.exposure_length.setText("时长：" + exposureObj.getVoiceTime() + "秒");
        // The seek bar is display only; its progress comes from the broadcasts.
        holder.exposure_seekBar.setEnabled(false);
        // Rows are reused: the row that now shows the clip in the player takes over the playing
        // views and their state, and a reused row that had them leaves them to stand-alone copies.
        boolean inPlayer = voicePath.equals(exposureObj.getVoicePath());
        if (inPlayer || holder.exposure_seekBar == exposure_seekBar) {
            SeekBar from = exposure_seekBar;
            // Copying max and progress from the previous views keeps the current position when the
            // playing clip scrolls back into a different row.
            exposure_seekBar = inPlayer ? holder.exposure_seekBar : new SeekBar(mContext);
            btn_play_pause = inPlayer ? holder.play_pause : new Button(mContext);
            exposure_seekBar.setMax(from.getMax());
            exposure_seekBar.setProgress(from.getProgress());
        }
        if (!inPlayer) {
            // Any row not holding the player shows zero, since a reused view may still carry a
            // played clip's progress.
            holder.exposure_seekBar.setProgress(0);
        }
        // Only the row of the clip that is playing shows the stop icon.
        holder.play_pause.setBackgroundResource(inPlayer && isPlaying ? R.drawable.ic_stop : R.drawable.ic_paly);
        holder.play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clips are matched by path, not position, so the match still holds after
                // scrolling or deletion.
                boolean sameClip = voicePath.equals(exposureObj.getVoicePath());
                if (!sameClip) {
                    // openNextPlayer gets the previous path before it is replaced; when nothing
                    // has played yet, it is the empty string.
                    VoicePlayService.openNextPlayer(mContext, voicePath);
                    //还原以前的seekbar和button
                    if (exposure_seekBar != null && btn_play_pause != null) {
                        exposure_seekBar.setProgress(0);
                        btn_play_pause.setBackgroundResource(R.drawable.ic_paly);
                    }
                    //给新的值赋值
                    voicePath = exposureObj.getVoicePath();
                    // The player views are taken over before playback starts, so the first
                    // progress broadcasts land on this row.
                    exposure_seekBar = holder.exposure_seekBar;
                    btn_play_pause = holder.play_pause;
                    //播放新的音频
                    VoicePlayService.openStartPlayer(mContext, voicePath);
                    isPlaying = true;
                    btn_play_pause.setBackgroundResource(R.drawable.ic_stop);
                } else {
                    // Same clip: the icon flips, then the flag, and the service is told the new
                    // state.
                    if (isPlaying) {
                        btn_play_pause.setBackgroundResource(R.drawable.ic_paly);
                    } else {
                        btn_play_pause.setBackgroundResource(R.drawable.ic_stop);
                    }
                    isPlaying = !isPlaying;
                    VoicePlayService.openPausePlayer(mContext, isPlaying);
                }

            }
        });
        holder.exposure_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到上传语音界面next step
                String userId = SharedUtil.getInstance().getUserId();
                // A null user id sends the user to login instead of the upload screen.
                if (userId != null) {
                    ExposureDetailActivity.open(mContext, exposureObj);
                } else {
                    LoginActivity.open(mContext);
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FireDialog fireDialog = new FireDialog(mContext).setMessage("确定删除此条未上传的曝光吗？");
                fireDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fireDialog.dismiss();
                    }
                });
                fireDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fireDialog.dismiss();
                        // Deleting the clip in the player stops it first.
                        if (voicePath.equals(exposureObj.getVoicePath())) {
                            isPlaying = false;
                            voicePath = "";
                            VoicePlayService.stopService(mContext);
                        }
                        // The item is removed by object, and notifyDataSetChanged rebinds every
                        // row because later positions shift.
                        lists.remove(exposureObj);
                        notifyDataSetChanged();
                        // Deletes the stored record and then both audio files; a file deletion
                        // error is only logged and the success toast is still shown.
                        exposureObj.delete();
                        try {
                            StorageUtil.deleteFolderFile(new File(exposureObj.getVoicePath()), false);
                            StorageUtil.deleteFolderFile(new File(exposureObj.getVoiceChangerPath()), false);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Toast toast = Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // Lets other subscribers reload their local exposure data.
                        EventBus.getDefault().post(new RefreshLocalExposureEvent());
                    }
                });
                fireDialog.show();
            }
        });
    }

    private void setupReceiver() {
        receiver = new PlayProBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wedo.mediaplayer.playduration");
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregisters the receiver set up in the constructor; receiver stays set afterwards, and
     * Android throws IllegalArgumentException when an unregistered receiver is unregistered again,
     * so call it at most once.
     */
    public void unRegisterBroadCast() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
    }

    private String getCurrentTimeFormat(long current) {
        // Builds a formatter per call with the default locale and time zone; 60000 shows as
        // 1970-01-01 00:01 when that zone is UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(current);
        return formatter.format(curDate);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same id; the swipe library uses it to find each row's swipe
        // layout.
        return R.id.swipe;
    }

    /**
     * Looks up the row's views once, when the row is inflated.
     */
    public class LocalViewHolder extends RecyclerView.ViewHolder {

        protected View localItemView;
        protected TextView exposure_time;
        protected TextView exposure_length;
        protected Button exposure_upload;
        protected Button play_pause;
        protected SeekBar exposure_seekBar;
        protected Button btn_delete;

        public LocalViewHolder(View itemView) {
            super(itemView);
            this.localItemView = itemView;
            exposure_time = ButterKnife.findById(localItemView, R.id.exposure_time);
            exposure_length = ButterKnife.findById(localItemView, R.id.exposure_length);
            exposure_upload = ButterKnife.findById(localItemView, R.id.exposure_upload);
            play_pause = ButterKnife.findById(localItemView, R.id.play_pause);
            exposure_seekBar = ButterKnife.findById(localItemView, R.id.exposure_seekbar);
            btn_delete = ButterKnife.findById(localItemView, R.id.btn_delete);
        }
    }

    /**
     * Receives only the playback action registered in setupReceiver; a missing state extra
     * defaults to 0 and matches no case.
     */
    class PlayProBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //将播放进度和音频总时长发过来
            if (intent != null) {
                int duration;
                // state = 1:加载状态；2：正常播放；3：播放完成；4：错误状态；5：播放暂停
                int state = intent.getIntExtra("state", 0);
                switch (state) {
                    // In state 1 the duration extra is the total length and becomes the maximum;
                    // in state 2 the same key carries the current position.
                    case 1://加载状态
                        //播放的总时长
                        duration = intent.getIntExtra("duration", 0);
                        if (exposure_seekBar != null) {
                            exposure_seekBar.setMax(duration);
                        }
                        break;
                    case 2://正常状态
                        //播放的进度
                        duration = intent.getIntExtra("duration", 0);
                        if (exposure_seekBar != null) {
                            exposure_seekBar.setProgress(duration);
                        }
                        break;
                    case 3://播放完成
                    case 4://错误状态
                        // The reset and the flag change happen only when both player views exist;
                        // otherwise isPlaying is left as it was.
                        if (exposure_seekBar != null && btn_play_pause != null) {
                            exposure_seekBar.setProgress(0);
                            btn_play_pause.setBackgroundResource(R.drawable.ic_paly);
                            isPlaying = false;
                        }
                        break;
                    case 5://播放暂停 或者停止
                        // Acts only while playing, so a pause report during a pause changes
                        // nothing; it relies on the player views being set whenever isPlaying is
                        // true, and it sends the pause back to the service.
                        if (isPlaying) {
                            btn_play_pause.setBackgroundResource(R.drawable.ic_paly);
                            isPlaying = !isPlaying;
                            VoicePlayService.openPausePlayer(mContext, isPlaying);
                            // A true value here means a full stop: progress goes to zero,
                            // voicePath is cleared so the next click starts a new clip, and the
                            // service is stopped.
                            boolean fullStop = intent.getBooleanExtra("isPlaying", false);
                            if (fullStop) {
                                exposure_seekBar.setProgress(0);
                                btn_play_pause.setBackgroundResource(R.drawable.ic_paly);
                                isPlaying = false;
                                voicePath = "";
                                VoicePlayService.stopService(mContext);
                            }
                        }
                        break;
                }
            }
        }
    }
}
