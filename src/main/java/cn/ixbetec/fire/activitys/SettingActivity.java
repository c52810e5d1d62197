/*
 * Settings screen whose items open other pages, with logout shown only while a user is logged in.
 * Login state is read again from the stored user id on every check. Logout clears that id,
 * refreshes the shared request headers, posts LoginExitEvent and closes the page.
 */
package cn.ixbetec.fire.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.ixbetec.common.utils.NetworkUtil;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;
import cn.ixbetec.fire.events.LoginExitEvent;
import cn.ixbetec.fire.models.UserSaveObj;

import com.github.rayboot.svr.SvrVolley;

import de.greenrobot.event.EventBus;

/**
 * 设置：编辑资料、推送设置、帮助、意见反馈、退出登录
 */
public class SettingActivity extends BaseAppCompatActivity {

    private View btnLogout;

    public static void open(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnLogout = findViewById(R.id.btn_logout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从登录页回来时登录状态可能变了，退出登录只在已登录时显示
        btnLogout.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
    }

    private boolean isLogin() {
        // A missing or empty stored uid counts as logged out.
        return !TextUtils.isEmpty(SharedUtil.getInstance().getUserId());
    }

    public void clickEditProfile(View view) {
        // Falls back to the login page both when no user is logged in and when no local user
        // record exists for the stored id.
        UserSaveObj user = isLogin() ? UserSaveObj.getUser(SharedUtil.getInstance().getUserId()) : null;
        if (user != null) {
            EditMineDataActivity.open(this, user);
        } else {
            LoginActivity.open(this);
        }
    }

    public void clickPush(View view) {
        PushActivity.open(this);
    }

    public void clickHelp(View view) {
        HelpActivity.open(this);
    }

    public void clickFeedback(View view) {
        FeedbackActivity.open(this);
    }

    public void clickLogout(View view) {
        // The id must be cleared before getHttpHeaders runs, because that method reads it; in the
        // other order the old uid would stay in the headers.
        SharedUtil.getInstance().setUserId(null);
        // 请求头里的uid随之清空
        SvrVolley.getInstance().setCommonHeaders(NetworkUtil.getHttpHeaders());
        EventBus.getDefault().post(new LoginExitEvent());
        finish();
    }
}
