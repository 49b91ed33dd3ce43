/*
 * Shows one activity's details: it reads an ActionInfo, an ID and a live flag from the launching
 * Intent, draws any passed object at once, then refetches on a worker thread and redraws through
 * bindData. Each network call runs on a new Thread and posts one success or error code to
 * mHandler. The handler closes the progress dialog on the main thread, then shows a toast,
 * refetches, or finishes. Three tabs switch between the introduction, a waterfall grid of live
 * photos and the comments. onActivityResult handles picked or captured photos, report reasons and
 * returns from the comment list.
 */
package com.daldania.xunle.view.action;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionDiscuss;
import com.daldania.xunle.model.ActionInfo;
import com.daldania.xunle.model.ActionLive;
import com.daldania.xunle.model.MerchantInfo;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.ShareUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.actionsheet.ActionSheet;
import com.daldania.xunle.view.actionsheet.Method;
import com.daldania.xunle.view.chat.ChattingReportActivity;
import com.daldania.xunle.view.chatedit.ChatEditViewer;
import com.daldania.xunle.view.chatedit.ITextEditCallBack;
import com.daldania.xunle.view.common.CircleImageView;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.common.LinearLayoutForListView;
import com.daldania.xunle.view.common.WaterFullScrollView;
import com.daldania.xunle.view.setting.friends.ActionAllSignedActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ITextEditCallBack so the embedded ChatEditViewer can hand typed comments to sendMsg.
 * The flower, media and height callbacks at the end of the class have empty bodies, so those
 * editor events have no effect on this screen.
 */
public class ActionInfoActivity extends AbstractActivity implements
        ITextEditCallBack {

    // 上传时图片类型
    public static final String IMAGE_UNSPECIFIED = "image/*";
    // 活动详情对象
    public static final String ACTION_INFO_OBJ = "ACTION_INFO_OBJ";
    // 活动ID
    public static final String ACTION_INFO_ID = "ACTION_INFO_ID";
    /**
     * Intent extra key for a boolean. When it is true, the first successful fetch opens the live
     * tab no matter what the activity contains, instead of picking live or comments from the
     * fetched lists.
     */
    public static final String ACTION_INFO_LIVE = "ACTION_INFO_LIVE";

    /**
     * The camera and gallery request codes are matched in onActivityResult together with
     * REQUEST_DISCUSS and REQUEST_REPORT. The result dispatch depends on all four values staying
     * distinct from one another.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_LOCAL = 0;
    // 评论请求ID
    public static final int REQUEST_DISCUSS = 2;
    // 举报请求ID
    public static final int REQUEST_REPORT = 3;

    private static final int REQUEST_ID_LIVE_UPLOAD = 0;
    // 分享数据
    private ShareUtil shareUtil = null;

    /**
     * Success codes for mHandler. Each worker thread posts exactly one of these, or the matching
     * negative code below, when its call returns or throws.
     */
    private static final int MSG_GETINFO_SUCCESS = 1;
    private static final int MSG_PART_SUCCESS = 2;
    private static final int MSG_DISCUSS_SUCCESS = 3;
    private static final int MSG_UPLOAD_SUCCESS = 4;
    private static final int MSG_UNPART_SUCCESS = 5;
    private static final int MSG_REPORT_SUCCESS = 6;
    private static final int MSG_FOCUS_SUCCESS = 7;

    /**
     * Error codes are the negatives of the success codes. Their messages carry the MCException
     * message in msg.obj, and the handler shows it as a toast.
     */
    private static final int MSG_GETINFO_ERROR = -1;
    private static final int MSG_PART_ERROR = -2;
    private static final int MSG_DISCUSS_ERROR = -3;
    private static final int MSG_UPLOAD_ERROR = -4;
    private static final int MSG_UNPART_ERROR = -5;
    private static final int MSG_REPORT_ERROR = -6;
    private static final int MSG_FOCUS_ERROR = -7;

    // log tag
    private static final String TAG = "ActionInfoActivity";

    // Current cached photo path
    private String mCurrentPhotoPath = null;

    /**
     * Kept so the anonymous handler, threads, listeners and dialogs can pass the activity as a
     * Context without writing the outer-class qualifier.
     */
    private Context context = this;

    /**
     * Fetched by name from mediatorManager in onCreate. They must be set before initView and
     * getData run, because both read the current user or the location through them.
     */
    private ActionMediator actionMediator;
    private UserMediator userMediator;
    private MapLocMediator mapLocMediator;

    /**
     * Singleton image loader, bound to scroll_view in onCreate. bindData uses it to fill the cover
     * and avatar with a placeholder drawable until each image arrives.
     */
    private ImageLoader asyncImageLoader;
    private ScrollView scroll_view;

    /**
     * isLoadWaterFull stops updateWaterFullList from filling the live grid twice for the same
     * data. Only the handler's refetch path sets it back to false, so each new fetch can rebuild
     * the grid once.
     */
    private WaterFullScrollView waterfull_view;
    private boolean isLoadWaterFull = false;

    /**
     * Copied from the ACTION_INFO_LIVE extra. It is read only during the first tab-selection pass
     * in the handler.
     */
    private boolean is_live = false;

    // 活动详情对象
    private ActionInfo action_obj;
    // 活动详情ID
    private String action_id;

    /**
     * True only from onCreate until the first successful fetch. While it is set, the handler
     * chooses the opening tab instead of refreshing the live grid, and then clears the flag so
     * later fetches take the refresh path.
     */
    private boolean is_settab = false;

    // UI

    // 活动主题封面
    private ImageView theme_imageview;
    // 关注按钮
    private ImageView registration_imageview;
    // 奖励豆数
    private TextView beans_textview;

    // 活动标题
    private TextView item_title_textview;
    // 收费方式
    private TextView charge_type_textview;
    // 发布者头像
    private CircleImageView avator_imageview;
    // 姓名
    private TextView name_textview;
    // 年龄
    private TextView age_textview;
    // 星座
    private TextView star_textview;
    // 标签（活动类型、收费方式、性别限制）
    private TextView item_cate_textview;

    // 商户名
    private TextView item_merchant_textview;
    // 活动地址
    private TextView item_postion_textview;
    // 活动时间开始
    private TextView item_time_textview1;
    // 活动时间结束
    private TextView item_time_textview2;
    // 活动地点距离
    private TextView item_merchant_dis_textview;
    // 已报名用户数
    private TextView item_sign_textview;
    // 报名用户头像列表
    private FullHeightGridView item_sign_grid;

    // 介绍按钮
    private TextView intraduce_textview;
    // 直播按钮
    private TextView live_textview;
    // 评论按钮
    private TextView discuss_textview;

    // 介绍内容
    private TextView intraduce_show_textview;
    // 直播内容
    private TextView live_show_textview;
    // 评论内容
    private TextView discuss_show_textview;

    // 直播活动内容布局
    private LinearLayout live_show_layout;
    // 评论内容布局
    private LinearLayout discuss_show_layout;
    // 获得更多的视频layout
    private LinearLayout live_show_more_layout;

    // 获得更多的评论
    private RelativeLayout discuss_show_more_layout;

    // 评论总数
    private TextView discuss_total_number_textview;
    // 评论列表数据
    private List<ActionDiscuss> discussList;
    // 用于显示评论
    private LinearLayoutForListView discuss_show_listview;
    // 底部报名按钮
    private LinearLayout bar_sign_lienar;
    // 底部评论图标按钮
    private LinearLayout bar_discuss_lienar;
    // 底部上传图片按钮
    private LinearLayout bar_upload_lienar;
    // 底部收藏按钮
    private LinearLayout bar_fav_lienar;
    // 底部举报按钮
    private LinearLayout bar_report_lienar;
    // 底部报名按钮文字
    private TextView action_info_bar_sign_text;

    /**
     * Holds the participant list from the last bind. bindData replaces it with the list from
     * action_obj, and only the first eight entries are shown in the avatar grid.
     */
    private List<Person> visitors = new ArrayList<Person>();
    // 直播图片上传路径及类型
    private String upload_path = "";
    /**
     * Set in onActivityResult from the picked or captured photo and read by the upload thread
     * started at the end of that same method. The shown code only ever assigns "1" to upload_type.
     */
    private String upload_type = "1";

    // 服务回调
    private Handler mHandler = new Handler() {
        // Runs on the main thread, so it can touch views. Worker threads reach the UI only by
        // posting one of the MSG_ codes here.
        public void handleMessage(android.os.Message msg) {
            // Each worker shows the progress dialog before it starts, so every message, whether
            // success or error, closes the dialog first.
            ProgressDialogHelper.dismissProgress();
            switch (msg.what) {
            case MSG_GETINFO_SUCCESS:
                // Redraws every field from the newly fetched action_obj before any tab logic runs.
                bindData();
                // On the first fetch after onCreate, picks the opening tab. The live tab opens if
                // the Intent asked for it. Otherwise live opens when there are photos, then
                // comments when there are comments; with neither, the tabs stay as the layout
                // defines them.
                if (is_settab) {
                    is_settab = false;

                    if (is_live) {
                        onTabClick(live_textview);
                        return;
                    }

                    // 默认显示
                    if (action_obj != null) {
                        if (action_obj.getLiveList() != null && action_obj.getLiveList().size() > 0) {
                            // 如果有直播
                            onTabClick(live_textview);
                        } else if (action_obj.getDiscussList() != null
                                && action_obj.getDiscussList().size() > 0) {
                            // 如果没有直播，但是有评论
                            onTabClick(discuss_textview);
                        }
                    }
                } else {
                    // On later fetches the flag is cleared so updateWaterFullList can rebuild the
                    // grid. The rebuild happens right away only if the live tab is showing;
                    // otherwise the next tap on the live tab does it.
                    isLoadWaterFull = false;

                    if (live_show_layout.getVisibility() == View.VISIBLE) {
                        updateWaterFullList(action_obj.getLiveList());
                    }
                }
                break;
            case MSG_GETINFO_ERROR:
                ToastUtils.showToast(msg.obj.toString(), context);
                break;
            // Comment, upload, sign-up and cancel successes all call getData, so counts, lists and
            // the bottom button label reflect the change that was just made.
            case MSG_DISCUSS_SUCCESS:
                ToastUtils.showToast("评论添加成功！", context);
                getData();
                break;
            case MSG_DISCUSS_ERROR:
                ToastUtils.showToast(msg.obj.toString(), context);
                break;
            case MSG_UPLOAD_SUCCESS:
                ToastUtils.showToast("上传成功！", context);
                getData();
                break;
            case MSG_UPLOAD_ERROR:
                ToastUtils.showToast(msg.obj.toString(), context);
                break;
            case MSG_PART_ERROR:
                ToastUtils.showToast(msg.obj.toString(), context);
                break;
            case MSG_PART_SUCCESS:
                ToastUtils.showToast("报名成功！", context);
                getData();
                break;
            case MSG_UNPART_SUCCESS:
                ToastUtils.showToast("取消报名成功！", context);
                getData();
                break;
            case MSG_UNPART_ERROR:
                ToastUtils.showToast(msg.obj.toString(), context);
                break;
            // A successful report ends this screen, so the reported activity is no longer shown.
            case MSG_REPORT_SUCCESS:
                ToastUtils.showToast("举报成功！", context);
                finish();
                break;
            case MSG_REPORT_ERROR:
                ToastUtils.showToast(msg.obj.toString(), context);
                break;
            // Follow success only shows a toast. No field or view changes and no refetch runs.
            case MSG_FOCUS_SUCCESS:
                ToastUtils.showToast("关注成功！", context);
                break;
            case MSG_FOCUS_ERROR:
                ToastUtils.showToast(msg.obj.toString(), context);
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching Intent must carry extras, because bundle is used without a null check.
        // action_obj may be missing; then initView skips the early bind and the screen fills in
        // only after getData returns.
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        action_obj = (ActionInfo) bundle.getSerializable(ACTION_INFO_OBJ);
        action_id = bundle.getString(ACTION_INFO_ID);
        is_live = bundle.getBoolean(ACTION_INFO_LIVE, false);

        // 分享数据初始化
        shareUtil = new ShareUtil(this);

        setContentView(R.layout.action_info_activity);

        // All four mediators are looked up before initView, since initView calls
        // userMediator.getCurrentUser and may run bindData, which reads the location.
        actionMediator = (ActionMediator) mediatorManager
                .getMediator("ActionMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        mapLocMediator = (MapLocMediator) mediatorManager
                .getMediator("MapLocMediator");

        reportMediator = (ReportMediator) mediatorManager
                .getMediator("ReportMediator");

        scroll_view = (ScrollView) this
                .findViewById(R.id.action_info_scroll_layout);
        // 异步加载图片
        asyncImageLoader = ImageLoader.getInstance();
        // 将scroll注册到图片异步加载
        asyncImageLoader.bind(scroll_view, null);

        // 初始化View
        initView();

        // Set before getData so the handler treats this first successful fetch as the
        // tab-selection pass rather than a refresh.
        is_settab = true;
        getData();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // 活动主题封面
        theme_imageview = (ImageView) this
                .findViewById(R.id.action_info_theme_imageview);
        // 关注按钮
        registration_imageview = (ImageView) this
                .findViewById(R.id.action_info_registration_imageview);
        // 奖励豆数
        beans_textview = (TextView) this
                .findViewById(R.id.action_info_beans_textview);

        // 姓名
        name_textview = (TextView) this
                .findViewById(R.id.action_info_name_textview);
        // 收费方式
        charge_type_textview = (TextView) this
                .findViewById(R.id.action_info_charge_type_textview);
        // 年龄
        age_textview = (TextView) this
                .findViewById(R.id.action_info_age_textview);
        // 星座
        star_textview = (TextView) this
                .findViewById(R.id.action_info_star_textview);
        // 发布者头像
        avator_imageview = (CircleImageView) this
                .findViewById(R.id.action_info_avator_imageview);
        // 活动标题
        item_title_textview = (TextView) this
                .findViewById(R.id.action_info_item_title_textview);
        // 商户名
        item_merchant_textview = (TextView) this
                .findViewById(R.id.action_info_item_merchant_textview);

        // 活动地点距离
        item_merchant_dis_textview = (TextView) this
                .findViewById(R.id.action_info_item_merchant_dis_textview);
        // 活动地址
        item_postion_textview = (TextView) this
                .findViewById(R.id.action_info_item_postion_textview);
        // 活动时间开始
        item_time_textview1 = (TextView) this
                .findViewById(R.id.action_info_item_time_textview1);
        // 活动时间结束
        item_time_textview2 = (TextView) this
                .findViewById(R.id.action_info_item_time_textview2);
        // 标签（活动类型、收费方式、性别限制）
        item_cate_textview = (TextView) this
                .findViewById(R.id.action_info_item_cate_textview);
        // 已报名用户数
        item_sign_textview = (TextView) this
                .findViewById(R.id.action_info_item_sign_textview);
        // 报名用户头像列表
        item_sign_grid = (FullHeightGridView) this
                .findViewById(R.id.action_info_item_sign_grid);

        // 介绍按钮
        intraduce_textview = (TextView) this
                .findViewById(R.id.action_info_intraduce_textview);
        // 直播按钮
        live_textview = (TextView) this
                .findViewById(R.id.action_info_live_textview);
        // 评论按钮
        discuss_textview = (TextView) this
                .findViewById(R.id.action_info_discuss_textview);

        // 介绍内容
        intraduce_show_textview = (TextView) this
                .findViewById(R.id.action_info_intraduce_show_textview);
        // 直播内容
        live_show_textview = (TextView) this
                .findViewById(R.id.action_info_live_show_textview);
        // 评论内容
        discuss_show_textview = (TextView) this
                .findViewById(R.id.action_info_discuss_show_textview);

        // 直播活动内容布局
        live_show_layout = (LinearLayout) this
                .findViewById(R.id.action_info_live_show_layout);
        // 评论内容布局
        discuss_show_layout = (LinearLayout) this
                .findViewById(R.id.action_info_discuss_show_layout);
        // 获得更多的视频layout
        live_show_more_layout = (LinearLayout) this
                .findViewById(R.id.action_info_live_show_more_layout);

        // 获得更多的评论
        discuss_show_more_layout = (RelativeLayout) this
                .findViewById(R.id.action_info_discuss_show_more_layout);
        // 评论总数
        discuss_total_number_textview = (TextView) this
                .findViewById(R.id.action_info_discuss_total_number_textview);
        // 用于显示评论
        discuss_show_listview = (LinearLayoutForListView) this
                .findViewById(R.id.action_info_discuss_show_listview);

        // 底部报名按钮
        bar_sign_lienar = (LinearLayout) this
                .findViewById(R.id.action_info_bar_sign_lienar);
        // 底部评论图标按钮
        bar_discuss_lienar = (LinearLayout) this
                .findViewById(R.id.action_info_bar_discuss_lienar);
        // 底部上传图片
        bar_upload_lienar = (LinearLayout) this
                .findViewById(R.id.action_info_bar_upload_lienar);
        // 底部收藏按钮
        bar_fav_lienar = (LinearLayout) this
                .findViewById(R.id.action_info_bar_fav_lienar);
        // 底部举报按钮
        bar_report_lienar = (LinearLayout) this
                .findViewById(R.id.action_info_bar_report_lienar);
        // 底部报名按钮文字
        action_info_bar_sign_text = (TextView) this
                .findViewById(R.id.action_info_bar_sign_text);

        // The waterfall view shows live photos as two parallel URL lists given by
        // updateWaterFullList.
        waterfull_view = (WaterFullScrollView) this
                .findViewById(R.id.my_scroll_view);

        // The comment editor starts out in its laid-out state. onClickDiscuss shows it, and tab
        // switches and the back key hide it again.
        discussEditView = (ChatEditViewer) this
                .findViewById(R.id.chatEditViewer);

        // The flower count, the text callback and the hidden beans display are applied only when a
        // current user exists. Without one, the editor does not get this activity as its callback.
        if (userMediator.getCurrentUser() != null) {
            discussEditView.updateFlowerCount(userMediator.getCurrentUser().getFlowerCount());
            discussEditView.setTextEditCallBack(this);
            discussEditView.setBeansGone();
        }

        // Draws the object passed in the Intent right away, so the screen has content while the
        // fresh copy is fetched.
        if (action_obj != null) {
            bindData();
        }
    }

    // 获取活动信息
    private void getData() {
        // Shows the progress dialog on the calling thread, then fetches on a new thread. The
        // handler closes the dialog when either the success or the error message arrives.
        ProgressDialogHelper.showProgress(
                getString(R.string.common_wait), context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Coordinates go out as strings. They stay "0" when no location is known;
                    // otherwise they are the decimal text of the doubles, so 31.25 becomes
                    // "31.25".
                    String lat = "0";
                    String lng = "0";

                    // 获取当前位置
                    LocationInfo loc = mapLocMediator.getLocation();

                    if (loc != null) {
                        double latitude = loc.getLatitude();
                        double longitude = loc.getLongitude();

                        lat = String.valueOf(latitude);
                        lng = String.valueOf(longitude);

                        if (mapLocMediator.getLocation().getCity() == null) {
                        }
                    }

                    // Replaces action_obj on the worker thread. The success message is posted
                    // after this assignment, so the handler's bindData reads the new object.
                    action_obj = actionMediator.getActionInfo(userMediator
                            .getCurrentUser().getUid(), lat, lng, action_id);

                    mHandler.sendEmptyMessage(MSG_GETINFO_SUCCESS);
                } catch (MCException e) {
                    // Only MCException is caught here. The message text becomes msg.obj, and the
                    // handler shows it as a toast.
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MSG_GETINFO_ERROR, e.getMessage()));
                }
            }
        }).start();
    }

    private ActionDiscussListAdapter discussListAdapter;
    private ReportMediator reportMediator;

    // 设置数据
    private void bindData() {
        // Declared outside the first try so the second block can reuse both labels for the tag
        // line. If the first block throws before setting them, they stay empty.
        String charge_type = "";
        String cate_type = "";

        // 绑定数据
        try {
            // 活动标题
            item_title_textview.setText(action_obj.getTitle());

            // 活动主题封面
            asyncImageLoader.displayWithPlaceholder(action_obj.getCoverUrl(),
                    theme_imageview, R.drawable.act_publish_bg_default);

            // 活动类型，1约会，2派对
            int act_type = action_obj.getActType();

            // 费用类别
            int cost_type = action_obj.getCostType();
            // Any cost type other than 1 to 4, including 0, falls back to the same label as type
            // 1.
            switch (cost_type) {
            case 1:
                charge_type = getString(R.string.action_cost_type_me);
                break;
            case 2:
                charge_type = getString(R.string.action_cost_type_other);
                break;
            case 3:
                charge_type = getString(R.string.action_cost_type_aa);
                break;
            case 4:
                charge_type = getString(R.string.action_cost_type_mana);
                break;
            default:
                charge_type = getString(R.string.action_cost_type_me);
                break;
            }

            // 收费方式
            charge_type_textview.setText(charge_type);

            // 活动类型，1约会，2派对
            switch (act_type) {
            // Any activity type other than 1 or 2 shows the same label as type 1.
            case 1:
                cate_type = getString(R.string.action_type_date);
                break;
            case 2:
                cate_type = getString(R.string.action_type_party);
                break;
            default:
                cate_type = getString(R.string.action_type_date);
                break;
            }

            // 设置题显示
            item_cate_textview.setText(cate_type + "," + charge_type);

            // 发布者头像
            String img_url = ImageUrlUtil.getAvatarUrl150(userMediator
                    .getCurrentUser().getUid(), action_obj.getOrganizer());

            // The avatar URL is built from the viewer's uid and the organizer value by
            // ImageUrlUtil, and shows the default avatar until the image loads.
            asyncImageLoader.displayWithPlaceholder(img_url, avator_imageview,
                    R.drawable.avatar_default);

            // 姓名
            name_textview.setText(action_obj.getContact());

            // 豆类型：1获得，2赠送，其他不显示
            int beans_type = action_obj.getBeansType();
            // 豆数量
            int beans = action_obj.getBeans();

            // For example, beans_type 1 with 20 beans shows the common_get string, then 20, then
            // the common_bean string. Type 2 uses common_send instead, and any other type hides
            // the text.
            switch (beans_type) {
            case 0: // 都不显示
                beans_textview.setVisibility(View.GONE);
                break;
            case 1: // 获得xx豆
                beans_textview.setVisibility(View.VISIBLE);
                beans_textview.setText(getString(R.string.common_get) + beans
                        + getString(R.string.common_bean));
                break;

            case 2: // 赠送xx豆
                beans_textview.setVisibility(View.VISIBLE);
                beans_textview.setText(getString(R.string.common_send) + beans
                        + getString(R.string.common_bean));
                break;

            default:
                beans_textview.setVisibility(View.GONE);
                break;
            }
        } catch (Exception ex) {
            // A failure in this first block is only logged. The second block still runs, so a bad
            // cover or cost field does not stop the rest of the screen from drawing.
            ex.printStackTrace();
        }

        try {
            // Age is shown as the number followed by the year unit, so 25 becomes 25 plus that
            // character.
            age_textview.setText(action_obj.getAge() + "岁");
            // 活动地址
            item_postion_textview.setText(action_obj.getNickname());

            // 时间
            Long start_time = Long.valueOf(action_obj.getCity()) * 1000L;
            // Start and end come from getCity() and getCountry(), parsed as whole seconds and
            // multiplied by 1000 for DateUtil's millisecond input, so "60" becomes 60000. Text
            // that is not a number throws and jumps to the catch, which skips everything after it
            // in this block.
            Long end_time = Long.valueOf(action_obj.getCountry()) * 1000L;

            // Each line reads: label, Chinese date, weekday in parentheses, then hour and minute.
            item_time_textview1.setText("开始: "
                    + DateUtil.formatChineseDate(start_time) + "("
                    + DateUtil.formatChineseWeekday(start_time) + ")"
                    + DateUtil.formatTimeHourMinute(start_time));

            item_time_textview2.setText("结束: "
                    + DateUtil.formatChineseDate(end_time) + "("
                    + DateUtil.formatChineseWeekday(end_time) + ")"
                    + DateUtil.formatTimeHourMinute(end_time));

            // 限制性别，0女只，1男只，2不限
            int col_sex = action_obj.getGenderLimit();

            // 活动类型，1约会，2派对
            String act_type_str = cate_type;

            // 性别，0女，1男，2任意
            String col_sex_str = getString(R.string.action_obj_gender_any);
            // A gender limit outside 0 to 2 keeps the "any" label assigned just above.
            switch (col_sex) {
            case 0:
                col_sex_str = getString(R.string.action_obj_gender_female);
                break;
            case 1:
                col_sex_str = getString(R.string.action_obj_gender_male);
                break;
            case 2:
                col_sex_str = getString(R.string.action_obj_gender_any);
                break;
            default:
                break;
            }

            // 文字说明
            item_cate_textview.setText(act_type_str + "," + charge_type + "("
                    + col_sex_str + ")");

            // 文字说明
            intraduce_show_textview.setText(action_obj.getIntroduce());

            // 星座
            star_textview.setText(DateUtil.getZodiacSign(action_obj.getBirthday()));

            // 商户名（活动地点）
            item_merchant_textview.setText(action_obj.getMerchantName());

            // 显示活动地点距离
            try {

                // The distance needs both the device location and the merchant coordinates. A
                // missing location, or a coordinate that will not parse as a double, shows the
                // same fallback text.
                LocationInfo loc = mapLocMediator.getLocation();

                if (loc != null) {

                    // 用户的位置
                    double latitude = loc.getLatitude();
                    double longitude = loc.getLongitude();

                    // 商家的位置
                    double shop_lng = Double.valueOf(action_obj.getLongitude());
                    // formatDistance takes longitude before latitude, with the merchant point
                    // first and the user point second.
                    double shop_lat = Double.valueOf(action_obj.getLatitude());

                    // 计算距离并显示
                    item_merchant_dis_textview
                            .setText(DistanceUtils.formatDistance(shop_lng,
                                    shop_lat, longitude, latitude));
                } else {
                    item_merchant_dis_textview.setText("未开启");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                item_merchant_dis_textview.setText("未开启");
            }

            // 已报名用户数
            item_sign_textview.setText("已报名用户" + action_obj.getSignNumber() + "人");

            // 评论总数
            discuss_total_number_textview.setText(action_obj.getTotalCommentNumber() + "");

            // 评论列表
            discussList = action_obj.getDiscussList();
            // The comment list is rebuilt on every bind: the old child views are removed before a
            // new adapter is attached, and a null list leaves the container empty with no adapter.
            if (discussList != null) {
                discuss_show_listview.removeAllViews();
                discussListAdapter = new ActionDiscussListAdapter(this,
                        discussList, discuss_show_listview);
                discuss_show_listview.setAdapter(discussListAdapter);
            } else {
                discuss_show_listview.removeAllViews();
                discuss_show_listview.setAdapter(null);
            }

            // 获得更多的评论
            if (discussList != null
                    && discussList.size() < action_obj.getTotalCommentNumber()) {
                // The "more comments" row appears only when fewer comments arrived than the total.
                // For example, 5 of 12 shows it and 12 of 12 hides it; a null list always hides
                // it.
                discuss_show_more_layout.setVisibility(View.VISIBLE);
            } else {
                discuss_show_more_layout.setVisibility(View.GONE);
            }

            // 显示报名用户头像
            visitors = action_obj.getPartList();
            // The avatar grid shows at most the first 8 participants. With 11 sign-ups, entries 0
            // to 7 are copied into a new list; with 8 or fewer, the original list is passed as is.
            // An empty or null list hides the grid.
            if (visitors != null && visitors.size() > 0) {
                item_sign_grid.setVisibility(View.VISIBLE);

                if (visitors.size() > 8) {
                    ArrayList<Person> visitors_8 = new ArrayList<Person>();
                    for (int i = 0; i < 8; i++)
                        visitors_8.add(visitors.get(i));
                    item_sign_grid.setAdapter(new ActionInfoPartListAdapter(
                            this, visitors_8, item_sign_grid));
                } else {
                    item_sign_grid.setAdapter(new ActionInfoPartListAdapter(
                            this, visitors, item_sign_grid));
                }
            } else {
                item_sign_grid.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The bottom sign button depends on the viewer. The publisher always sees the manage
        // label. Anyone else gets a label from getPrice(), which the code treats as the activity
        // state 1, 2 or 3, combined with getSignStatus() 1, 2 or 3.
        if (action_obj != null) {
            if (userMediator.getCurrentUser().getUid()
                    .equals(action_obj.getPublishUid())) {
                bar_sign_lienar
                        .setBackgroundResource(R.drawable.action_info_option_bar_sign_bg);
                action_info_bar_sign_text.setText("管理");
            } else {
                // State 1 offers sign-up or cancel. States 2 and 3 grey out the button and make it
                // unclickable for sign status 1 or 2. Sign status 3 shows manage in every state,
                // and values outside these cases leave the previous label and background.
                switch (action_obj.getPrice()) {
                // 活动状态
                case 1:
                    // 报名状态
                    if (action_obj.getSignStatus() == 1) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_bg);
                        action_info_bar_sign_text.setText("报名");
                    } else if (action_obj.getSignStatus() == 2) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_bg);
                        action_info_bar_sign_text.setText("取消报名");
                    } else if (action_obj.getSignStatus() == 3) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_bg);
                        action_info_bar_sign_text.setText("管理");
                    }

                    break;
                case 2:
                    // 报名状态
                    if (action_obj.getSignStatus() == 1) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_invaild_bg);
                        bar_sign_lienar.setClickable(false);
                        action_info_bar_sign_text.setText("进行中");
                    } else if (action_obj.getSignStatus() == 2) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_invaild_bg);
                        bar_sign_lienar.setClickable(false);
                        action_info_bar_sign_text.setText("进行中");
                    } else if (action_obj.getSignStatus() == 3) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_bg);
                        action_info_bar_sign_text.setText("管理");
                    }
                    break;
                case 3:
                    // 报名状态
                    if (action_obj.getSignStatus() == 1) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_invaild_bg);
                        bar_sign_lienar.setClickable(false);
                        action_info_bar_sign_text.setText("已结束");
                    } else if (action_obj.getSignStatus() == 2) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_invaild_bg);
                        bar_sign_lienar.setClickable(false);
                        action_info_bar_sign_text.setText("已结束");
                    } else if (action_obj.getSignStatus() == 3) {
                        bar_sign_lienar
                                .setBackgroundResource(R.drawable.action_info_option_bar_sign_bg);
                        action_info_bar_sign_text.setText("管理");
                    }
                    break;

                default:
                    break;
                }
            }

        }

        // The follow listener is attached again on every bind. It calls
        // actionMediator.getActionShareUrl with the viewer's uid and action_id on a worker thread,
        // and reports MSG_FOCUS_SUCCESS or MSG_FOCUS_ERROR.
        registration_imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProgressDialogHelper.showProgress(getString(R.string.common_wait),
                        context);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            actionMediator.getActionShareUrl(userMediator
                                    .getCurrentUser().getUid(), action_id);

                            mHandler.sendEmptyMessage(MSG_FOCUS_SUCCESS);
                        } catch (MCException e) {
                            e.printStackTrace();
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MSG_FOCUS_ERROR, e.getMessage()));
                        }
                    }
                }).start();

            }
        });

        // The publisher does not get the follow button, so it is hidden whenever the viewer's uid
        // matches the publisher uid.
        if (userMediator.getCurrentUser().getUid().equals(action_obj.getPublishUid())) {
            registration_imageview.setVisibility(View.GONE);
        }

    }

    /**
     * Turns the live items into two parallel URL lists, thumbnails and full images, each built as
     * prefix + name + "." + extension. For example, prefix "p/", thumbnail "t1" and extension
     * "jpg" give "p/t1.jpg".
     */
    private void updateWaterFullList(List<ActionLive> action_live_list) {
        if (action_live_list != null && action_live_list.size() != 0) {
            live_show_textview.setVisibility(View.GONE);

            // 避免重复添加
            if (isLoadWaterFull) {
                return;
            } else {
                // The flag is set before the grid is filled, so later taps on the live tab return
                // early until the handler's refetch clears it.
                isLoadWaterFull = true;
            }

            List<String> url_list_back = new ArrayList<String>();
            List<String> url_list = new ArrayList<String>();

            for (int ii = 0; ii < action_live_list.size(); ii++) {
                ActionLive action_live = action_live_list.get(ii);

                String url_back = action_live.getUrlPrefix() + action_live.getThumbName() + "."
                        + action_live.getExtension();
                String url = action_live.getUrlPrefix() + action_live.getImageName() + "."
                        + action_live.getExtension();

                url_list_back.add(url_back);
                url_list.add(url);
            }

            waterfull_view.setUrlList(url_list_back, url_list, false);

            // 直播数量少于总数时显示更多
            if (action_live_list.size() < action_obj.getTotalLiveNumber()) {
                // Shown only when the list is shorter than the total, so 6 loaded photos against a
                // total of 20 shows the link.
                live_show_more_layout.setVisibility(View.VISIBLE);
            } else {
                live_show_more_layout.setVisibility(View.GONE);
            }
        } else {
            // A null or empty list hides the "more" link and shows the placeholder text in place
            // of the grid.
            live_show_more_layout.setVisibility(View.GONE);
            live_show_textview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after a bind found a non-null comment list. Returning to the
        // screen calls setAsynLoadMode on it.
        if (discussListAdapter != null) {
            discussListAdapter.setAsynLoadMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 点击返回图标
     */
    public void onClickBack(View view) {
        this.finish();
    }

    /**
     * The first back press closes an open comment editor and consumes the key. Only when the
     * editor is already hidden does back reach the default handling and leave the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            boolean is_hide = false;

            // 隐藏编辑器
            if (discussEditView.getVisibility() == View.VISIBLE) {
                discussEditView.setVisibility(View.GONE);
                is_hide = true;
            }

            if (is_hide) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 介绍、直播、评论，按钮点击事件
     */
    @SuppressLint("NewApi")
    public void onTabClick(View view) {
        // setBackground is an API 16 call, which is why this method has the NewApi lint
        // suppression. Each branch sets the checked background on one tab and the plain one on the
        // other two, shows that tab's content, and hides the comment editor.
        Resources res = getResources();

        if (view == intraduce_textview) {
            // 背景被改变
            intraduce_textview.setBackground(res
                    .getDrawable(R.drawable.action_info_tab_left_checked));
            live_textview
                    .setBackground(res
                            .getDrawable(R.drawable.action_info_tab_middle));
            discuss_textview
                    .setBackground(res
                            .getDrawable(R.drawable.action_info_tab_right));

            // 显示内容被改变
            intraduce_show_textview.setVisibility(View.VISIBLE);
            live_show_textview.setVisibility(View.GONE);
            discuss_show_textview.setVisibility(View.GONE);

            // 显示内容被改变
            live_show_layout.setVisibility(View.GONE);
            discuss_show_layout.setVisibility(View.GONE);

            // 更改底部按钮状态
            bar_discuss_lienar.setVisibility(View.VISIBLE);
            bar_upload_lienar.setVisibility(View.GONE);

            discussEditView.setVisibility(View.GONE);
            discussEditView.hideAllInput();
        } else if (view == live_textview) {
            // 背景被改变
            intraduce_textview
                    .setBackground(res
                            .getDrawable(R.drawable.action_info_tab_left));
            live_textview
                    .setBackground(res
                            .getDrawable(R.drawable.action_info_tab_middle_checked));
            discuss_textview
                    .setBackground(res
                            .getDrawable(R.drawable.action_info_tab_right));

            // 显示内容被改变
            intraduce_show_textview.setVisibility(View.GONE);
            live_show_textview.setVisibility(View.GONE);
            discuss_show_textview.setVisibility(View.GONE);

            // 显示内容被改变
            live_show_layout.setVisibility(View.VISIBLE);
            discuss_show_layout.setVisibility(View.GONE);

            // 更改底部按钮状态
            if (action_obj.getPublishUid().equals(
                    userMediator.getCurrentUser().getUid())
                    || 3 == action_obj.getSignStatus()) {
                // 是自己，显示上传
                bar_discuss_lienar.setVisibility(View.GONE);
                // Reached when the viewer published the activity or has sign status 3. These
                // viewers get the upload button on the live tab, while everyone else keeps the
                // comment button.
                bar_upload_lienar.setVisibility(View.VISIBLE);
            } else {
                bar_discuss_lienar.setVisibility(View.VISIBLE);
                bar_upload_lienar.setVisibility(View.GONE);
            }

            // 显示直播
            updateWaterFullList(action_obj.getLiveList());

            discussEditView.setVisibility(View.GONE);
            discussEditView.hideAllInput();
        } else if (view == discuss_textview) {
            // 背景被改变
            intraduce_textview
                    .setBackground(res
                            .getDrawable(R.drawable.action_info_tab_left));
            live_textview
                    .setBackground(res
                            .getDrawable(R.drawable.action_info_tab_middle));
            discuss_textview
                    .setBackground(res
                            .getDrawable(R.drawable.action_info_tab_right_checked));

            // 显示内容被改变
            intraduce_show_textview.setVisibility(View.GONE);
            live_show_textview.setVisibility(View.GONE);
            discuss_show_textview.setVisibility(View.GONE);

            // 显示内容被改变
            live_show_layout.setVisibility(View.GONE);
            discuss_show_layout.setVisibility(View.VISIBLE);

            // 更改底部按钮状态
            bar_discuss_lienar.setVisibility(View.VISIBLE);
            bar_upload_lienar.setVisibility(View.GONE);

            // The "no comments" text appears only when the last bind got a null or empty comment
            // list.
            if (discussList == null || discussList.size() == 0) {
                discuss_show_textview.setVisibility(View.VISIBLE);
            } else {
                discuss_show_textview.setVisibility(View.GONE);
            }

            discussEditView.setVisibility(View.GONE);
            discussEditView.hideAllInput();
        }
    }

    private ChatEditViewer discussEditView;

    /**
     * Matches the label logic in bindData. The publisher, or sign status 3, opens the manage
     * sheet. State 1 with status 1 or 2 signs up or cancels. States 2 and 3 with status 1 or 2 do
     * nothing on click, and a null action_obj ignores the click.
     */
    public void onClickSign(View view) {

        if (action_obj != null) {
            if (userMediator.getCurrentUser().getUid()
                    .equals(action_obj.getPublishUid())) {
                optionManage();
            } else {
                // 活动状态
                switch (action_obj.getPrice()) {
                case 1:
                    if (action_obj.getSignStatus() == 1) {
                        optionPart();
                    } else if (action_obj.getSignStatus() == 2) {
                        optionUnPart();
                    } else if (action_obj.getSignStatus() == 3) {
                        optionManage();
                    }
                    break;
                case 2:
                    if (action_obj.getSignStatus() == 1) {
                    } else if (action_obj.getSignStatus() == 2) {
                    } else if (action_obj.getSignStatus() == 3) {
                        optionManage();
                    }
                    break;
                case 3:
                    if (action_obj.getSignStatus() == 1) {
                    } else if (action_obj.getSignStatus() == 2) {
                    } else if (action_obj.getSignStatus() == 3) {
                        optionManage();
                    }
                    break;

                default:
                    break;
                }
            }

        }
    }

    /**
     * Sign-up request: calls actionMediator.getActionCover with the viewer's uid and action_id on
     * a worker thread. On success the handler shows a toast and refetches, so the button changes
     * label.
     */
    private void optionPart() {
        ProgressDialogHelper.showProgress(getString(R.string.common_wait),
                context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    actionMediator.getActionCover(userMediator
                            .getCurrentUser().getUid(), action_id);

                    mHandler.sendEmptyMessage(MSG_PART_SUCCESS);
                } catch (MCException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MSG_PART_ERROR, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Cancel request: calls actionMediator.getActionSummary with the viewer's uid and action_id on
     * a worker thread, then posts MSG_UNPART_SUCCESS or MSG_UNPART_ERROR.
     */
    private void optionUnPart() {
        ProgressDialogHelper.showProgress(getString(R.string.common_wait),
                context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    actionMediator.getActionSummary(userMediator
                            .getCurrentUser().getUid(), action_id);
                    mHandler.sendEmptyMessage(MSG_UNPART_SUCCESS);
                } catch (MCException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MSG_UNPART_ERROR, e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Index 0 opens ActionManageListActivity and index 1 opens ActionNumberListActivity; both get
     * the activity ID and the publisher uid. Only the second also gets the merchant name, and the
     * sheet is hidden before either screen starts.
     */
    private void optionManage() {
        final ActionSheet ac = new ActionSheet(this);
        ac.show("请选择操作", new String[] { "报名信息", "成员管理" },
                new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer index) {
                        ac.hide();
                        if (index == 0) {
                            Intent intent = new Intent(context,
                                    ActionManageListActivity.class);
                            intent.putExtra("ACTION_ID", action_id);

                            intent.putExtra("PUBLISH_UID",
                                    action_obj.getPublishUid());

                            context.startActivity(intent);
                        } else if (index == 1) {
                            Intent intent = new Intent(context,
                                    ActionNumberListActivity.class);
                            intent.putExtra("ACTION_ID", action_id);
                            intent.putExtra("PUBLISH_UID",
                                    action_obj.getPublishUid());

                            intent.putExtra("BUSINESSNAME",
                                    action_obj.getMerchantName());

                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Calls hideAll on the editor, makes it visible, then calls ShowInput. The back key or any tab
     * switch hides it again.
     */
    public void onClickDiscuss(View view) {
        discussEditView.hideAll();
        discussEditView.setVisibility(View.VISIBLE);
        discussEditView.ShowInput();
    }

    /**
     * Started for a result, so that a RESULT_OK return under REQUEST_DISCUSS triggers a refetch in
     * onActivityResult and updates the comment list.
     */
    public void OnClickMoreDiscuss(View view) {
        Intent intent = new Intent(context, ActionDiscussListActivity.class);
        intent.putExtra("ACTION_ID",
                action_id);
        startActivityForResult(intent, REQUEST_DISCUSS);
    }

    public void onAvatarClick(View view) {

        // Opens the publisher's profile, passing the publisher uid under the "o_uid" extra key.
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.putExtra("o_uid", action_obj.getPublishUid());

        context.startActivity(intent);
    }

    public void OnMerchantClick(View view) {
        // Builds a MerchantInfo with only the name and id taken from the activity. It is passed
        // with MERCHANT_DETAIL_GO set to false.
        Intent intent = new Intent(context, MerchantInfoActivity.class);
        MerchantInfo merchantInfo = new MerchantInfo();
        merchantInfo.setName(action_obj.getMerchantName());
        merchantInfo.setId(action_obj.getMerchantId());
        intent.putExtra("MERCHANT_DETAIL_OBJ", merchantInfo);
        intent.putExtra("MERCHANT_DETAIL_GO", false);
        context.startActivity(intent);
    }

    public void onClickPosition(View view) {
    }

    public void OnLiveMoreClick(View view) {
        // Passes the ID read from action_obj, not the action_id extra from the launching Intent.
        Intent intent = new Intent(context, ActionLiveActivity.class);
        intent.putExtra("ACTION_ID",
                action_obj.getActionId());
        context.startActivity(intent);
    }

    /**
     * 上传图片
     */
    public void onClickUpload(View view) {
        // The item labels come from R.array.upload_avatar. Position 0 opens the gallery picker and
        // position 1 the camera; any other position does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.upload_avatar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
                    photoPickerIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_UNSPECIFIED);
                    startActivityForResult(photoPickerIntent, REQUEST_LOCAL);
                    break;
                case 1:
                    // The output file is created before the camera starts, so its path is already
                    // stored in mCurrentPhotoPath. onActivityResult reads the photo from that
                    // path, not from the returned Intent. If no camera app resolves the intent, or
                    // the file cannot be created, nothing starts.
                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(context
                            .getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            Log.e("dispatchTakePictureIntent", ex.getMessage());
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                            startActivityForResult(takePictureIntent,
                                    REQUEST_CAMERA);
                        }
                    }
                    break;
                }
            }
        });

        builder.create().show();

    }

    public void OnPartClick(View view) {
        // Opens the full participant list for this activity, keyed by action_id.
        Intent intent = new Intent(context, ActionAllSignedActivity.class);
        intent.putExtra("ACTION_ALL_SIGNED_ACTION_ID", action_id);
        context.startActivity(intent);
    }

    public void onClickShare(View view) {
        // Hands the title, introduction, share URL and cover URL to ShareUtil. onActivityResult
        // forwards results to the share SDK's SSO handler so platform logins can finish.
        shareUtil.shareToAllPlatforms(this, action_obj.getTitle(),
                action_obj.getIntroduce(), action_obj.getShareUrl(),
                action_obj.getCoverUrl());
    }

    /**
     * 举报
     */
    public void onClickReport(View view) {
        // The publisher gets a toast instead of the report screen. Anyone else opens it with
        // FROM_IMAGE and gets back a result code that onActivityResult reads as the chosen reason.
        if (action_obj != null
                && userMediator.getCurrentUser().getUid()
                        .equals(action_obj.getPublishUid())) {
            ToastUtils.showToast("自己发布的活动不能举报哟，亲~", this);
        } else {
            Intent intent = new Intent(this, ChattingReportActivity.class);
            intent.putExtra(ChattingReportActivity.FROM, ChattingReportActivity.FROM_IMAGE);
            startActivityForResult(intent, REQUEST_REPORT);
            overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Every result is first offered to the share SDK's SSO handler for its request code. The
        // rest of this method still runs for the same result.
        if (shareUtil != null) {
            UMSocialService umService = shareUtil.getUmService();
            if (umService != null) {
                UMSsoHandler ssoHandler = umService.getConfig().getSsoHandler(requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
        // Set only by the gallery and camera branches. It starts the upload thread at the end of
        // this method.
        boolean needreload = false;
        switch (resultCode) {
        case RESULT_OK:
            if (requestCode == REQUEST_LOCAL) {
                // The gallery path is found first from the media store DATA column and then from
                // the URI's own path. If both fail, a toast is shown and the method returns before
                // any upload.
                Uri uri = data != null ? data.getData() : null;

                // 获取图片地址
                String img = null;
                if (uri != null) {
                    img = getPathFromUri(uri);
                }

                if (img == null && uri != null) {
                    // 获取路径
                    img = uri.getPath();
                }

                if (img == null) {
                    ToastUtils.showToast("获取图像失败！", this);
                    return;
                }
                upload_path = img;
                upload_type = "1";
                needreload = true;
            } else if (REQUEST_CAMERA == requestCode) {
                // The path is null when createImageFile never ran for this activity instance, so
                // there is nothing to upload.
                if (mCurrentPhotoPath == null) {
                    ToastUtils.showToast("获取图像失败！", this);
                    return;
                }

                upload_path = mCurrentPhotoPath;
                upload_type = "1";
                needreload = true;
            } else if (REQUEST_DISCUSS == requestCode) {
                // A return from the full comment list refetches, so any comments added there
                // appear here.
                getData();
            }
            break;
        default:
            break;
        }

        // This runs outside the RESULT_OK branch because the report screen returns its choice as
        // the result code itself. RESULT_CANCELED means nothing was chosen, so nothing is sent.
        if (REQUEST_REPORT == requestCode && resultCode != RESULT_CANCELED) {
            // 举报

            // BLACK_RESULT starts no report request. Every other non-zero result from the
            // report screen is sent as a report.
            if (resultCode != ChattingReportActivity.BLACK_RESULT) {
                ProgressDialogHelper.showProgress(getString(R.string.common_wait),
                        context);
                // 添加举报
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reason code is shifted down by RESULT_BASE before it is sent. A
                            // result code of 0xf0 goes out as 1, and 0xf3 goes out as 4.
                            reportMediator.sendMessage(action_obj.getPublishUid(), "2",
                                    resultCode - ChattingReportActivity.RESULT_BASE, action_id, "");

                            mHandler.sendEmptyMessage(MSG_REPORT_SUCCESS);
                        } catch (MCException e) {
                            e.printStackTrace();
                            mHandler.sendMessage(mHandler.obtainMessage(
                                    MSG_REPORT_ERROR, e.getMessage()));
                        }
                    }
                }).start();
            }
        }

        if (needreload) {
            // The upload thread reads the location the same way getData does and sends the file's
            // modification time in milliseconds as update_time. File.lastModified returns 0 for a
            // missing file.
            ProgressDialogHelper.showProgress(getString(R.string.common_wait),
                    context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String lat = "0";
                        String lng = "0";

                        LocationInfo loc = mapLocMediator
                                .getLocation();

                        if (loc != null) {
                            double latitude = loc.getLatitude();
                            double longitude = loc.getLongitude();

                            lat = String.valueOf(latitude);
                            lng = String.valueOf(longitude);
                        }

                        String update_time = String.valueOf(new File(
                                upload_path).lastModified());
                        actionMediator.saveAction(userMediator
                                .getCurrentUser().getUid(), upload_type, lat,
                                lng, action_id, update_time, upload_path);

                        mHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                    } catch (MCException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(
                                MSG_UPLOAD_ERROR, e.getMessage()));
                    }
                }
            }).start();
        }
    }

    /**
     * Creates an empty file in the public Pictures directory, creating the directory first if
     * needed. The prefix is "JPEG" plus the current time as yyyyMMdd_HHmmss and the suffix is
     * ".jpg". createTempFile adds digits, so two shots in the same second still get distinct
     * names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = "JPEG"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(timeStamp, /* prefix */
        ".jpg", /* suffix */
        storageDir /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Queries the content resolver for the URI's DATA column and returns the first row's value. It
     * returns null when there is no cursor, the column is absent, or there are no rows, and it
     * closes the cursor before returning.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * 判断当前活动是否报名
     */
    @SuppressWarnings("unused")
    private boolean isSigned() {
        // Scans the participant list for the viewer's uid and stops at the first match. A missing
        // activity or a null list counts as not signed.
        boolean signed = false;
        if (action_obj != null) {
            List<Person> partList = action_obj.getPartList();

            if (partList != null) {
                String uid = userMediator.getCurrentUser().getUid();
                for (Person obj : partList) {
                    if (uid.equals(obj.getUid())) {
                        signed = true;
                        break;
                    }
                }
            }
        }
        return signed;
    }

    /**
     * Called by the editor with the typed text. Null or empty text is rejected with a toast before
     * any request. Otherwise updateActionStatus gets the uid, action_id, the text and two empty
     * strings, and success refetches so the new comment shows.
     */
    @Override
    public void sendMsg(final String content) {
        if (content == null || content.length() == 0) {
            ToastUtils.showToast("亲，评论不能为空哟~", context);
            return;
        }

        ProgressDialogHelper.showProgress("正在添加，请稍候...", this);
        // 发布评论
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String uid = userMediator.getCurrentUser()
                            .getUid();
                    actionMediator.updateActionStatus(uid, action_id,
                            content, "", "");
                    mHandler.sendEmptyMessage(MSG_DISCUSS_SUCCESS);
                } catch (MCException excep) {
                    excep.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(
                            MSG_DISCUSS_ERROR, excep.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Height changes, flower sends and media messages from the editor have empty bodies here, so
     * none of them changes this screen.
     */
    @Override
    public void onEditViewHeightChanged() {
    }

    @Override
    public void sendFlowers(int flower_num) {
    }

    @Override
    public void sendMediaMessage(MessageType type, String name, String size) {
    }
}
