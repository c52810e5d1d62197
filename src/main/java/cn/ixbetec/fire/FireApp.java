/*
 * Application subclass that prepares the app at process start. onCreate records the instance and
 * starts the utility, preference, database and sharing libraries. It then applies the push
 * settings and configures SvrVolley to parse JSON with LoganSquare and to send shared headers.
 * Last, it creates a three-thread pool and the push handler, and on first run imports city numbers
 * from an asset into the database. Activities register themselves in a list so the app can finish
 * them all or unwind back to MainActivity.
 */
package cn.ixbetec.fire;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import cn.sharesdk.framework.ShareSDK;
import cn.ixbetec.common.utils.DeviceUuidFactory;
import cn.ixbetec.common.utils.NetworkUtil;
import cn.ixbetec.common.utils.SharedUtil;
import cn.ixbetec.common.utils.IxbeTecUtilInit;
import cn.ixbetec.fire.activitys.MainActivity;
import cn.ixbetec.fire.models.CityNumberObj;
import cn.ixbetec.fire.push.MiPushMessageReceive;
import cn.ixbetec.fire.utils.OkHttpStack;

import com.activeandroid.ActiveAndroid;
import com.bluelinelabs.logansquare.LoganSquare;
import com.github.rayboot.svr.IJsonParser;
import com.github.rayboot.svr.SvrVolley;
import com.tumblr.remember.Remember;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FireApp extends MultiDexApplication {

    /**
     * Set in onCreate. getApp only constructs a new, unattached instance if called before that.
     */
    private static FireApp app = null;

    public static FireApp getApp() {
        if (app == null)
            app = new FireApp();
        return app;
    }

    public FireApp() {

    }

    public static ExecutorService mSingleThreadExecutor, mMultiThreadExecutor;

    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_SECRET = "YOUR_MI_PUSH_APP_SECRET";

    public static MiPushMessageReceive.DemoHandler getHandler() {
        return handler;
    }

    /**
     * Created once in onCreate and returned by getHandler; null until then.
     */
    private static MiPushMessageReceive.DemoHandler handler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because pushSetting passes the static app to MiPushClient.
        app = this;

        // Must run before pushSetting, which reads IxbeTecUtilInit.getContext() when setting the
        // push alias.
        IxbeTecUtilInit.init(this);
        Remember.init(getApplicationContext(), BuildConfig.APPLICATION_ID);

        ActiveAndroid.initialize(this);
        ShareSDK.initSDK(this);

        pushSetting();

        SvrVolley.Init( this, new IJsonParser() {
            /**
             * 解析json
             *
             * @param json  json字符串
             * @param clazz 解析的json转化为Object
             * @param <T>   参数类型的范型
             * @return 解析的对象，失败时为null
             */
            @Override
            public <T> T parseJson(String json, Class<T> clazz) {
                T obj = null;
                try {
                    // On an IOException the stack trace is printed and null is returned, so
                    // callers must handle a null result.
                    obj = LoganSquare.parse(json, clazz);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return obj;
            }
        }, new OkHttpStack() );
        //添加全局请求头
        SvrVolley.getInstance().setCommonHeaders( NetworkUtil.getHttpHeaders() );

        // A static pool of three threads shared across the app.
        mMultiThreadExecutor = Executors.newFixedThreadPool(3);

        if (handler == null) {
            handler = new MiPushMessageReceive.DemoHandler(getApplicationContext());
        }

        // Only runs readFile when the stored first-run flag is set. Nothing shown here clears that
        // flag.
        if (SharedUtil.getInstance().getIsFrist()) {
            readFile();
        }
    }

    private void pushSetting() {
        // When push is enabled, the app registers and sets the device-id alias only in the main
        // process. The notification type is set in every process from the two flags: voice on and
        // vibrate off gives DEFAULT_SOUND, and both off gives 0. When push is disabled, the app
        // unregisters.
        if (SharedUtil.getInstance().getPushOpen()) {
            if (shouldInit()) {
                MiPushClient.registerPush(this, MI_PUSH_APP_ID, MI_PUSH_APP_SECRET);
                MiPushClient.setAlias(this, new DeviceUuidFactory(IxbeTecUtilInit.getContext()).getDeviceId(), null);
            }

            if (SharedUtil.getInstance().getPushVoice() && SharedUtil.getInstance().getPushVribte()) {
                MiPushClient.setLocalNotificationType(app, Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            } else if (SharedUtil.getInstance().getPushVoice() && !SharedUtil.getInstance().getPushVribte()) {
                MiPushClient.setLocalNotificationType(app, Notification.DEFAULT_SOUND);
            } else if (!SharedUtil.getInstance().getPushVoice() && SharedUtil.getInstance().getPushVribte()) {
                MiPushClient.setLocalNotificationType(app, Notification.DEFAULT_VIBRATE);
            } else {
                MiPushClient.setLocalNotificationType(app, 0);
            }
        } else {
            MiPushClient.unregisterPush(app);
        }

    }

    public static final String TAG="Fire";
    // Lines of number.txt alternate between a city name and its number; each pair is stored.
    private void readFile() {
        int count = 0;
        String key = "";
        String value = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(getResources()
                    .getAssets().open(
                            "number.txt")));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            while ((key = br.readLine()) != null) {
                // Keeps the text between the first '>' and the last '<', so "<i>Beijing</i>"
                // yields "Beijing".
                String name = key.substring(key.indexOf(">") + 1, key.lastIndexOf("<"));

                // Even-numbered lines (0, 2, …) are held in value, and each odd line is saved with
                // the line before it. For example, lines "A" and "110" save the pair (A, 110). A
                // trailing unpaired line is never saved.
                if (count%2 == 1) {
                    CityNumberObj cityNumberObj = new CityNumberObj(value,
                            name);
                    cityNumberObj.save();
                    value ="";
                }else {
                    value = name;
                }
                count++;
            }
            // Reached only when reading finishes without an exception.
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Kept up to date only by callers of addActivity and removeActivity. Neither exit nor
     * back2MainActivity removes entries.
     */
    private List<Activity> activityList = new ArrayList<>();

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public void back2MainActivity(){
        // Walks from the most recently added activity backward, finishing each one until a
        // MainActivity is reached. If there is none, every listed activity is finished.
        for (int i = activityList.size()-1; i >= 0; i--) {
            Activity activity = activityList.get(i);
            if (activity instanceof  MainActivity){
                break;
            }
            activity.finish();
        }
    }

    // True when running in the app's main process.
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // A match needs both this process's pid and a process name equal to the package name.
            // Named secondary processes therefore return false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
