/*
 * Shows three push switches, stores their state in SharedUtil and applies that state to
 * MiPushClient when the screen is destroyed. setupToggle loads the stored values into the toggles.
 * onCheckedChanged writes each change straight back to storage. onDestroy registers or unregisters
 * push and picks the local notification type from the stored sound and vibrate flags. Changes
 * therefore reach the push client only when the screen goes away.
 */
package cn.ixbetec.fire.activitys;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.ixbetec.common.utils.DeviceUuidFactory;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.common.utils.IxbeTecUtilInit;
import cn.ixbetec.fire.R;
import cn.ixbetec.fire.bases.BaseAppCompatActivity;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class PushActivity extends BaseAppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_SECRET = "YOUR_MI_PUSH_APP_SECRET";

    @Bind(R.id.push_open)
    ToggleButton mPushOpen;
    @Bind(R.id.push_voice)
    ToggleButton mPushVoice;
    @Bind(R.id.push_vribte)
    ToggleButton mPushVribte;

    public static void open(Context context) {
        Intent intent = new Intent(context, PushActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupToggle();
    }

    private void setupToggle() {
        // The stored values are set before the listeners are attached, so these setChecked calls
        // do not fire onCheckedChanged and write the same values back.
        mPushOpen.setChecked(SharedUtil.getInstance().getPushOpen());
        mPushVoice.setChecked(SharedUtil.getInstance().getPushVoice());
        mPushVribte.setChecked(SharedUtil.getInstance().getPushVribte());

        mPushOpen.setOnCheckedChangeListener(this);
        mPushVoice.setOnCheckedChangeListener(this);
        mPushVribte.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle writes only its own preference, and an id that matches no case changes
        // nothing.
        switch (buttonView.getId()) {
            case R.id.push_open:
                SharedUtil.getInstance().setPushOpen(isChecked);
                break;
            case R.id.push_voice:
                SharedUtil.getInstance().setPushVoice(isChecked);
                break;
            case R.id.push_vribte:
                SharedUtil.getInstance().setPushVribte(isChecked);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Works from the stored preferences rather than the toggles; onCheckedChanged has kept the
        // two in step.
        if (SharedUtil.getInstance().getPushOpen()) {
            // Registration and the alias, which is this device's id, happen only in the main
            // process.
            if (shouldInit()) {
                MiPushClient.registerPush(this, MI_PUSH_APP_ID, MI_PUSH_APP_SECRET);
                MiPushClient.setAlias(this, new DeviceUuidFactory(IxbeTecUtilInit.getContext()).getDeviceId(), null);
            }

            // The four combinations map to a flag mask. Both on gives DEFAULT_SOUND |
            // DEFAULT_VIBRATE, that is 1 | 2 = 3. Sound alone gives 1, vibrate alone gives 2, and
            // neither gives 0.
            if (SharedUtil.getInstance().getPushVoice() && SharedUtil.getInstance().getPushVribte()) {
                MiPushClient.setLocalNotificationType(this, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else if (SharedUtil.getInstance().getPushVoice() && !SharedUtil.getInstance().getPushVribte()) {
                MiPushClient.setLocalNotificationType(this, Notification.DEFAULT_SOUND);
            } else if (!SharedUtil.getInstance().getPushVoice() && SharedUtil.getInstance().getPushVribte()) {
                MiPushClient.setLocalNotificationType(this, Notification.DEFAULT_VIBRATE);
            } else {
                MiPushClient.setLocalNotificationType(this, 0);
            }

        } else {
            // With push switched off, the app unregisters whatever the sound and vibrate flags
            // say. Those flags stay stored for when push is switched on again.
            MiPushClient.unregisterPush(this);
        }
        super.onDestroy();
    }

    // true only when running in the app's main process
    private boolean shouldInit() {
        // Scans the running processes for an entry with this process's pid whose name equals the
        // package name. No such entry gives false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
