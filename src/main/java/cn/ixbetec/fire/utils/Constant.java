package cn.ixbetec.fire.utils;

/**
 * 常量
 */
public class Constant {

    //账号来源：手机号密码登录（第三方登录为1、2、3）
    public static final int FROM_ORIGIN = 0;
}
