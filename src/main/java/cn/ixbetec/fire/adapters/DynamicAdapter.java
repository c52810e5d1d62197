/*
 * Binds exposure records to swipeable RecyclerView cards that show the rule, address, date,
 * formatted plate and a shot counter. Tapping the gun sends a bullet toward the car and plays a
 * sound. For a record not yet shot, it also posts a request, and a successful reply raises the
 * count and rebinds the card. When pageType is 300 a card can be swiped to reveal a delete button.
 * After confirmation that button asks the server to delete the record and broadcasts a
 * RefreshNetExposureEvent instead of editing the list here. The sound pool is created on first use
 * and shared by all cards.
 */
package cn.ixbetec.fire.adapters;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.ixbetec.common.utils.DeviceUtil;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.activitys.DynamicDetailActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.dialogs.FireDialog;
import cn.ixbetec.fire.events.RefreshNetExposureEvent;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.models.DynamicItem;
import cn.ixbetec.fire.utils.NetConstant;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 糗事列表
 */
public class DynamicAdapter extends RecyclerSwipeAdapter<DynamicAdapter.DynamicViewHolder> {
    private Activity mContext;
    private int pageType;
    private final int screenWidth;
    /**
     * This is the caller's list, reversed in place by the constructor, so the caller sees the new
     * order too.
     */
    private List<DynamicItem> lists;

    public DynamicAdapter(Activity context, List<DynamicItem> lists, int pagetype) {
        this.lists = lists;
        Collections.reverse(this.lists); // 倒序
        mContext = context;
        pageType = pagetype;
        // Read once and used later to work out how far the bullet travels.
        screenWidth = DeviceUtil.getScreenWidth(mContext);
    }

    @Override
    public DynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic, parent, false);
        return new DynamicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DynamicViewHolder holder, final int position) {
        final DynamicItem dynamicItem = lists.get(position);

        holder.tv_rule.setText(dynamicItem.exposureType);
        holder.tv_address.setText(dynamicItem.address);

        // timestamp is taken as seconds. Multiplying by 1000L turns it into milliseconds in long
        // arithmetic before the Date is built.
        String timeString = getCurrentTimeFormat(dynamicItem.timestamp * 1000L);
        holder.tv_date.setText(timeString);

        String plate = dynamicItem.plate;
        // The plate is split after its first two characters and joined with a middle dot, so
        // "ab12345" becomes "AB·12345". A plate shorter than two characters makes substring throw.
        String plate1 = plate.substring(0, 2);
        String plate2 = plate.substring(2, plate.length());

        String full = plate1 + "·" + plate2;
        holder.tv_number.setText(full.toUpperCase());
        holder.tv_shot_num.setText(String.valueOf(dynamicItem.disgustingNum));

        //设置侧滑功能开关
        holder.swipeLayout.setSwipeEnabled(pageType == 300);

        // A tap anywhere on the card opens the detail screen for this record.
        holder.itemCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DynamicDetailActivity.open(mContext, dynamicItem);
            }
        });

        // A record already shot shows the bullet mark straight away, at a fresh random offset on
        // each bind.
        if (dynamicItem.isDisgusting == 1) {
            showShotBullet(holder.iv_shot_bullet);
        } else {
            holder.iv_shot_bullet.setVisibility(View.GONE);
        }

        //恶心开枪
        holder.iv_gun_shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userId = SharedUtil.getInstance().getUserId();
                // A null user id means nobody is logged in. In that case there is no animation or
                // request, only a prompt and the login screen.
                if (null == userId) {
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                    LoginActivity.open(mContext);
                } else {
                    // 子弹x方向移动的距离为枪到汽车的距离
                    int carWidth = holder.fl_car.getWidth();
                    int gunWidth = holder.rl_gun.getWidth();
                    int margin = DeviceUtil.dpToPx(mContext.getResources(), 20);
                    // Example: a 1080px screen, a 400px car, a 200px gun and 20dp at density 3
                    // (60px) give trans 420, so the bullet flies 420px to the left.
                    int trans = screenWidth - carWidth - gunWidth - margin;

                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -trans,
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                    // The mark appears only when this 600 ms flight ends, through the end listener
                    // below.
                    animation.setDuration(600L);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showShotBullet(holder.iv_shot_bullet);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Sound and animation run on every tap; only the network request below is
                    // limited to records not yet shot.
                    playSoundPool();
                    holder.iv_bullet.startAnimation(animation);

                    // 只有未装逼的才能装逼
                    if (dynamicItem.isDisgusting != 1) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("index", dynamicItem.index);
                        Svr.builder(mContext, BaseResponse.class)
                                .method(Request.Method.POST)
                                .url(NetConstant.DISGUSTING)
                                .requestParams(params)
                                .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                                    @Override
                                    public void onFinishResponse(boolean isSuccess, BaseResponse response, VolleyError error) {

                                        if (isSuccess) {
                                            // Checking isDisgusting again means a second reply for
                                            // the same record cannot raise the count twice. A
                                            // reply with a non-zero error code changes nothing and
                                            // shows nothing.
                                            if (response.getErrorCode() == 0 && dynamicItem.isDisgusting == 0) {
                                                ++dynamicItem.disgustingNum;
                                                dynamicItem.isDisgusting = 1;
                                                // position is the one captured at bind time.
                                                // Rebinding shows the mark through the isDisgusting
                                                // branch above.
                                                notifyItemChanged(position);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .post2Queue();
                    }
                }
            }
        });

        //删除曝光
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FireDialog fireDialog = new FireDialog(mContext).setMessage("确定删除此条上传曝光吗？");

                fireDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fireDialog.dismiss();
                    }
                });
                fireDialog.setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fireDialog.dismiss();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("index", dynamicItem.index);
                        // Unlike the shot request, no HTTP method is set on this builder.
                        Svr.builder(mContext, BaseResponse.class)
                                .url(NetConstant.DELETEMYEXPOSURE)
                                .requestParams(params)
                                .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                                    @Override
                                    public void onFinishResponse(boolean isSuccess, BaseResponse response, VolleyError error) {
                                        if (isSuccess) {
                                            if (response.getErrorCode() == 0) {
                                                RefreshNetExposureEvent event = new RefreshNetExposureEvent();
                                                event.setIndex(dynamicItem.index);
                                                // The adapter does not remove the item itself; the
                                                // event carries the record's index to whoever
                                                // listens.
                                                EventBus.getDefault().post(event);
                                                Toast toast = Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }
                                        } else {
                                            Toast toast = Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    }
                                })
                                .post2Queue();
                    }
                });
                // Nothing is sent until the positive button is pressed; cancel only closes the
                // dialog.
                fireDialog.show();
            }
        });

    }

    /**
     * soundId stays 0 until the asset load returns an id.
     */
    private int soundId;
    private SoundPool mSoundPool;

    private void playSoundPool() {
        if (mSoundPool == null) {
            // Up to 5 streams can play at once, so quick repeated taps overlap.
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
            try {
                AssetFileDescriptor afd = mContext.getAssets().openFd("shoot.wav");
                soundId = mSoundPool.load(afd, 1);
                afd.close();
                // Loading is asynchronous, so this listener plays the sample once it is ready,
                // which covers the first tap.
                mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        mSoundPool.play(soundId, 1, 1, 1, 0, 1.0f);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If opening the asset failed, soundId stays 0 and no sound is ever played. Loading is not
        // retried because mSoundPool is already set.
        if (soundId != 0) {
            mSoundPool.play(soundId, 1, 1, 1, 0, 1.0f);
        }
    }

    private void showShotBullet(ImageView imageView) {
        // 显示装逼
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Example: density 2 gives maxMargin 136, so the mark lands between 0 and 135px from the
        // left edge.
        int maxMargin = (int) (68 * mContext.getResources().getDisplayMetrics().density);
        int marginLeft = new Random().nextInt(maxMargin);
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        // New layout params replace the old ones on every call, so the offset is chosen again each
        // time.
        imageView.setLayoutParams(layoutParams);
        imageView.setVisibility(View.VISIBLE);
    }

    private static String getCurrentTimeFormat(long current) {
        // A new formatter is created on each call, and it uses the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(current);
        return formatter.format(curDate);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }


    //  侧滑layout资源id
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same id, so the swipe adapter finds the SwipeLayout in each card
        // by this id.
        return R.id.swipe;
    }

    public class DynamicViewHolder extends RecyclerView.ViewHolder {
        protected View dynamicItemView;
        protected LinearLayout itemCardView;
        protected TextView tv_rule;
        protected TextView tv_number;
        protected TextView tv_shot_num;
        protected ImageView iv_gun_shot;
        protected TextView tv_date;
        protected TextView tv_address;
        protected ImageView iv_bullet;
        protected FrameLayout fl_car;
        protected RelativeLayout rl_gun;
        protected ImageView iv_shot_bullet;
        protected SwipeLayout swipeLayout;
        protected Button btn_delete;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            dynamicItemView = itemView;
            // Views are looked up once for each inflated card, so binding only has to set content.
            itemCardView = ButterKnife.findById(dynamicItemView, R.id.cardView);
            tv_rule = ButterKnife.findById(dynamicItemView, R.id.tv_rule);
            tv_number = ButterKnife.findById(dynamicItemView, R.id.tv_number);
            tv_shot_num = ButterKnife.findById(dynamicItemView, R.id.tv_shot_num);
            iv_gun_shot = ButterKnife.findById(dynamicItemView, R.id.iv_gun_shot);
            tv_date = ButterKnife.findById(dynamicItemView, R.id.tv_date);
            tv_address = ButterKnife.findById(dynamicItemView, R.id.tv_address);
            iv_bullet = ButterKnife.findById(dynamicItemView, R.id.iv_bullet);
            fl_car = ButterKnife.findById(dynamicItemView, R.id.fl_car);
            rl_gun = ButterKnife.findById(dynamicItemView, R.id.rl_gun);
            iv_shot_bullet = ButterKnife.findById(dynamicItemView, R.id.iv_shot_bullet);
            swipeLayout = ButterKnife.findById(dynamicItemView, R.id.swipe);
            btn_delete = ButterKnife.findById(dynamicItemView, R.id.btn_delete);

        }
    }
}
