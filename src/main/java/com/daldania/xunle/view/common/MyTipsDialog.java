/*
 * Reusable tip dialog with a title, a message and an OK and a cancel button, plus static factories
 * that each build a fresh instance, fill it and show it at once. Every show variant hides the
 * title when it is empty and sets the OK listener; the cancel button always just dismisses. Hiding
 * a view is the only visibility change these methods make, so on a reused instance earlier hiding
 * stays in force. Most factory OK listeners start another screen or run a caller callback and then
 * dismiss the dialog. Some factories return the dialog and others return nothing, leaving the
 * caller no handle to close it.
 */
package com.daldania.xunle.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.group.GroupProfileActivity;
import com.daldania.xunle.view.setting.BuyFlowersActivity;
import com.daldania.xunle.view.setting.PushToggleActivity;
import com.daldania.xunle.view.setting.VideoSplashActivity;
import com.daldania.xunle.view.setting.profile.ProfileActivity;

/**
 * 自定义提示框
 */
public class MyTipsDialog extends Dialog {
    private Context context = null;
    private TextView titleTextView = null;
    private TextView infoTextView = null;

    private Button okButton = null;
    private Button cancelButton = null;
    private static  DeletGroupNoticeListener listener;

    /**
     * The theme is passed on to Dialog before initView runs, so views are looked up in the themed
     * window.
     */
    public MyTipsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public MyTipsDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The layout must be set before the findViewById calls below, or they would find no views.
     */
    private void initView() {
        setContentView(R.layout.my_tips_dialog);

        this.titleTextView = (TextView) this.findViewById(R.id.titleTextView);
        this.infoTextView = (TextView) this.findViewById(R.id.infoTextView);
        this.okButton = (Button) this.findViewById(R.id.okButton);
        this.cancelButton = (Button) this.findViewById(R.id.cancelButton);
        // Cancel takes no caller callback and only closes the dialog, so a caller that must react
        // to a refusal has no hook here.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTipsDialog.this.dismiss();
            }
        });
        // Outside touches are ignored, but the dialog stays cancelable, so the back key still
        // closes it without running the OK listener.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows two buttons unless cancelLabel is empty, in which case only OK is visible. The OK
     * button does not close the dialog by itself; okListener has to call dismiss.
     */
    public void show(String title, String info, String okLabel, String cancelLabel, View.OnClickListener okListener) {
        if (StringUtil.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(cancelLabel)) {
            cancelButton.setVisibility(View.GONE);
        }
        titleTextView.setText(title);
        infoTextView.setText(info);
        okButton.setText(okLabel);
        cancelButton.setText(cancelLabel);
        okButton.setOnClickListener(okListener);
        show();
    }

    /**
     * Builds the message as grayInfo + info + "吗？" and colours only the info part black. For
     * example, with grayInfo of 5 chars and info of 2, the text is 9 chars long and the span runs
     * from 5 to 9 - 2 = 7, covering exactly info. grayInfo must not be null, since its length is
     * read.
     */
    public void showGroup(String info, String title, String grayInfo, String okLabel, String cancelLabel, View.OnClickListener okListener) {
        if (StringUtil.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(cancelLabel)) {
            cancelButton.setVisibility(View.GONE);
        }

        titleTextView.setText(title);
        SpannableString span = new SpannableString(grayInfo + info + "吗？");
        // The end index length - 2 leaves out the two trailing characters; INCLUSIVE_EXCLUSIVE
        // keeps text typed at the span start black.
        span.setSpan(new ForegroundColorSpan(Color.BLACK), grayInfo.length(), span.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        infoTextView.setText(span);
        okButton.setText(okLabel);
        cancelButton.setText(cancelLabel);
        okButton.setOnClickListener(okListener);
        show();
    }

    /**
     * Same as the five-argument show but enlarges the message text so a phone number reads
     * clearly.
     */
    public void showPhone(String title, String info, String okLabel, String cancelLabel, View.OnClickListener okListener) {
        if (StringUtil.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(cancelLabel)) {
            cancelButton.setVisibility(View.GONE);
        }
        titleTextView.setText(title);
        // The size is in scaled pixels and stays on this instance for any later show call.
        infoTextView.setTextSize(25);
        infoTextView.setText(info);
        okButton.setText(okLabel);
        cancelButton.setText(cancelLabel);
        okButton.setOnClickListener(okListener);
        show();
    }

    /**
     * OK-only variant: the cancel button is always hidden here, whatever was shown before.
     */
    public void show(String title, String info, String okLabel, View.OnClickListener okListener) {
        if (StringUtil.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        }

        titleTextView.setText(title);
        infoTextView.setText(info);
        okButton.setText(okLabel);
        cancelButton.setVisibility(View.GONE);
        okButton.setOnClickListener(okListener);
        show();
    }

    /**
     * 未登录提示框
     */
    public static MyTipsDialog showLoginTipsDialog(final Context context) {
        // Every call builds a new dialog, so two calls give two stacked dialogs.
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "您当前还未登录", "登录", " 取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login screen is started before dismissing, and the dialog closes only on
                // this button or cancel.
                Intent intent = new Intent();
                intent.setClass(context, LoginMainActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 提示对话框
     */
    public static MyTipsDialog showTipsDialog(Context context, String info) {
        // Single-button notice whose OK only dismisses; the dialog is returned so the caller can
        // close it too.
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", info, "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * GPS定位提示框
     */
    public static MyTipsDialog showGpsTipsDialog(final Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "定位服务没开启\n请到设置中开启", "去开启", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system location settings screen rather than an app screen.
                Intent intent2=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent2);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 提示框
     */
    public static MyTipsDialog showFlowertipsDialog(final Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "您的红豆数量不足，是否购买？", "去购买", "不，谢谢", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, BuyFlowersActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 提示框  上传相册个数 < 4 张
     */
    public static void showAlbumtipsDialog(final Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        // The empty title hides the title row; here the second button is labelled "确定" but, as
        // cancel, it only dismisses.
        dialog.show("", "您至少要上传4张照片才能看Ta的照片墙", "去上传", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfileActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 提示框  (申请上传视频认证提示)
     */
    public static void showVideoAuthTipsDialog(final Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "视频认证通过后才可以发布哦", "去认证", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, VideoSplashActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 提示框 (申请兑换视频认证提示)
     */
    public static void showVideoExchangeTipsDialog(final Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "视频认证通过后才可以兑换", "去认证", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, VideoSplashActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 提示聊天对话框
     */
    public static void showChatTipsDialog(Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        // A fixed notice with one OK button, used where a chat is refused.
        dialog.show("提示", "只有互相关注才能聊天", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提示聊天对话框
     */
    public static void showGroupChatTipsDialog(Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "只有加入该群的人才可以聊天", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void showGroupCreateDialog(Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "现在只支持创建一个群组", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public static void showContentDialog(Context context, String content) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", content, "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirmation with an enlarged number; telephoneClick.sure runs before the dialog is
     * dismissed and only on confirm, never on cancel.
     */
    public static void showTelephoneTipsDialog(Context context, String info, final TelephoneClick telephoneClick) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.showPhone("请确认手机号码", info, "确认", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                telephoneClick.sure();
                dialog.dismiss();
            }
        });
    }

    /**
     * Callback for the confirm button of showTelephoneTipsDialog.
     */
    public interface TelephoneClick {
        public void sure();
    }


    /**
     * Parameters come in a different order from showGroup: info precedes context. opration.sure
     * runs before dismiss, only on confirm.
     */
    public static void showGroupOpration(String info, Context context, String title, String grayInfo, final GroupOpration opration) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.showGroup(info, title, grayInfo, "确认", "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                opration.sure();
                dialog.dismiss();
            }
        });
    }

    /**
     * Callback for the confirm button of showGroupOpration.
     */
    public interface GroupOpration {
        public void sure();
    }

    public static void showGangGingTipsDialog(Context context, String content) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", content, "知道了", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public static void showGroupValidateDialog(Context context, String content) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", content, "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * The callback fires on OK before the dialog closes; a back-key cancel closes it without
     * calling onCountClose.
     */
    public static void showCloseCountTipsDialog(Context context, String content, final CountCloseTips mCountCloseTips) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", content, "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCountCloseTips.onCountClose();
                dialog.dismiss();
            }
        });

    }

    public interface CountCloseTips {
        public void onCountClose();
    }

    public static void showUnFav(Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", "加入的群不能取消关注", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the user to the push toggle screen; the empty title hides the title row.
     */
    public static void showOpenMessageToggle(final Context context) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show(
                "",
                "开启群消息通知需要先开启总的消息通知开关,是否去开启？",
                "去开启",
                "取消",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context,
                                PushToggleActivity.class));
                        dialog.dismiss();

                    }
                });
    }

    public static void showJoinGroupDialog(final Context context, final String groupId) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("", "此活动仅限群内成员参加,报名请先加群", "查看群", "知道了", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupProfileActivity.class);
                // The group id travels to the group profile screen under the "GROUP_UID" extra
                // key.
                intent.putExtra("GROUP_UID", groupId);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * sureListener.sure runs only on confirm, followed by dismiss; cancel skips it.
     */
    public static void showRelationFavDialog(Context context, String content, final OprationDialogSureListener sureListener) {
        final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
        dialog.show("提示", content, "确定", " 取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sureListener.sure();
                dialog.dismiss();
            }
        });
    }

    public interface OprationDialogSureListener {
        public void sure();
    }
    /**
     * Callback type stored by setlistener; isSure carries whether the caller should refresh.
     */
    public interface DeletGroupNoticeListener {
        public void isSure(boolean isRefresh);
    }

    /**
     * The field is static, so the listener is shared by all instances and the most recent call
     * replaces any earlier one.
     */
    public void setlistener(DeletGroupNoticeListener listen) {
        listener = listen;

    }
}
