/*
 * Formats epoch milliseconds as a minute-precision string in the device's default time zone and
 * locale.
 */
package cn.ixbetec.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 毫秒时间格式化为 yyyy-MM-dd HH:mm
     */
    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date(millis));
    }
}
