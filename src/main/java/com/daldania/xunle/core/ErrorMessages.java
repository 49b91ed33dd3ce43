/*
 * Maps integer error codes to user-facing Chinese text in one static HashMap, filled when the
 * class loads. Positive codes have named constants; the negative codes are entered only as
 * numbers. registerMessage adds text for new codes, and getErrorMessage looks a code up, falling
 * back to the same text as ERR_OPERATION_FAILED. MCException.getMessage uses this lookup when no
 * detail text was given.
 */
package com.daldania.xunle.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误信息注册表
 */
public abstract class ErrorMessages {

    public static final int ERR_OPERATION_FAILED = 2;
    public static final int ERR_EMPTY_DATA = 3;
    public static final int ERR_DATA_FORMAT = 4;
    public static final int ERR_UNKNOWN = 5;
    public static final int ERR_NETWORK_WEAK = 6;
    public static final int ERR_RESPONSE_FORMAT = 7;

    public static final int ERR_SERVICE_WEAK = 8;
    public static final int ERR_UNSUPPORTED_ENCODING = 9;
    public static final int ERR_HTTP_PARAM = 10;
    public static final int ERR_IO = 11;
    /**
     * This code has no entry in MESSAGES, so getErrorMessage(12) returns the fallback text.
     */
    public static final int ERR_CODE_12 = 12;
    public static final int ERR_URL_FORMAT = 13;

    // 注册表
    protected static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

    static {
        MESSAGES.put(ERR_OPERATION_FAILED, "操作失败");
        MESSAGES.put(ERR_EMPTY_DATA, "数据为空");
        MESSAGES.put(ERR_DATA_FORMAT, "数据格式错误");
        MESSAGES.put(ERR_UNKNOWN, "unknow error");
        MESSAGES.put(ERR_NETWORK_WEAK, "您的网络不给力哦~");
        MESSAGES.put(ERR_RESPONSE_FORMAT, "返回格式错误");
        MESSAGES.put(ERR_SERVICE_WEAK, "网络服务不给力~");
        MESSAGES.put(ERR_UNSUPPORTED_ENCODING, "不支持的HTTP编码格式");
        MESSAGES.put(ERR_HTTP_PARAM, "HTTP返回参数错误");
        MESSAGES.put(ERR_IO, "IO 错误");
        MESSAGES.put(ERR_URL_FORMAT, "URL格式错误");
        
        // Codes -2 and -16 map to identical text, so the text alone cannot tell them apart.
        MESSAGES.put(-1, "数据操作失败");
        MESSAGES.put(-2, "账号不正确");
        MESSAGES.put(-3, "密码不正确");
        MESSAGES.put(-4, "参数无效");
        MESSAGES.put(-5, "文件不存在");
        MESSAGES.put(-6, "文件太大");
        MESSAGES.put(-7, "文件类型不匹配");
        MESSAGES.put(-8, "文件上传失败");
        MESSAGES.put(-9, "注册失败");
        MESSAGES.put(-10, "key验证失败（不合法）");
        MESSAGES.put(-11, "请求超时");
        MESSAGES.put(-12, "无法更新用户信息");
        MESSAGES.put(-13, "该手机号已存在");
        MESSAGES.put(-14, "未填写银行卡信息");
        MESSAGES.put(-15, "积分不够");
        MESSAGES.put(-16, "账号不正确");
        MESSAGES.put(-17, "未认证");
        MESSAGES.put(-18, "已认证");
        MESSAGES.put(-19, "已在其他地方登录");
        MESSAGES.put(-20, "验证码不正确");
        MESSAGES.put(-100, "余额不足");
        
        MESSAGES.put(-21, "此账号已被封,封停期限两周");
        MESSAGES.put(-22, "此设备注册用户数目超限");

    }

    /**
     * 注册特定的错误码，已存在的错误码不会被覆盖
     */
    public static void registerMessage(final int errorCode, final String errorMessage) {
        // First registration wins: registerMessage(-15, ...) does nothing because -15 is filled
        // above, and the caller gets no sign of that.
        if (!MESSAGES.containsKey(errorCode)) {
            MESSAGES.put(errorCode, errorMessage);
        }
    }

    /**
     * 根据错误代码获得对应的错误信息，未找到该错误码则返回“操作失败”
     */
    public static String getErrorMessage(final int errorCode) {
        // Any code not in the map, such as 12 or 99, yields this fallback, which is the same
        // string as code 2.
        String result = "操作失败";
        if (MESSAGES.containsKey(errorCode)) {
            result = MESSAGES.get(errorCode);
        }
        return result;
    }
}
