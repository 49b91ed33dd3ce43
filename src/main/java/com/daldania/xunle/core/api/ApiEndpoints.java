/*
 * Builds the request URLs for the client's backend by appending a fixed path to a host base, and
 * holds the URL bases and path fragments that other code sets at runtime. Most endpoint methods go
 * through getActiveHost, which reads the mutable activeHost field on every call. Upload-style
 * endpoints go through getUploadBaseUrl instead, which returns the lazily cached apiBaseUrl. Every
 * host choice passes through host(), so a non-empty xunle.host system property replaces all of
 * them at once. All state is public and static, so a setter call changes the result for every
 * later caller, and the full-URL getters need mainBaseUrl to have been set or defaulted before
 * they run.
 */
package com.daldania.xunle.core.api;

import android.text.TextUtils;

import com.daldania.xunle.MainApplication;

/**
 * 接口URL
 */
public class ApiEndpoints {
    public static final String xunlePathPrefix = "xunle/";

    /**
     * Read back through getVersion. Because it is a non-final public field, any code can reassign
     * it, and getVersion then reports the new value.
     */
    public static int version = 102;
    /**
     * Starting value of activeHost and the base for the release branches of faqUrl and
     * downloadUrl. Every host value ends in a slash because endpoint paths such as xlb/Login/Login
     * are appended with no separator.
     */
    public static String apiHost = "http://api.service.example/";
    /**
     * Chosen over the release hosts whenever MainApplication.isDebuggable() is true, in faqUrl,
     * downloadUrl, getApiBaseUrl and getMainBaseUrl.
     */
    public static String devHost = "http://203.0.113.10/";
    public static String testHost = "http://test.service.example/";
    public static String stagingHost = "http://test.service.example/";

    public static String ipHost = "http://203.0.113.20:8080/";
    public static String ipBackupHost = "http://203.0.113.20:9999/";

    /**
     * Release default for both apiBaseUrl and mainBaseUrl. In a non-debuggable build, the upload
     * endpoints such as upAvatarUrl therefore resolve against this host, not apiHost, until
     * setApiBaseUrl supplies another base.
     */
    public static String imageHost = "http://images.service.example/";
    public static String videoHost = "http://video.service.example/";

    /**
     * Base for nearly every endpoint. It is read through getActiveHost on each call, so assigning
     * it redirects every URL built afterwards, while strings already returned keep the old host.
     */
    public static String activeHost = apiHost;
    public static String activeUploadHost = imageHost;
    public static String activeMediaHost = imageHost;

    /**
     * After this call all three active fields hold apiHost. apiBaseUrl and mainBaseUrl are
     * separate cached fields that this method leaves alone, so upload endpoints and the full-URL
     * getters keep their current base.
     */
    public static void resetHosts() {
        activeHost = apiHost;
        activeUploadHost = apiHost;
        activeMediaHost = apiHost;
    }

    /**
     * With xunle.host unset and activeHost never reassigned, this yields apiHost followed directly
     * by the path. The path is sent exactly as written, including its mixed letter case.
     */
    public static String modifySessionIdUrl() {
        return getActiveHost() + "xlb/session/ModiSessid";
    }

    /**
     * @return String 标签类型列表
     */
    public static String labelListUrl() {
        return getActiveHost() + "xlb/Label/List";
    }

    public static String optChatAddUrl() {
        return getActiveHost() + "xlb/OptChat/Add";
    }

    public static String sayHiIgnoreUrl() {
        return getActiveHost() + "xlb/sayhi/ignore";
    }

    public static String advertActiveUrl() {
        return getActiveHost() + "xlb/Advert/Active";
    }

    public static String clientIndexUrl() {
        return getActiveHost() + "xlb/Client/index";
    }

    /**
     * 获取常见问题链接
     *
     * @return
     */
    public static String faqUrl() {
        // The debuggable check runs on every call and nothing is cached. This link does not use
        // activeHost, so reassigning activeHost or calling resetHosts leaves it unchanged; only
        // xunle.host or the debuggable flag moves it.
        if (MainApplication.isDebuggable()) {
            return host(devHost) + "h5/faq/faq-mobile1.html";
        } else {
            return host(apiHost) + "h5/faq/faq-mobile1.html";
        }
    }

    /**
     * 获取查看下载链接
     *
     * @return
     */
    public static String downloadUrl() {
        // Picks its host the same way as faqUrl: devHost in a debuggable build, apiHost otherwise,
        // and either one is replaced when xunle.host is non-empty.
        if (MainApplication.isDebuggable()) {
            return host(devHost) + "h5/download/index.html";
        } else {
            return host(apiHost) + "h5/download/index.html";
        }
    }

    /**
     * 附近（主页）
     *
     * @return
     */
    public static String nearbyIndexUrl() {
        return getActiveHost() + "xlb/Nearby/index";
    }

    /**
     * 附近同城列表
     *
     * @return
     */
    public static String nearUserUrl() {
        return getActiveHost() + "xlb/Nearby/nearuser";
    }

    /**
     * 地图列表
     *
     * @return
     */
    public static String mapUserUrl() {
        return getActiveHost() + "xlb/Nearby/mapuser";
    }

    /**
     * 发送短信
     *
     * @return
     */
    public static String sendCaptchaUrl() {
        // The captcha, register and password endpoints that follow all use getActiveHost, so they
        // follow activeHost and not the upload base that setApiBaseUrl changes.
        return getActiveHost() + "xlb/register/sendcaptcha";
    }

    /**
     * 注册
     *
     * @return
     */
    public static String registerUrl() {
        return getActiveHost() + "xlb/register/reg";
    }

    /**
     * 海外注册
     *
     * @return
     */
    public static String abroadRegisterUrl() {
        // Uses the Register segment with a capital R, while sendCaptchaUrl and registerUrl use
        // lowercase register. Each string goes out as written and no case normalisation happens
        // here.
        return getActiveHost() + "xlb/Register/AbroadReg";
    }

    /**
     * 验证验证码的正确性
     *
     * @return
     */
    public static String validateCodeUrl() {
        return getActiveHost() + "xlb/Register/ValidateCode";
    }

    /**
     * 第三方登录时检查数据库是否已有此用户
     *
     * @return
     */
    public static String logPBindingUrl() {
        // Like the other login endpoints below, this is built fresh on each call, so a host switch
        // made between the binding check and bindingLoginUrl sends the two requests to different
        // hosts.
        return getActiveHost() + "xlb/Login/LogPBinding";
    }

    /**
     * 海外第三方登录时检查数据库是否已有此用户
     *
     * @return
     */
    public static String abroadLogPBindingUrl() {
        return getActiveHost() + "xlb/Login/AbroadLogPBinding";
    }

    /**
     * 数据库有信息则进行绑定
     *
     * @return
     */
    public static String bindingLoginUrl() {
        return getActiveHost() + "xlb/Login/BindingLogin";
    }

    /**
     * 修改密码
     *
     * @return
     */
    public static String modifyPasswordUrl() {
        return getActiveHost() + "xlb/Register/modifypassword";
    }

    /**
     * 忘记密码
     *
     * @return
     */
    public static String retrievePasswordUrl() {
        return getActiveHost() + "xlb/Register/retrievepassword";
    }

    /**
     * 发送PVC
     *
     * @return
     */
    public static String sendPVailUrl() {
        return getActiveHost() + "xlb/Register/SendPVail";
    }

    /**
     * 提交PVC是否正确
     *
     * @return
     */
    public static String validPVCUrl() {
        return getActiveHost() + "xlb/Register/VaildPVC";
    }

    /**
     * 登录
     *
     * @return
     */
    public static String loginUrl() {
        // Login, logout and wake all share activeHost, so one assignment to activeHost moves the
        // whole session flow together.
        return getActiveHost() + "xlb/Login/Login";
    }

    /**
     * 获取个人或用户的资料
     *
     * @return
     */
    public static String getUserInfoUrl() {
        return getActiveHost() + "xlb/User/GetUserInfo";
    }

    /**
     * 获取其他用户的资料
     *
     * @return
     */
    public static String getOtherUserInfoUrl() {
        return getActiveHost() + "xlb/User/getotheruserinfo";
    }

    /**
     * 退出
     *
     * @return
     */
    public static String logoutUrl() {
        return getActiveHost() + "xlb/Login/logout";
    }

    /**
     * 唤醒
     *
     * @return
     */
    public static String wakeUrl() {
        return getActiveHost() + "xlb/Login/Wake";
    }

    /**
     * 第三方帐号是否已绑定
     *
     * @return
     */
    public static String isBindingUrl() {
        return getActiveHost() + "xlb/Login/IsBinding";
    }

    /**
     * 判断用户是否存在
     *
     * @return
     */
    public static String isExistUrl() {
        return getActiveHost() + "xlb/Login/IsExist";
    }

    /**
     * 更新用户资料
     *
     * @return
     */
    public static String upUserInfoUrl() {
        return getActiveHost() + "xlb/User/UpUserInfo";
    }

    /**
     * 上传用户头像
     *
     * @return
     */
    public static String upAvatarUrl() {
        // Unlike the profile endpoints around it, this resolves against getUploadBaseUrl and
        // ignores activeHost. In a release build with no base set through setApiBaseUrl it
        // therefore goes to imageHost.
        return getUploadBaseUrl() + "xlb/User/UpAvatar";
    }

    /**
     * 获取自己或对方的相册信息
     *
     * @return
     */
    public static String albumIndexUrl() {
        // This one reads album data rather than sending a file, but it still uses the upload base,
        // so it moves whenever setApiBaseUrl is called and ignores resetHosts.
        return getUploadBaseUrl() + "xlb/Album/index";
    }

    /**
     * 删除自己单张照片
     *
     * @return
     */
    public static String albumDeleteUrl() {
        // Uses the same upload base as albumIndexUrl, so listing and deleting a photo always go to
        // one host.
        return getUploadBaseUrl() + "xlb/Album/delete";
    }

    /**
     * 上传背景图片
     *
     * @return
     */
    public static String backgroundImgUrl() {
        // Sends to the upload base, while userConfigUrl just below uses activeHost. The two user
        // endpoints can therefore reach different hosts once activeHost and apiBaseUrl differ.
        return getUploadBaseUrl() + "xlb/User/BackgroundImg";
    }

    /**
     * 通用设置
     *
     * @return
     */
    public static String userConfigUrl() {
        return getActiveHost() + "xlb/User/UserConfig";
    }

    /**
     * 更新地址坐标
     *
     * @return
     */
    public static String upCoordinateUrl() {
        // Coordinate and online-status updates both go through getActiveHost and pick up an
        // activeHost change on their next call.
        return getActiveHost() + "xlb/User/UpCoordinate";
    }

    /**
     * 更新在线状态
     *
     * @return
     */
    public static String upOnlineUrl() {
        return getActiveHost() + "xlb/User/UpOnline";
    }

    /**
     * 我的粉丝列表
     *
     * @return
     */
    public static String fansListUrl() {
        return getActiveHost() + "xlb/Fans/List";
    }

    /**
     * 我的好友列表
     *
     * @return
     */
    public static String friendListUrl() {
        return getActiveHost() + "xlb/Focus/FriendList";
    }

    /**
     * 判断是否关注好友
     *
     * @return
     */
    public static String isFocusUrl() {
        return getActiveHost() + "xlb/Focus/IsFocus";
    }

    /**
     * 关注列表
     *
     * @return
     */
    public static String focusListUrl() {
        return getActiveHost() + "xlb/Focus/List";
    }

    /**
     * 取消关注
     *
     * @return
     */
    public static String cancelFocusUrl() {
        // Uses the lowercase focus segment, while isFocusUrl and focusListUrl use Focus. Each
        // string is sent exactly as written.
        return getActiveHost() + "xlb/focus/cancel";
    }

    /**
     * 添加关注
     *
     * @return
     */
    public static String addFocusUrl() {
        return getActiveHost() + "xlb/focus/add";
    }

    /**
     * 黑名单列表
     *
     * @return
     */
    public static String blackListUrl() {
        // The black-list endpoints use lowercase black for the list, delete and add paths alike.
        return getActiveHost() + "xlb/black/List";
    }

    /**
     * 删除黑名单
     *
     * @return
     */
    public static String delBlackUrl() {
        return getActiveHost() + "xlb/black/del";
    }

    /**
     * 添加黑名单
     *
     * @return
     */
    public static String addBlackUrl() {
        return getActiveHost() + "xlb/black/add";
    }

    /***
     * 获取银行卡的信息
     *
     * @return
     */
    public static String bankInfoUrl() {
        return getActiveHost() + "xlb/Bank/Info";
    }

    public static String createGroupChatUrl() {
        // The group endpoints share activeHost with the xlb ones and differ only in the leading
        // group segment. createGroupChatCopyUrl returns the identical string from its own literal.
        return getActiveHost() + "group/Chat/Create";
    }

    public static String updateGroupInfoUrl() {
        // updateGroupInfoCopyUrl returns the same string from a separate literal, so editing this
        // path does not change that one.
        return getActiveHost() + "group/Chat/UpdateInfo";
    }

    public static String groupMessageListUrl() {
        return getActiveHost() + "group/Message/List";
    }

    public static String groupMessageIgnoreUrl() {
        return getActiveHost() + "group/Message/Ignore";
    }

    public static String groupMessageDelAllUrl() {
        return getActiveHost() + "group/Message/DelAll";
    }

    public static String groupChatOperateUrl() {
        return getActiveHost() + "group/Chat/Operate";
    }

    /**
     * 群邀请操作
     *
     * @return
     */
    public static String groupInviteOperateUrl() {
        return getActiveHost() + "group/Chat/InviteOperate";
    }

    public static String groupMessageDelUrl() {
        return getActiveHost() + "group/Message/Del";
    }

    /**
     * 活动参与统计
     *
     * @return
     */
    public static String statJoinActUrl() {
        // The group activity endpoints live under group/Activity. They are distinct from the
        // act/activity endpoints further down, which use a different leading segment on the same
        // host.
        return getActiveHost() + "group/Activity/StatJoinAct";
    }

    /**
     * 群组中的所有活动
     *
     * @return
     */
    public static String getAllActUrl() {
        return getActiveHost() + "group/Activity/GetAllAct";
    }

    /**
     * 申请活动
     *
     * @return
     */
    public static String actApplUrl() {
        // actApplyUrl further down builds the same string from a separate literal.
        return getActiveHost() + "group/Activity/ActAppl";
    }

    public static String getActInfoUrl() {
        // getActInfoCopyUrl builds the same string, and actActivityGetInfoUrl uses the same
        // GetActInfo name under the act prefix instead of group.
        return getActiveHost() + "group/Activity/GetActInfo";
    }

    /**
     * 修改或添加银行卡信息
     *
     * @return
     */
    public static String bankEditUrl() {
        return getActiveHost() + "xlb/Bank/Edit";
    }

    /**
     * 用户提现
     *
     * @return
     */
    public static String integralCashUrl() {
        // Cash-out and exchange use the lowercase integral segment, while telRechargeUrl below
        // uses Integral.
        return getActiveHost() + "xlb/integral/cash";
    }

    /**
     * 积分兑换
     *
     * @return
     */
    public static String integralExchangeUrl() {
        return getActiveHost() + "xlb/integral/exchange";
    }

    /**
     * 话费充值
     *
     * @return
     */
    public static String telRechargeUrl() {
        return getActiveHost() + "xlb/Integral/TelRecharge";
    }

    /***
     * 分享
     *
     * @return
     */
    public static String shareMighUrl() {
        return getActiveHost() + "xlb/Share/Migh";
    }

    /***
     * 分享获取魔豆
     *
     * @return
     */
    public static String shareGetFlowerUrl() {
        // Shares the GetFlower action name with taskGetFlowerUrl; only the Share or Task segment
        // tells the two apart.
        return getActiveHost() + "xlb/Share/GetFlower";
    }

    /***
     * 获取用户的任务列表
     *
     * @return
     */
    public static String getTaskUrl() {
        return getActiveHost() + "xlb/Task/GetTask";
    }

    /***
     * 获取任务的魔豆
     *
     * @return
     */
    public static String taskGetFlowerUrl() {
        return getActiveHost() + "xlb/Task/GetFlower";
    }

    /**
     * 发现主页
     *
     * @return
     */
    public static String findIndexUrl() {
        return getActiveHost() + "xlb/Find/Index";
    }

    /***
     * 动态详情
     *
     * @return
     */
    public static String shootDetailUrl() {
        // The shoot endpoints use lowercase shoot, except shootDelUrl, which ends in Del with a
        // capital D.
        return getActiveHost() + "xlb/shoot/detail";
    }

    /***
     * 我的关注动态列表
     *
     * @return
     */
    public static String shootCircleUrl() {
        return getActiveHost() + "xlb/shoot/circle";
    }

    /***
     * 我自己的动态列表
     *
     * @return
     */
    public static String shootMyUrl() {
        return getActiveHost() + "xlb/shoot/my";
    }

    /***
     * 附近的人的动态列表
     *
     * @return
     */
    public static String shootNearbyUrl() {
        return getActiveHost() + "xlb/shoot/nearby";
    }

    /***
     * 好友的动态列表
     *
     * @return
     */
    public static String shootOtherUrl() {
        return getActiveHost() + "xlb/shoot/other";
    }

    /**
     * 点赞
     *
     * @return
     */
    public static String praiseAddUrl() {
        return getActiveHost() + "xlb/praise/add";
    }

    /***
     * 取消点赞
     *
     * @return
     */
    public static String praiseCancelUrl() {
        return getActiveHost() + "xlb/praise/cancel";
    }

    /***
     * 添加新评论
     *
     * @return
     */
    public static String commentAddUrl() {
        return getActiveHost() + "xlb/comment/add";
    }

    /***
     * 好友动态评论数
     *
     * @return
     */
    public static String friendRingCommentNumUrl() {
        // Uses the friendRing segment, shared with friendRingCommentInfoUrl,
        // friendRingIgnoreCommentUrl and friendRingGangingUrl.
        return getActiveHost() + "xlb/friendRing/Commentnum";
    }

    /***
     * 好友动态评论信息
     *
     * @return
     */
    public static String friendRingCommentInfoUrl() {
        return getActiveHost() + "xlb/friendRing/commentinfo";
    }

    /***
     * 说说动态列表和评论列表
     *
     * @return
     */
    public static String messageNoticeUrl() {
        return getActiveHost() + "xlb/message/notice";
    }

    /***
     * 我的评论列表
     *
     * @return
     */
    public static String shootMyCommentUrl() {
        return getActiveHost() + "xlb/shoot/mycomment";
    }

    /***
     * 删除评论
     *
     * @return
     */
    public static String commentDeleteUrl() {
        return getActiveHost() + "xlb/comment/delete";
    }

    /***
     * 清空提示通知
     *
     * @return
     */
    public static String friendRingIgnoreCommentUrl() {
        return getActiveHost() + "xlb/friendRing/IgnoreComment";
    }

    /***
     * 好友圈：与圈内朋友动态
     *
     * @return
     */
    public static String friendRingGangingUrl() {
        return getActiveHost() + "xlb/friendRing/ganging";
    }

    /***
     * 好友圈：群组圈列表
     *
     * @return
     */
    public static String gangingListUrl() {
        // Uses Ganging with a capital G. gangingListLowerUrl near the end builds the same path in
        // lowercase.
        return getActiveHost() + "xlb/Ganging/list";
    }

    /***
     * 添加动态圈
     *
     * @return
     */
    public static String gangingAddUrl() {
        return getActiveHost() + "xlb/Ganging/add";
    }

    /***
     * 发布动态
     *
     * @return
     */
    public static String dynamicAddUrl() {
        // Posting a dynamic goes to the upload base, while deleting one through shootDelUrl goes
        // to activeHost.
        return getUploadBaseUrl() + "xlb/dynamic/add";
    }

    /***
     * 删除动态分享
     *
     * @return
     */
    public static String shootDelUrl() {
        return getActiveHost() + "xlb/shoot/Del";
    }

    /**
     * 意见建议
     *
     * @return
     */
    public static String feedbackAddUrl() {
        return getActiveHost() + "xlb/Feedback/add";
    }

    /**
     * 获取系统信息
     *
     * @return
     */
    public static String systemInfoUrl() {
        return getActiveHost() + "xlb/System/Info";
    }

    /**
     * 播放音频增加
     *
     * @return
     */
    public static String systemAddPlayUrl() {
        return getActiveHost() + "xlb/System/AddPlay";
    }

    /**
     * 获取Openfire服务器IP
     *
     * @return
     */
    public static String openfireIpUrl() {
        // Built on activeHost like the other System endpoints, so setApiBaseUrl does not move it.
        return getActiveHost() + "xlb/system/getOpenfireIp";
    }

    /**
     * 获取域名信息， 比如OpenFire服务器信息，以及图片服务器信息
     *
     * @return
     */
    public static String domainInfoUrl() {
        // Also on activeHost, so this request keeps its host even after setApiBaseUrl or
        // setMainBaseUrl change the other bases.
        return getActiveHost() + "xlb/System/GetDomainInfo";
    }

    /**
     * 注册和修改资料的更新信息
     *
     * @return
     */
    public static String commonUpInfoUrl() {
        return getActiveHost() + "xlb/Common/UpInfo";
    }

    /***
     * 申请实名认证
     *
     * @return
     */
    public static String authAddUrl() {
        // Only this auth endpoint uses the upload base. cancelAuthUrl and authInfoUrl use
        // activeHost, so the three can reach different hosts.
        return getUploadBaseUrl() + "xlb/Auth/Add";
    }

    /***
     * 取消申请实名认证
     *
     * @return
     */
    public static String cancelAuthUrl() {
        return getActiveHost() + "xlb/Auth/CancelAuth";
    }

    /**
     * 实名认证信息
     *
     * @return
     */
    public static String authInfoUrl() {
        return getActiveHost() + "xlb/Auth/Info";
    }

    /***
     * 上传文件
     *
     * @return
     */
    public static String uploadFileUrl() {
        // Uses the upload base even though its path sits under the message segment; the other
        // message endpoints below use activeHost.
        return getUploadBaseUrl() + "xlb/message/uploadfile";
    }

    /***
     * 消息列表
     *
     * @return
     */
    public static String messageIndexUrl() {
        return getActiveHost() + "xlb/message/index";
    }

    /***
     * 回复消息
     *
     * @return
     */
    public static String messageReplyUrl() {
        return getActiveHost() + "xlb/message/reply";
    }

    /***
     * 消息魔豆状态
     *
     * @return
     */
    public static String messageBeanStatusUrl() {
        return getActiveHost() + "xlb/message/beanstatus";
    }

    /***
     * 说说举报
     *
     * @return
     */
    public static String messageReportUrl() {
        return getActiveHost() + "xlb/message/report";
    }

    /***
     * 消息添加
     *
     * @return
     */
    public static String messageAddUrl() {
        return getActiveHost() + "xlb/message/msgadd";
    }

    /***
     * 添加支付订单
     *
     * @return
     */
    public static String payOrderAddUrl() {
        // The pay endpoints all go through activeHost, so an activeHost change moves order
        // creation, notify, secret and user info together.
        return getActiveHost() + "xlb/pay/orderadd";
    }

    /***
     * 支付通知
     *
     * @return
     */
    public static String payNotifyUrl() {
        return getActiveHost() + "xlb/pay/notify";
    }

    /***
     * 获取支付密钥
     *
     * @return
     */
    public static String paySecretUrl() {
        return getActiveHost() + "xlb/pay/getsecret";
    }

    /***
     * 获取用户信息
     *
     * @return
     */
    public static String payUInfoUrl() {
        return getActiveHost() + "xlb/pay/getuinfo";
    }

    /**
     * 获取轮播图
     *
     * @return
     */
    public static String bannerInfoUrl() {
        return getActiveHost() + "xlb/Banner/Info";
    }

    /**
     * 访客记录列表
     *
     * @return
     */
    public static String visitorsInfoUrl() {
        return getActiveHost() + "xlb/Visitor/VisitorsInfo";
    }

    /**
     * 微博分享图片
     *
     * @return
     */
    public static String weiboUploadUrl() {
        // Returns a fixed literal that passes through neither host() nor activeHost, so
        // xunle.host, resetHosts and the URL setters never change it.
        return " https://upload.api.weibo.com/2/statuses/upload.json";
    }

    /**
     * 获取系统信息错误列表
     *
     * @return
     */
    public static String errorIndexUrl() {
        return getActiveHost() + "xlb/Error/Index";
    }

    /**
     * 检测打招呼
     *
     * @return
     */
    public static String isSayHiUrl() {
        // The sayhi endpoints use lowercase sayhi, matching sayHiIgnoreUrl near the top.
        return getActiveHost() + "xlb/sayhi/IsSayHi";
    }

    /**
     * 添加打招呼
     *
     * @return
     */
    public static String sayHiAddUrl() {
        return getActiveHost() + "xlb/sayhi/add";
    }

    /**
     * 打招呼列表
     *
     * @return
     */
    public static String sayHiListUrl() {
        return getActiveHost() + "xlb/sayhi/list";
    }

    /**
     * 删除打招呼
     *
     * @return
     */
    public static String sayHiDelUrl() {
        return getActiveHost() + "xlb/sayhi/del";
    }

    /**
     * 删除全部打招呼
     *
     * @return
     */
    public static String sayHiDelAllUrl() {
        return getActiveHost() + "xlb/sayhi/delall";
    }

    /***
     * 分享获取魔豆
     *
     * @return
     */
    public static String awardShareUrl() {
        // Same Javadoc text as shareGetFlowerUrl, but a different path under the Award segment.
        return getActiveHost() + "xlb/Award/Share";
    }

    /***
     * 获取用户VIP信息
     *
     * @return
     */
    public static String userVipGetUrl() {
        return getActiveHost() + "xlb/UserVip/get";
    }

    /**
     * 更新群角色
     *
     * @return
     */
    public static String upGroupRoleUrl() {
        // Uses Focus under the group prefix. groupFocusAddUrl and groupFocusDelUrl use lowercase
        // focus, and groupFocusListUrl uses Focus.
        return getActiveHost() + "group/Focus/UpGroupRole";
    }

    /**
     * Returns the same string as createGroupChatUrl from an independent literal.
     */
    public static String createGroupChatCopyUrl() {
        return getActiveHost() + "group/Chat/Create";
    }

    /**
     * Returns the same string as updateGroupInfoUrl from an independent literal.
     */
    public static String updateGroupInfoCopyUrl() {
        return getActiveHost() + "group/Chat/UpdateInfo";
    }

    /**
     * 群申请
     *
     * @return
     */
    public static String groupChatApplyUrl() {
        return getActiveHost() + "group/Chat/Apply";
    }

    /**
     * 群chat分组添加
     *
     * @return
     */
    public static String groupFocusAddUrl() {
        return getActiveHost() + "group/focus/add";
    }

    /**
     * 群chat分组移除
     *
     * @return
     */
    public static String groupFocusDelUrl() {
        return getActiveHost() + "group/focus/del";
    }

    /**
     * 群解散
     *
     * @return
     */
    public static String groupChatBreakUrl() {
        return getActiveHost() + "group/Chat/Break";
    }

    /**
     * 群退出
     *
     * @return
     */
    public static String groupChatQuitUrl() {
        return getActiveHost() + "group/Chat/Quit";
    }

    /**
     * 添加群公告
     *
     * @return
     */
    public static String groupChatNoticeUrl() {
        return getActiveHost() + "group/Chat/Notice";
    }

    /**
     * 群成员信息
     *
     * @return
     */
    public static String groupChatMemberListUrl() {
        return getActiveHost() + "group/Chat/MemberList";
    }

    /**
     * 从群踢出一个成员
     *
     * @return
     */
    public static String groupChatOutGroupUrl() {
        return getActiveHost() + "group/Chat/OutGroup";
    }

    /**
     * 更换群主
     *
     * @return
     */
    public static String groupChatUpdateAdminUrl() {
        return getActiveHost() + "group/Chat/UpdateAdmin";
    }

    /**
     * 获取群信息
     *
     * @return
     */
    public static String groupChatInfoUrl() {
        return getActiveHost() + "group/Chat/GroupInfo";
    }

    public static String createActUrl() {
        return getActiveHost() + "group/Activity/CreateAct";
    }

    /**
     * 验证组id是否可用
     *
     * @return
     */
    public static String groupChatCheckUrl() {
        // Goes through getActiveHost like the other group Chat endpoints.
        return getActiveHost() + "group/Chat/Check";
    }

    /**
     * 群推荐活动数据
     *
     * @return
     */
    public static String actInvUrl() {
        return getActiveHost() + "group/Activity/ActInv";
    }

    /**
     * 群邀请
     *
     * @return
     */
    public static String groupChatInviteUrl() {
        return getActiveHost() + "group/Chat/Invite";
    }

    /**
     * Returns the same string as actApplUrl from a separate literal.
     */
    public static String actApplyUrl() {
        return getActiveHost() + "group/Activity/ActAppl";
    }

    public static String getActByGroupIdUrl() {
        return getActiveHost() + "group/Activity/GetActByGId";
    }

    /**
     * Returns the same string as getActInfoUrl from a separate literal.
     */
    public static String getActInfoCopyUrl() {
        return getActiveHost() + "group/Activity/GetActInfo";
    }

    /**
     * 群关注列表
     *
     * @return
     */
    public static String groupFocusListUrl() {
        return getActiveHost() + "group/Focus/List";
    }

    public static String getAppListUrl() {
        return getActiveHost() + "group/Activity/GetAppList";
    }

    public static String actAddCommentUrl() {
        // The ActOperation endpoints share the group prefix and activeHost with the other group
        // activity endpoints.
        return getActiveHost() + "group/ActOperation/AddComment";
    }

    public static String actDelCommentUrl() {
        return getActiveHost() + "group/ActOperation/DelComment";
    }

    public static String actPraiseUrl() {
        return getActiveHost() + "group/ActOperation/Praise";
    }

    /**
     * 发现 分类列表
     *
     * @return
     */
    public static String actCategoryListUrl() {
        // From here on the act-prefixed endpoints use the same activeHost as the rest. None of
        // them is routed to the upload base.
        return getActiveHost() + "act/category/list";
    }

    /**
     * 发现 主题列表
     *
     * @return
     */
    public static String actCategoryThemeUrl() {
        return getActiveHost() + "act/category/theme";
    }

    /**
     * 活动(添加)
     *
     * @return
     */
    public static String actActivityAddUrl() {
        return getActiveHost() + "act/activity/add";
    }

    /**
     * 活动(设置魔豆)
     *
     * @return
     */
    public static String actSetBeansUrl() {
        // Follows activeHost like actActivityAddUrl, so creating an activity and setting its beans
        // always go to the same host at a given moment.
        return getActiveHost() + "act/activity/setbeans";
    }

    /**
     * 活动(附近列表)
     *
     * @return
     */
    public static String actNearbyUrl() {
        return getActiveHost() + "act/activity/nearby";
    }

    /**
     * 活动(附近商家区域显示)
     *
     * @return
     */
    public static String actBusinessRegionsUrl() {
        return getActiveHost() + "act/business/regions";
    }

    /**
     * 活动(附近商家)
     *
     * @return
     */
    public static String actBusinessNearbyUrl() {
        return getActiveHost() + "act/business/nearby";
    }

    /**
     * 附近商家(搜索商家)
     *
     * @return
     */
    public static String actBusinessAttelistUrl() {
        // Uses the lowercase attelist segment, sent exactly as written.
        return getActiveHost() + "act/business/attelist";
    }

    /**
     * 附近商家(筛选商家)
     *
     * @return
     */
    public static String actBusinessFilterUrl() {
        return getActiveHost() + "act/business/filter";
    }

    /**
     * 商家详细信息，包括他所有的活动
     *
     * @return
     */
    public static String actBusinessInfoUrl() {
        return getActiveHost() + "act/business/info";
    }

    /**
     * 关注商家
     *
     * @return
     */
    public static String actBusinessFocusUrl() {
        return getActiveHost() + "act/business/focus";
    }

    /**
     * 取消关注商家
     *
     * @return
     */
    public static String actBusinessCancelUrl() {
        return getActiveHost() + "act/business/cancel";
    }

    /**
     * 商家粉丝列表
     *
     * @return
     */
    public static String actBusinessFanslistUrl() {
        return getActiveHost() + "act/business/fanslist";
    }

    /**
     * 获取活动信息
     *
     * @return
     */
    public static String actActivityGetInfoUrl() {
        // Mixes cases within one path: lowercase act and activity, then GetActInfo.
        return getActiveHost() + "act/activity/GetActInfo";
    }

    /**
     * 报名活动
     *
     * @return
     */
    public static String actActivityPartUrl() {
        return getActiveHost() + "act/activity/part";
    }

    /**
     * 喜欢该活动
     *
     * @return
     */
    public static String actUserFavUrl() {
        return getActiveHost() + "act/useract/fav";
    }

    /**
     * 允许报名
     *
     * @return
     */
    public static String actEnrollPassUrl() {
        // actEnrollPassCopyUrl near the end returns the same string from a separate literal.
        return getActiveHost() + "act/activity/enrollpass";
    }

    /**
     * 取消报名
     *
     * @return
     */
    public static String actCancelPartUrl() {
        return getActiveHost() + "act/activity/cancelpart";
    }

    /**
     * 添加评论
     *
     * @return
     */
    public static String actActivityAddCommentUrl() {
        return getActiveHost() + "act/activity/addcomment";
    }

    /**
     * 删除评论
     *
     * @return
     */
    public static String actActivityDelCommentUrl() {
        return getActiveHost() + "act/activity/delcomment";
    }

    /**
     * 商家进行中的活动列表
     *
     * @return
     */
    public static String actOngoingListUrl() {
        // Lowercase act and business, then OngoingActlist; actCompletedListUrl follows the same
        // pattern.
        return getActiveHost() + "act/business/OngoingActlist";
    }

    /**
     * 商家已结束的活动列表
     *
     * @return
     */
    public static String actCompletedListUrl() {
        return getActiveHost() + "act/business/CompletedActlist";
    }

    /**
     * 活动评论列表
     *
     * @return
     */
    public static String actCommentListUrl() {
        return getActiveHost() + "act/activity/commentlist";
    }

    /**
     * 活动直播列表
     *
     * @return
     */
    public static String actLiveListUrl() {
        return getActiveHost() + "act/activity/livelist";
    }

    /**
     * 活动上传直播图片
     *
     * @return
     */
    public static String actUploadLiveUrl() {
        // Although this uploads images, it uses getActiveHost rather than getUploadBaseUrl, so it
        // follows activeHost and not apiBaseUrl.
        return getActiveHost() + "act/activity/uploadlive";
    }

    /**
     * 活动成员列表
     *
     * @return
     */
    public static String actParticipantUrl() {
        // Has the same Javadoc text as actMembersUrl but targets the participant path instead of
        // members.
        return getActiveHost() + "act/activity/participant";
    }

    /**
     * 活动成员列表
     *
     * @return
     */
    public static String actMembersUrl() {
        return getActiveHost() + "act/activity/members";
    }


    /**
     * 动态评论通知
     *
     * @return
     */
    public static String actNoticeCommentUrl() {
        // The notice endpoints share the act/notice path and differ only in the final segment.
        return getActiveHost() + "act/notice/comment";
    }

    /**
     * 动态参加通知
     *
     * @return
     */
    public static String actNoticePartUrl() {
        return getActiveHost() + "act/notice/part";
    }

    /**
     * 投诉通知
     *
     * @return
     */
    public static String actNoticeComplaintUrl() {
        return getActiveHost() + "act/notice/complaint";
    }

    /**
     * 添加投诉
     *
     * @return
     */
    public static String actComplaintAddUrl() {
        return getActiveHost() + "act/complaint/add";
    }

    /**
     * 发起招聘
     *
     * @return
     */
    public static String actUserLaunchUrl() {
        // The useract endpoints below share the act/useract path with actUserFavUrl above.
        return getActiveHost() + "act/useract/launch";
    }

    /**
     * 我参加的招聘活动
     *
     * @return
     */
    public static String actUserPartUrl() {
        return getActiveHost() + "act/useract/part";
    }

    /**
     * 我签到的招聘活动
     *
     * @return
     */
    public static String actUserSignUrl() {
        return getActiveHost() + "act/useract/sign";
    }

    /**
     * 我收藏的招聘活动
     *
     * @return
     */
    public static String actUserFavoriteUrl() {
        return getActiveHost() + "act/useract/favorite";
    }

    /**
     * 好友圈：群组圈列表小写版
     *
     * @return
     */
    public static String gangingListLowerUrl() {
        // Differs from gangingListUrl only in the case of the Ganging segment.
        return getActiveHost() + "xlb/ganging/list";
    }

    /***
     * 添加动态圈小写版
     *
     * @return
     */
    public static String gangingAddLowerUrl() {
        // Differs from gangingAddUrl only in the case of the Ganging segment.
        return getActiveHost() + "xlb/ganging/add";
    }

    /***
     * 活动排名
     *
     * @return
     */
    public static String actActivityRankUrl() {
        return getActiveHost() + "act/activity/rank";
    }

    /***
     * 允许报名
     *
     * @return
     */
    public static String actEnrollPassCopyUrl() {
        // Returns the same string as actEnrollPassUrl from a separate literal.
        return getActiveHost() + "act/activity/enrollpass";
    }

    /***
     * 投诉处理
     *
     * @return
     */
    public static String actComplaintAgreeUrl() {
        return getActiveHost() + "act/complaint/agree";
    }


    // ===============================================================

    public static String mainBaseUrl;// 基础地址
    /**
     * Filled lazily by getApiBaseUrl or overwritten by setApiBaseUrl. Once it is non-empty it is
     * never recomputed, so the debuggable flag and xunle.host are read only on the first lazy
     * fill.
     */
    public static String apiBaseUrl;// API地址
    /**
     * Appended straight after mainBaseUrl by getAvatarFullUrl with no separator. mainBaseUrl ends
     * in a slash when it comes from setMainBaseUrl or a built-in host, so a leading slash here
     * would produce a double slash.
     */
    public static String avatarPath;// 头像照片路径
    public static String imagePath;// 照片路径
    public static String videoPath; // 视频路径
    public static String filePath;// 文件路径
    public static String cachePath;// 缓存路径
    public static String logPath; // 日志路径
    public static String tempPath; // 临时文件路径
    public static String dataPath; // 数据文件路径

    /**
     * Resolves activeHost through host() on every call, so an assignment to activeHost and a later
     * change to xunle.host both apply to the next URL built.
     */
    private static String getActiveHost() {
        return host(activeHost);
    }

    /** 系统属性 xunle.host 设置后，所有主机都用它 */
    private static String host(String own) {
        // System.getProperty returns null when the property is unset, and an empty value is
        // handled the same way, so setting xunle.host to an empty string restores the per-field
        // hosts. The override is used verbatim and paths are appended with no separator, so it
        // needs its own trailing slash.
        String h = System.getProperty("xunle.host");
        return h == null || h.length() == 0 ? own : h;
    }

    public static String getApiBaseUrl() {
        // The first call stores its result in apiBaseUrl, and later calls return that cached
        // value. An xunle.host value set after that point never reaches the upload endpoints
        // unless setApiBaseUrl is called.
        if (apiBaseUrl == null || TextUtils.isEmpty(apiBaseUrl)) {
            if (MainApplication.isDebuggable()) {
                apiBaseUrl = host(devHost);
            } else {
                apiBaseUrl = host(imageHost);
            }
        }
        return apiBaseUrl;
    }

    private static String getUploadBaseUrl() {
        // Every upload endpoint calls this, so it alone decides their base. It returns
        // getApiBaseUrl unchanged, lazy default included.
        return getApiBaseUrl();
    }

    public static void setApiBaseUrl(String apiBaseUrl) {
        if (apiBaseUrl != null && !TextUtils.isEmpty(apiBaseUrl)) {
            ApiEndpoints.apiBaseUrl = (apiBaseUrl.startsWith("http")) ? apiBaseUrl + "/" : "http://" + apiBaseUrl + "/";
        }
    }

    public static void setMainBaseUrl(String mainBaseUrl) {
        if (mainBaseUrl != null && !TextUtils.isEmpty(mainBaseUrl)) {
            // Applies the same scheme and slash handling as setApiBaseUrl, but writes mainBaseUrl.
            // The two fields are independent even though both default to the same host.
            ApiEndpoints.mainBaseUrl = (mainBaseUrl.startsWith("http")) ? mainBaseUrl + "/" : "http://" + mainBaseUrl + "/";
        }
    }

    public static void setAvatarPath(String avatarPath) {
        // Stored as given, without the scheme or slash handling of the URL setters. Null or empty
        // input keeps the previous value, so a path cannot be cleared through this setter; the
        // other path setters below behave the same way.
        if (avatarPath != null && !TextUtils.isEmpty(avatarPath)) {
            ApiEndpoints.avatarPath = avatarPath;
        }
    }

    public static void setImagePath(String imagePath) {
        if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            ApiEndpoints.imagePath = imagePath;
        }
    }

    public static void setVideoPath(String videoPath) {
        if (videoPath != null && !TextUtils.isEmpty(videoPath)) {
            ApiEndpoints.videoPath = videoPath;
        }
    }

    public static void setFilePath(String filePath) {
        if (filePath != null && !TextUtils.isEmpty(filePath)) {
            ApiEndpoints.filePath = filePath;
        }
    }

    public static void setCachePath(String cachePath) {
        if (cachePath != null && !TextUtils.isEmpty(cachePath)) {
            ApiEndpoints.cachePath = cachePath;
        }
    }

    public static void setLogPath(String logPath) {
        if (logPath != null && !TextUtils.isEmpty(logPath)) {
            ApiEndpoints.logPath = logPath;
        }
    }

    public static void setTempPath(String tempPath) {
        if (tempPath != null && !TextUtils.isEmpty(tempPath)) {
            ApiEndpoints.tempPath = tempPath;
        }
    }

    public static void setDataPath(String dataPath) {
        if (dataPath != null && !TextUtils.isEmpty(dataPath)) {
            ApiEndpoints.dataPath = dataPath;
        }
    }

    public static String getMainBaseUrl() {
        // Caches its first result the same way as getApiBaseUrl, but into mainBaseUrl. Calling one
        // of the two getters never fills the other field.
        if (mainBaseUrl == null || TextUtils.isEmpty(mainBaseUrl)) {
            if (MainApplication.isDebuggable()) {
                mainBaseUrl = host(devHost);
            } else {
                mainBaseUrl = host(imageHost);
            }
        }
        return mainBaseUrl;
    }

    public static String getAvatarFullUrl() {
        return mainBaseUrl + avatarPath;
    }

    public static String getImageFullUrl() {
        // Joins the fields the same direct way as getAvatarFullUrl, using imagePath. It carries
        // the same dependency on mainBaseUrl having been set first.
        return mainBaseUrl + imagePath;
    }

    public static String getFilePathFullUrl() {
        // Same direct concatenation with filePath. No full-URL getter reads videoPath.
        return mainBaseUrl + filePath;
    }

    public static String getCacheFullUrl() {
        return mainBaseUrl + cachePath;
    }

    public static String getLogFullUrl() {
        // Same pattern with logPath; each of these getters reflects the current field values at
        // the moment it is called.
        return mainBaseUrl + logPath;
    }

    public static String getTempFullUrl() {
        return mainBaseUrl + tempPath;
    }

    public static String getDataFullUrl() {
        // Same pattern with dataPath, the last of the path-based getters.
        return mainBaseUrl + dataPath;
    }

    // ===============================================================

    public static int getVersion() {
        // Returns the current value of the public version field, which any caller may have
        // reassigned.
        return version;
    }
}
