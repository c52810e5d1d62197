/*
 * Keeps one Context and a channel string for the whole process, both set by init. The channel is
 * read from the app manifest's UMENG_CHANNEL meta-data. getContext and getChannel return null
 * until init has run.
 */
package cn.ixbetec.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * context初始化管理
 */
public class IxbeTecUtilInit {

    public static boolean DEBUG = true;

    private static Context mContext;
    private static String mChannel;

    public static void init(Context context) {

        // The channel stays empty when the package has no meta-data or the lookup fails. getString
        // returns null when the key is missing.
        String channel = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mContext = context;
        mChannel = channel;
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getChannel() {
        return mChannel;
    }

}
