/*
 * Shows a ranked list of plates, each row with its rank, exposure count, formatted plate and shot
 * counter, and lets a logged-in user fire at a row. onBindViewHolder fills a row from the shared
 * list and sets two click handlers: the row opens the plate's detail screen, and the gun icon
 * plays a bullet animation and a sound from a SoundPool built on first use. The first successful
 * shot at a plate also posts a request whose reply updates the list item in place and rebinds that
 * row. showShotBullet places the hit marker at a random offset, both when a bound item is already
 * marked and when an animation ends.
 */
package cn.ixbetec.fire.adapters;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.ixbetec.common.utils.DeviceUtil;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.activitys.BlackDetailActivity;
import cn.ixbetec.fire.activitys.LoginActivity;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.models.DynamicItem;
import cn.ixbetec.fire.utils.NetConstant;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Keeps the caller's list reference, so changes made here to its items are seen by the caller, and
 * the caller's changes appear after a notify call.
 */
public class LocListAdapter extends RecyclerView.Adapter<LocListAdapter.LocListViewHolder> {
    private final List<DynamicItem> lists;
    private Activity mContext;
    private SoundPool mSoundPool;
    /**
     * Sound id returned by the load in playSoundPool; it is set once, on the first shot, and
     * reused by every later shot.
     */
    private int soundId;

    public LocListAdapter(Activity context, List<DynamicItem> lists) {
        this.lists = lists;
        this.mContext = context;
    }

    @Override
    public LocListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final LocListViewHolder holder, final int position) {
        final DynamicItem dynamicItem = lists.get(position);
        // The rank is one-based and comes from the adapter position, so it follows list order
        // rather than any field of the item.
        holder.tv_black_car.setText("NO." + (position + 1));
        String times = String.valueOf(dynamicItem.exposureTimes);
        String text = "被曝光" + times + "次";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        // Finds where the count starts so only its digits get the color; for a count of 12 the
        // label is six characters, the digits sit at index 3 and 4, and the span runs from 3 to 5
        // exclusive. The prefix holds no digits, so indexOf always finds the count itself.
        int startIndex = text.indexOf(times);
        stringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tab_title_text)), startIndex, startIndex + (times.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_exposure_num.setText(stringBuilder);
        // Splits the plate after its first two characters and joins the parts with a middle dot,
        // so "ab1234" is shown as "AB·1234"; the plate needs at least two characters or substring
        // throws.
        String plate1 = dynamicItem.plate.substring(0, 2);
        String plate2 = dynamicItem.plate.substring(2, dynamicItem.plate.length());
        String full = plate1 + "·" + plate2;
        holder.tv_black_level.setText(full.toUpperCase());
        // A new listener is made on every bind and captures this item, so a recycled row always
        // opens the plate it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlackDetailActivity.open(mContext, dynamicItem.plate, dynamicItem.areaCode);
            }
        });
        holder.tv_shot_num.setText("" + dynamicItem.disgustingNum);
        // isDisgusting 1 means this user already shot the plate; otherwise the marker is hidden,
        // because a recycled row may still show one from an earlier item.
        if (dynamicItem.isDisgusting == 1) {
            showShotBullet(holder.iv_shot_bullet);
        } else {
            holder.iv_shot_bullet.setVisibility(View.GONE);
        }
        holder.iv_gun_shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入是否登录的判断
                String userId = SharedUtil.getInstance().getUserId();
                // With no stored user id the shot is refused and the login screen opens; there is
                // no animation, sound or request.
                if (TextUtils.isEmpty(userId)) {
                    Toast toast = Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    LoginActivity.open(mContext);
                } else {
                    // The bullet slides left by 80 dp, converted to pixels, over 600 ms, and the
                    // marker only appears when the motion ends.
                    int distance = DeviceUtil.dpToPx(mContext.getResources(), 80);
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -distance, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                    translateAnimation.setDuration(600);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                    holder.iv_bullet.startAnimation(translateAnimation);
                    playSoundPool();
                    // A plate that is already marked still gets the animation and sound, but the
                    // request is sent only for an unmarked plate.
                    if (dynamicItem.isDisgusting == 1) {
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("plate", dynamicItem.plate);
                    params.put("areaCode", dynamicItem.areaCode);
                    // Posts plate and area code as a POST request. The callback runs later, so it
                    // checks the item again before changing it.
                    Svr.builder(mContext, BaseResponse.class).method(Request.Method.POST).url(NetConstant.DISGUSTINGBLACK).requestParams(params).finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                        @Override
                        public void onFinishResponse(boolean success, BaseResponse result, VolleyError error) {
                            if (success) {
                                if (result.getErrorCode() == 0) {
                                    // Two quick taps can each send a request before either
                                    // returns; this check lets only the first success raise the
                                    // count.
                                    if (dynamicItem.isDisgusting == 0) {
                                        dynamicItem.disgustingNum += 1;
                                        dynamicItem.isDisgusting = 1;
                                        // Uses the position captured at bind time. Rebinding the
                                        // row shows the new count and, through the isDisgusting
                                        // check, the marker.
                                        notifyItemChanged(position);
                                    }
                                }
                            } else {
                                // Only a failed request shows a toast; a reply with a nonzero
                                // error code leaves the item unchanged without notice.
                                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).post2Queue();
                }
            }
        });
    }


    /**
     * The first call builds the pool, with up to five streams on the music stream, and loads the
     * asset. Loading is asynchronous, so the completion listener plays the first shot once
     * decoding ends, and later calls play directly with the stored id.
     */
    private void playSoundPool() {
        //生成SoundPool句柄
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
            try {
                //AssetFileDescriptor是Android提供用以打开特定存储机制下（目前主要是资源和对象）文件的类。
                AssetFileDescriptor afd = mContext.getAssets().openFd("shoot.wav");
                //将音效与soundPool建立关联
                soundId = mSoundPool.load(afd, 1);
                // The descriptor is closed as soon as load has taken it.
                afd.close();
                mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        //播放音效
                        //正常读取音效文件的话就播放音效
                        mSoundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // soundId stays 0 if the asset could not be opened, so later calls skip playback.
        if (soundId != 0) {
            mSoundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    private void showShotBullet(ImageView shotBullet) {
        shotBullet.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margin in pixels: a random part below 100 dp plus a fixed 80 px. At density 2,
        // nextInt(200) gives 0 to 199, so the margin is 80 to 279.
        int margin = new Random().nextInt((int) (100 * mContext.getResources().getDisplayMetrics().density)) + 80;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = margin;
        // New layout params are set on every call, so the marker moves to a new spot each time the
        // row binds or a shot ends.
        shotBullet.setLayoutParams(layoutParams);
    }

    /**
     * Looks up each child view once when the row is inflated; ButterKnife.findById does the cast
     * that findViewById callers do by hand.
     */
    public static class LocListViewHolder extends RecyclerView.ViewHolder {
        protected View itemView;
        protected TextView tv_black_level;
        protected TextView tv_black_car;
        protected TextView tv_exposure_num;
        protected ImageView iv_gun_shot;
        public ImageView iv_bullet;
        protected TextView tv_shot_num;
        public ImageView iv_shot_bullet;

        public LocListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv_black_level = (TextView) itemView.findViewById(R.id.tv_black_level);
            tv_black_car = (TextView) itemView.findViewById(R.id.tv_black_car);
            tv_exposure_num = (TextView) itemView.findViewById(R.id.tv_exposure_num);
            iv_gun_shot = ButterKnife.findById(itemView, R.id.iv_gun_shot);
            tv_shot_num = ButterKnife.findById(itemView, R.id.tv_shot_num);
            iv_bullet = ButterKnife.findById(itemView, R.id.iv_bullet);
            iv_shot_bullet = ButterKnife.findById(itemView, R.id.iv_shot_bullet);
        }
    }

}
