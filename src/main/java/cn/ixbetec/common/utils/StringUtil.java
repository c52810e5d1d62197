/*
 * Null-tolerant helpers for string display length and emptiness.
 */
package cn.ixbetec.common.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 字符串长度，中文等全角字符算2个
     */
    public static int strLength(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            // Any char above 0xFF counts as 2, so "ab中" gives 1+1+2 = 4; a supplementary character
            // is two chars and counts 4.
            len += str.charAt(i) > 0xff ? 2 : 1;
        }
        return len;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
