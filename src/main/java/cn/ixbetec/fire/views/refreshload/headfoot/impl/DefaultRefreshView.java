/*
 * Pull-to-refresh header that shows a status message and an indicator view. onStateChange swaps
 * the message text and, while loading, starts a Timer that every 200 ms tells a Handler to tilt
 * the indicator to a random angle; returning to the normal state cancels it. While the user drags,
 * onOverScroll rotates the indicator in step with the pull distance.
 */
package cn.ixbetec.fire.views.refreshload.headfoot.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.ixbetec.fire.R;
import cn.ixbetec.fire.views.refreshload.headfoot.RefreshView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 刷新头默认样式view
 *
 *
 */
public class DefaultRefreshView extends RefreshView {

    private View iv_indicator;
    private TextView tv_fresh_msg;

    public DefaultRefreshView(Context context) {
        super(context);
        init();
    }

    public DefaultRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DefaultRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // At a density of 2.0 the 48 dp floor is 96 pixels.
        setMinimumHeight((int) (48 * getContext().getResources().getDisplayMetrics().density));//设置最小高度为48dp
        View headerView = View.inflate(getContext(), R.layout.refresh_header_view, null);
        iv_indicator = headerView.findViewById(R.id.iv_refresh_header_indicator);
        tv_fresh_msg = (TextView) headerView.findViewById(R.id.tv_fresh_msg);
        tv_fresh_msg.setText(R.string.refresh_state_normal);
        addView(headerView);
    }


    @Override
    protected void onStateChange(int newState, int oldState) {
        switch (newState) {
            // States 0, 1 and 2 select the normal, loading and ready messages. Only states 0 and 1
            // touch the timer, and any other value changes nothing.
            case 0:
                tv_fresh_msg.setText(R.string.refresh_state_normal);
                stopRandomDistance();
                break;
            case 1:
                tv_fresh_msg.setText(R.string.refresh_state_loading);
                randomDistance();
                break;

            case 2:
                tv_fresh_msg.setText(R.string.refresh_state_ready);
                break;
        }
    }

    private Timer timer;


    /**
     * 随机动画
     */
    private void randomDistance() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it only posts a message, and
                // the view is rotated on the Handler's thread.
                handler.sendEmptyMessage(100);
            }
        }, 0, 200);

    }

    private void stopRandomDistance() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Created with no Looper argument, this Handler runs on the thread that constructed the view.
     * Each message sets a rotation from 0 to 29 degrees about the indicator's centre.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int randomAngle = new Random().nextInt(30);
            iv_indicator.setPivotX(iv_indicator.getMeasuredWidth() / 2);
            iv_indicator.setPivotY(iv_indicator.getMeasuredHeight() / 2);
            iv_indicator.setRotation(randomAngle);
        }
    };

    /**
     * Nothing rotates until the pull passes 60. Between 61 and 299 the angle is the distance minus
     * 180, so 61 gives -119, 180 gives 0 and 299 gives 119; from 300 on it stays at 120.
     */
    @Override
    protected void onOverScroll(int overScrollDistance, boolean isInDrag) {
        super.onOverScroll(overScrollDistance, isInDrag);

        iv_indicator.setPivotX(iv_indicator.getMeasuredWidth() / 2);
        iv_indicator.setPivotY(iv_indicator.getMeasuredHeight() / 2);
        final int dest = 60;
        if (overScrollDistance > dest) {
            if (overScrollDistance - dest < 240) {
                iv_indicator.setRotation(overScrollDistance - dest - 120);
            } else {
                iv_indicator.setRotation(120);
            }
        }
    }
}
