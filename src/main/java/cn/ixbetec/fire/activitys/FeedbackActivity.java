/*
 * Collects free-text feedback and posts it to NetConstant.FEEDBACK as one "feedback" parameter.
 * clickSubmit hides the keyboard and rejects empty text with a toast. Otherwise it disables the
 * button so the request is sent once, then closes the screen when the response arrives.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.CommonUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.models.BaseResponse;
import cn.ixbetec.fire.utils.NetConstant;

import com.android.volley.VolleyError;
import com.github.rayboot.svr.Svr;
import com.github.rayboot.svr.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 意见反馈
 */
public class FeedbackActivity extends BaseAppCompatActivity {

    @Bind(R.id.etFeedback)
    EditText mEtFeedback;
    @Bind(R.id.btnAccept)
    Button mBtnAccept;

    /**
     * Takes no extras; the form starts empty every time.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void clickSubmit(View v) {

        // Hides the keyboard first, so the toast or the closing screen is not covered by it.
        CommonUtil.hideSoftInput(this);

        String feedbackString = mEtFeedback.getText().toString();
        if (TextUtils.isEmpty(feedbackString)) {
            Toast.makeText(this, getString(R.string.feed_back_not_empty), Toast.LENGTH_SHORT).show();
        } else {
            // Disabled before the request, so repeated taps cannot post the same feedback twice.
            // The button is never re-enabled because the screen always finishes afterwards.
            mBtnAccept.setEnabled(false);
            Map<String, String> params = new HashMap<String, String>();
            params.put("feedback", feedbackString);
            Svr.builder(this, BaseResponse.class)
                    .url(NetConstant.FEEDBACK)
                    .requestParams(params)
                    .finishListener(new VolleyRequest.FinishListener<BaseResponse>() {
                        @Override
                        public void onFinishResponse(boolean isSuccess, BaseResponse baseResponse, VolleyError error) {
                            if (isSuccess) {
                                Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FeedbackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
                            }
                            // Finishes after either outcome, so a failed send also closes the
                            // screen and the typed text is lost.
                            finish();
                        }
                    })
                    .post2Queue();
        }
    }



}
