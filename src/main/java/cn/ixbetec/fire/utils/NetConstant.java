package cn.ixbetec.fire.utils;

import cn.ixbetec.fire.BuildConfig;

/**
 * 网络接口地址
 * 地址前缀默认为 BuildConfig.API_URL，可用系统属性 fire.api 指向别的服务器
 */
public class NetConstant {

    /**
     * Status value that stands for a successful response.
     */
    public static final int SUCCESS = 1;

    /**
     * System.getProperty returns BuildConfig.API_URL when fire.api is unset. The property
     * therefore only takes effect if it is set before this class is loaded.
     */
    public static final String BASE_URL = System.getProperty("fire.api", BuildConfig.API_URL);

    //登录
    public static final String LOGIN = BASE_URL + "login";
    //第三方登录
    public static final String SDK_LOGIN = BASE_URL + "sdk_login";
    //获取验证码
    public static final String GET_CODE = BASE_URL + "get_code";
    //校验验证码
    public static final String VERITY = BASE_URL + "verity";
    //设置密码
    public static final String MODIFY = BASE_URL + "modify";
    //修改个人资料
    public static final String MODIFY_INFO = BASE_URL + "modify_info";
    //修改密码
    public static final String MODIFY_PASSWORD = BASE_URL + "modify_password";
    //曝光动态
    public static final String DYNAMIC = BASE_URL + "dynamic";
    //黑榜详情
    public static final String GETBLACKDETAIL = BASE_URL + "get_black_detail";
    //曝光详情
    public static final String GETEXPOSUREDETAIL = BASE_URL + "get_exposure_detail";
    //踩
    public static final String DISGUSTING = BASE_URL + "disgusting";
    //踩黑榜
    public static final String DISGUSTINGBLACK = BASE_URL + "disgusting_black";
    //申诉
    public static final String COMPLAINT = BASE_URL + "complaint";
    //删除我的曝光
    public static final String DELETEMYEXPOSURE = BASE_URL + "delete_my_exposure";
    //意见反馈
    public static final String FEEDBACK = BASE_URL + "feedback";
    //消息
    public static final String MESSAGE = BASE_URL + "message";
    //搜索
    public static final String SEARCH = BASE_URL + "search";
    //我的曝光
    public static final String UPDATA_EXPOSURE = BASE_URL + "my_exposure";
    //上传曝光
    public static final String UPLOAD_EXPOSURE = BASE_URL + "upload_exposure";
    //文件存储，文件以 objectKey 存放在其下
    public static final String OSS = BASE_URL + "oss/";
}
