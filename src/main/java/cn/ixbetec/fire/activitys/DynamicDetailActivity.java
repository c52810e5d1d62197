/*
 * Shows one reported item: its plate, type, date, address, description, voice clip and step count.
 * The item comes either as a DynamicItem in the intent or from a server request by index, and
 * setupData fills the views from it. Voice playback runs in VoicePlayService: the activity sends
 * start, pause and seek commands, and a broadcast receiver feeds back duration, progress and end
 * states, while the start and playing flags carry state between the two sides. Stepping on the
 * item can start from the button or from the drag layout's shot callback; either way it plays a
 * local sound and posts a request that bumps the count when it succeeds.
 */
package cn.ixbetec.fire.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ixbetec.common.utils.DateUtil;
import cn.ixbetec.common.utils.ShareSdkUtil;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.dialogs.ShareDialog;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.models.DynamicItem;
import cn.ixbetec.fire.models.ExposureDetailResponse;
import cn.ixbetec.fire.models.UserSaveObj;
import cn.ixbetec.fire.sound.VoicePlayService;
import cn.ixbetec.fire.utils.NetConstant;
import cn.ixbetec.fire.views.DragChildLayout;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.io.IOException;
import java.util.HashMap;

public class DynamicDetailActivity extends BaseAppCompatActivity{


    @Bind(R.id.btn_left)
    ImageView btnLeft;
    @Bind(R.id.tv_rule)
    TextView tvRule;
    @Bind(R.id.tv_number)
    TextView tvNumber;
    @Bind(R.id.iv_play_stop)
    ImageView ivPlayStop;
    @Bind(R.id.tv_date)
    TextView tvDate;
    @Bind(R.id.tv_address)
    TextView tvAddress;
    @Bind(R.id.tv_msg)
    TextView tvMsg;
    @Bind(R.id.tv_center)
    TextView tvCenter;
    @Bind(R.id.btn_step_on)
    Button btnStepOn;
    @Bind(R.id.btn_apply)
    Button btnApply;
    @Bind(R.id.tv_share)
    TextView tvShare;
    @Bind(R.id.seekbar)
    SeekBar seekBar;
    @Bind(R.id.rl_play)
    RelativeLayout rlPlay;
    @Bind(R.id.tv_play_time)
    TextView tvPlayTime;
    @Bind(R.id.ll_drag_child)
    DragChildLayout dragChildLayout;
    @Bind(R.id.v_split2)
    View vSplit2;

    /**
     * Stays null until setupData receives a non-null item. The shot listener and
     * clickExposureTimes check it, so stepping does nothing before the data has arrived.
     */
    private DynamicItem dynamicItem;
    private SoundPool mSoundPool;

    /**
     * Created and registered on the first play click; a null value means it is not registered, and
     * onDestroy relies on that.
     */
    private PlayProBroadCastReceiver receiver;
    /**
     * start is set once openStartPlayer has been sent and cleared by a state 4 broadcast. playing
     * records whether the clip should be sounding, and onPause and onResume read it.
     */
    private boolean start;
    private boolean playing;

    private String urlVoice;
    /**
     * Sample id returned by SoundPool.load; it stays 0 if loading the asset threw, and
     * playSoundPool then skips later plays.
     */
    private int soundId;
    /**
     * Server key of the shown item, taken from the item in setupData and sent with the step and
     * appeal requests.
     */
    private String index;

    /**
     * Passes the whole item, so the detail screen renders it without a request. DynamicItem
     * travels as a Parcelable extra.
     */
    public static void open(Context context, DynamicItem dynamic) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("dynamicItem", dynamic);
        context.startActivity(intent);
    }

    /**
     * Opens by server index with no intent flags, so the activity must fetch the item itself.
     */
    public static void open(Context mContext, String id) {
        open(mContext, 0, id);
    }

    public static void open(Context mContext, int flags, String id) {
        Intent intent = new Intent(mContext, DynamicDetailActivity.class);
        intent.putExtra("index", id);
        intent.setFlags(flags);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);

        setupView();

        // A non-empty index takes priority over any parcelled item. If neither extra is present,
        // setupData receives null and the views keep their layout defaults.
        String index = getIntent().getStringExtra("index");
        if (!TextUtils.isEmpty(index)) {
            reqDetailData(index);
        } else {
            dynamicItem = getIntent().getParcelableExtra("dynamicItem");
            setupData(dynamicItem);
        }
    }

    private void reqDetailData(String index) {
        if (!TextUtils.isEmpty(index)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("index", index);
            Svr.builder(this, ExposureDetailResponse.class)
                    .url(NetConstant.GETEXPOSUREDETAIL)
                    .requestParams(params)
                    .finishListener(new VolleyRequest.FinishListener<ExposureDetailResponse>() {
                        @Override
                        public void onFinishResponse(boolean isSuccess, ExposureDetailResponse response, VolleyError error) {
                            // A network success with a non-zero error code leaves the screen
                            // unfilled and shows no message.
                            if (isSuccess) {
                                if (response.getErrorCode() == 0) {
                                    setupData(response.eb);
                                }
                            } else {
                                Toast.makeText(DynamicDetailActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).post2Queue();
        }
    }


    private void setupData(DynamicItem dynamicItem) {
        if (dynamicItem != null) {
            this.dynamicItem = dynamicItem;
            this.index = dynamicItem.index;
            // The play row appears only when the item has a voice URL, which is the only path to
            // clickPlayOrStop.
            if(!TextUtils.isEmpty(dynamicItem.voiceUrl)){
                this.urlVoice = dynamicItem.voiceUrl;
                rlPlay.setVisibility(View.VISIBLE);
            }else{
                rlPlay.setVisibility(View.GONE);
            }
            // The length is floored to whole seconds, so 12.7 shows as "时长：12秒". The receiver
            // later replaces this text with the mm:ss value from the player.
            String content = "时长：" + (int) Math.floor(dynamicItem.voiceLength) + "秒";
            tvPlayTime.setText(content);

            // The L suffix makes the multiplication run in long arithmetic when timestamp is an
            // int, so large values do not overflow.
            tvDate.setText(DateUtil.formatDate(dynamicItem.timestamp*1000L));
            String address = dynamicItem.areaCode + dynamicItem.address;
            tvAddress.setText(address);

            // The plate must have at least two characters, or substring throws. For example,
            // "ab1234" splits into "ab" and "1234", joins as "ab·1234" and is shown as "AB·1234".
            String plate = dynamicItem.plate;
            String citys = plate.substring(0, 2);
            String num = plate.substring(2, plate.length());
            String p = citys + "·" + num;
            tvNumber.setText(p.toUpperCase());

            tvRule.setText(dynamicItem.exposureType);

            if(TextUtils.isEmpty(dynamicItem.detail)){
                tvMsg.setText("暂无描述");
            }else{
                tvMsg.setText(dynamicItem.detail);
            }

            //申诉按钮是否要显示
            String localId = SharedUtil.getInstance().getUserId();
            // The appeal button becomes visible only when the logged-in user's saved plate equals
            // this plate exactly (equals is case sensitive). When the two plates differ, both
            // views keep their layout visibility.
            if (!TextUtils.isEmpty(localId)) {
                UserSaveObj userObj = UserSaveObj.getUser(localId);
                String localPlate = userObj.getPlate();
                if (TextUtils.isEmpty(localPlate)) {
                    btnApply.setVisibility(View.GONE);
                    vSplit2.setVisibility(View.GONE);
                } else {
                    if (localPlate.equals(plate)) {
                        btnApply.setVisibility(View.VISIBLE);
                        vSplit2.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                btnApply.setVisibility(View.GONE);
            }

            //设置踩的次数
            int exposureNum = dynamicItem.disgustingNum;
            // A count of 0 shows just "踩", and a count of 3 shows "踩3". The highlight colour marks
            // an item the user has already stepped on.
            btnStepOn.setText(0 == exposureNum ? "踩" : "踩" + exposureNum);
            if (dynamicItem.isDisgusting == 1) {
                btnStepOn.setTextColor(getResources().getColor(R.color.tab_title_text));
            }
        }
    }


    private void setupView() {
        // Only the end of a drag has an effect. Once playback has been started, the service seeks
        // to the position where the thumb was released. Before that, dragging only moves the bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(start){
                    VoicePlayService.openProgressPlayer(DynamicDetailActivity.this,seekBar.getProgress());
                }
            }
        });

        // The sound plays on every shot. The request is sent only when a user is logged in, the
        // item has loaded and it has not already been stepped on.
        dragChildLayout.setOnShotListener(new DragChildLayout.OnShotListener() {
            @Override
            public void shotListener() {
                playSoundPool();
                String userId = SharedUtil.getInstance().getUserId();
                // Before the detail has loaded there is no item to step on yet.
                if(!TextUtils.isEmpty(userId) && null != dynamicItem){
                    if(dynamicItem.isDisgusting != 1){
                        reqDisgust();
                    }
                }
            }
        });

    }



    /**
     * Reacts to the service's state codes. 1 means ready: it sets the bar's maximum and re-enables
     * the button. 2 reports the current position. 3 resets the bar and icon but keeps start set,
     * so the next click goes through openPausePlayer instead of reloading. 4 resets everything.
     */
    class PlayProBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", 0);
            switch (state){
                case 1:
                    // The value is shown through toTime, which treats it as milliseconds; a
                    // missing extra gives 0.
                    int duration = intent.getIntExtra("duration", 0);
                    seekBar.setMax(duration);
                    tvPlayTime.setText(toTime(duration));
                    // The button was disabled on the first click, so it cannot be toggled until
                    // the service reports it is ready or has reset.
                    ivPlayStop.setClickable(true);
                    break;
                case 2:
                    // In state 2 the same "duration" extra carries the current position, not the
                    // total length.
                    duration = intent.getIntExtra("duration", 0);
                    seekBar.setProgress(duration);
                    tvPlayTime.setText(toTime(duration));
                    break;
                case 3:
                    seekBar.setProgress(0);
                    ivPlayStop.setImageResource(R.drawable.ic_paly);
                    playing = false;
                    break;
                case 4:
                    seekBar.setProgress(0);
                    ivPlayStop.setImageResource(R.drawable.ic_paly);
                    // Clearing start and freeing the button makes the next click load the URL
                    // from scratch.
                    start = false;
                    playing = false;
                    ivPlayStop.setClickable(true);
                    break;
            }
        }
    }

    private void setupReceiver() {
        // 只注册一次，避免重复注册导致泄漏
        if (receiver != null) {
            return;
        }
        receiver = new PlayProBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one the service broadcasts, or no state updates
        // arrive.
        intentFilter.addAction("com.wedo.mediaplayer.playduration");//进度条  播放ed进度
        registerReceiver(receiver, intentFilter);//注册广播
    }



    @OnClick(R.id.iv_play_stop)
    public void clickPlayOrStop() {
        setupReceiver();
        // The first click loads the URL and disables the button until a state 1 or state 4
        // broadcast arrives. Later clicks show the opposite icon, flip playing and send the new
        // state to the service.
        if (!start) {
            setupMedia(urlVoice);
            ivPlayStop.setClickable(false);
        } else {//播放 && 暂停
            if(playing){
                ivPlayStop.setImageResource(R.drawable.ic_paly);
            }else{
                ivPlayStop.setImageResource(R.drawable.ic_stop);
            }
            playing = !playing;
            VoicePlayService.openPausePlayer(DynamicDetailActivity.this, playing);
        }
    }

    /**
     * The flags and the stop icon are set right away, before the service has confirmed anything.
     */
    private void setupMedia(String url) {
        VoicePlayService.openStartPlayer(DynamicDetailActivity.this, url);
        start = true;
        playing = true;
        ivPlayStop.setImageResource(R.drawable.ic_stop);
    }


    @OnClick(R.id.btn_left)
    public void clickLeftReturn() {
        finish();
    }

    @OnClick(R.id.tv_share)
    public void clickShare() {
        ShareDialog dialog = new ShareDialog(this);
        String detailURL = "http://www.share-host.example/mobile/download.html";
        String string_imgUrl = ShareSdkUtil.getImgStrByResource(this, R.drawable.icon_share);
        String sina_imgUrl = ShareSdkUtil.getImgStrByResource(this, R.drawable.setting_sina_share_img);
        String msg = getResources().getString(R.string.share_content);
        String title = "开腔";
        // The page link and two image strings built from drawables are passed to the dialog, which
        // does the actual sharing.
        dialog.share(2, title, msg, string_imgUrl, sina_imgUrl, detailURL);
    }

    @OnClick(R.id.btn_step_on)
    public void clickExposureTimes() {
        String localId = SharedUtil.getInstance().getUserId();
        // A logged-out user sees a centred toast and is sent to login. A logged-in user whose item
        // has not loaded gets no response.
        if(TextUtils.isEmpty(localId)){
            Toast toast = Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            LoginActivity.open(this);
        }else{
            if (null != dynamicItem) {
                if (dynamicItem.isDisgusting == 1) {
                    Toast toast = Toast.makeText(this, "您已经踩了", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The sound and the shot-hole effect come before the request, so they appear
                    // even if the request later fails.
                    playSoundPool();
                    dragChildLayout.showShotHole();
                    reqDisgust();
                }
            }
        }
    }

    /**
     * On success the button changes to the loaded count plus one, and dynamicItem is marked as
     * stepped on so a second step only shows the "already stepped" message.
     */
    private void reqDisgust() {
        HashMap<String, String> params = new HashMap<>();
        params.put("index", index);
        Svr.builder(this, BaseResponse.class)
                .url(NetConstant.DISGUSTING)
                .requestParams(params)
                .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                    @Override
                    public void onFinishResponse(boolean isSuccess, BaseResponse baseResponse, VolleyError error) {
                        if (isSuccess) {
                            if (baseResponse.getErrorCode() == 0) {
                                // The count is computed from the value loaded with the item, so a
                                // loaded 4 is shown as "踩5". disgustingNum itself is not updated.
                                int exposureNum = dynamicItem.disgustingNum;
                                exposureNum += 1;
                                btnStepOn.setText("踩" + exposureNum);
                                btnStepOn.setTextColor(getResources().getColor(R.color.tab_title_text));
                                dynamicItem.isDisgusting = 1;
                            }
                        } else {
                            // On failure isDisgusting stays unchanged, so the user can step again
                            // and retry.
                            Toast.makeText(DynamicDetailActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .post2Queue();
    }

    @OnClick(R.id.btn_apply)
    public void clickApply() {
        //进入到申诉界面
        AppealActivity.open(this, index);
    }


    /**
     * The first call creates the pool with up to five streams and loads the asset in the
     * background, and the load-complete listener plays it. Later calls play right away, but only
     * if a sample id was obtained.
     */
    private void playSoundPool(){
        if(null == mSoundPool){
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
            AssetFileDescriptor openFd;
            try {
                openFd = getAssets().openFd("pingpang.wav");
                soundId = mSoundPool.load(openFd, 1);
                openFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    mSoundPool.play(soundId, 1, 1, 1, 0, 1.0f);
                }
            });
        }else{
            if(soundId != 0){
                mSoundPool.play(soundId, 1, 1, 1, 0, 1.0f);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if a play click registered it; unregistering one that
        // was never registered would throw.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the voice service entirely, not just the playback.
        VoicePlayService.stopService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused without clearing playing, so onResume knows to resume it.
        if(playing){
            VoicePlayService.openPausePlayer(this,false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(playing){
            VoicePlayService.openPausePlayer(this,true);
        }
    }

    /**
     * Turns milliseconds into mm:ss, dropping hours. For example, 125000 becomes 125 seconds,
     * which is 2 minutes and 5 seconds, giving "02:05". Because minute is reduced modulo 60,
     * 3725000 also gives "02:05".
     */
    public static String toTime(int time) {

        time /= 1000;
        int minute = time / 60;
        int hour = minute / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

}
