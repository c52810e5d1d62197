/*
 * Builds a full-width popup keyboard at the bottom of the screen. Its keys are the characters of
 * the target string plus a final "完成" key. Tapping a character posts a ModifyCarNumberDialogEvent
 * with that character on the default EventBus, and "完成" dismisses the popup. The constructor fixes
 * the keys per row from the type and then builds the whole window, so show() can be called at any
 * time afterwards. Keys fill four rows in index order, so target may hold at most 4 * colume - 1
 * characters.
 */
package cn.ixbetec.fire.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixbetec.common.utils.DeviceUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.events.ModifyCarNumberDialogEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CarNumberDialog {

    public static final int CHINESE_LETTER = 0;
    public static final int ENGLISH_LETTER = 1;

    private Context mContext;
    private ViewGroup mView;
    private View mParent;
    /**
     * Characters offered as keys, one key per character, in order.
     */
    String target = "";

    private PopupWindow mWindow = null;
    private int type;

    /**
     * Keys per row: 10 for CHINESE_LETTER and 8 for anything else. Row index is key index /
     * colume.
     */
    private int colume;

    public CarNumberDialog(Context context, View parent, int type ,String target) {
        this.type = type;
        if (this.type==CHINESE_LETTER){
            colume = 10;
        }else {
            colume = 8;
        }
        this.target=target;
        this.mContext = context;
        this.mParent = parent;
        initPopWindow();
    }

    /**
     * 展示pop
     */
    public void show() {
        mWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 关闭pop
     */
    public void close() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }

    /**
     * The context must be an Activity, because every width below is computed from
     * DeviceUtil.getScreenWidth on the casted context.
     */
    private void initPopWindow() {

        // 引入布局
        mView = (ViewGroup) View.inflate(mContext, R.layout.dialog_car_number, null);
        // 创建pop，宽度全屏，高度自适应
        mWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        List<LinearLayout> layouts = new ArrayList<>();

        for (int i = 0; i < 4; i++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity= Gravity.CENTER;
            mView.addView(linearLayout,params);
            layouts.add(linearLayout);
        }
        // Runs one step past the last character, so the final index (i == length) becomes the "完成"
        // key on whatever row it falls in.
        for (int i = 0; i <= target.length(); i++) {

            TextView tv = new TextView(mContext);
            tv.setClickable(true);
            if (i == target.length()){
                tv.setTextSize(18);
                tv.setText("完成");
                tv.setWidth(DeviceUtil.getScreenWidth((Activity) mContext)/colume*3);
                tv.setHeight(DeviceUtil.dpToPx(mContext.getResources(),40));
                tv.setTextColor(mContext.getResources().getColor(R.color.white));
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams viewParam=new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                if (type == CHINESE_LETTER){
                    // Pushes the finish key right past the space of five keys plus 30dp. With
                    // screen width 1080 and colume 10 that is 1080/10*5 = 540px plus 30dp, and the
                    // key itself is 1080/10*3 = 324px wide.
                    int width=DeviceUtil.getScreenWidth((Activity) mContext)/colume*5+DeviceUtil.dpToPx(mContext.getResources(),30);
                    viewParam.setMargins(width,DeviceUtil.dpToPx(mContext.getResources(),9),DeviceUtil.getScreenWidth((Activity) mContext)/(colume+2)*2/(colume+1),DeviceUtil.dpToPx(mContext.getResources(),15));
                }else {
                    int width=DeviceUtil.getScreenWidth((Activity) mContext)/colume*4+DeviceUtil.dpToPx(mContext.getResources(),25);
                    viewParam.setMargins(width,DeviceUtil.dpToPx(mContext.getResources(),9),DeviceUtil.getScreenWidth((Activity) mContext)/(colume+2)*2/(colume+1),DeviceUtil.dpToPx(mContext.getResources(),15));
                }
                layouts.get(i / colume).addView(tv, viewParam);
                tv.setBackgroundResource(R.drawable.bg_download_btn);
            }else {
                tv.setTextSize(16);
                tv.setText(target.substring(i, i + 1));
                // Integer sizing: with width 1080 and colume 10, each key is 1080/12 = 90px and
                // width1 is 90*2/11 = 16px, so ten keys take 10*(90+16) = 1060px. With colume 8 it
                // is 108px and 24px, giving 1056px.
                tv.setWidth(DeviceUtil.getScreenWidth((Activity) mContext)/(colume+2));
                tv.setHeight(DeviceUtil.dpToPx(mContext.getResources(),40));
                tv.setTextColor(mContext.getResources().getColor(R.color.black));
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams viewParams =new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                int width1=DeviceUtil.getScreenWidth((Activity) mContext)/(colume+2)*2/(colume+1);
                // A key in the last column of its row gets a 6dp right margin.
                if (i != 0 && i % colume == colume -1){
                    viewParams.setMargins(width1,DeviceUtil.dpToPx(mContext.getResources(),9),DeviceUtil.dpToPx(mContext.getResources(),6),0);
                }else {
                    // Keys with index 30 or above, outside the last column, get a 15dp bottom
                    // margin. With colume 10 these are in the fourth row.
                    if (i > 29){
                        viewParams.setMargins(width1,DeviceUtil.dpToPx(mContext.getResources(),9),0,DeviceUtil.dpToPx(mContext.getResources(),15));
                    }else {
                        viewParams.setMargins(width1,DeviceUtil.dpToPx(mContext.getResources(),9),0,0);
                    }
                }
                layouts.get(i / colume).addView(tv,viewParams);
                tv.setBackgroundResource(R.drawable.bg_number_dialog);
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    String result = tv.getText().toString();
                    // The finish key is recognised by its text. It has two characters, so a
                    // single-character key can never match it.
                    if (result.equals("完成")){
                        close();
                    }else {
                        EventBus.getDefault().post(new ModifyCarNumberDialogEvent(result));
                    }
                }
            });
        }
        // 设置弹出窗体动画效果
        mWindow.setAnimationStyle(R.style.bottom_dialog_animation);
        // 设置弹出窗体可获取焦点
        mWindow.setFocusable(true);
        // PopupWindow needs a background drawable for outside touches, together with
        // setOutsideTouchable, to dismiss it.
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setOutsideTouchable(true);
    }
}
