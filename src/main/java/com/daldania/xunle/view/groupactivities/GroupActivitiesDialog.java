/*
 * Two helpers used after a group activity succeeds. One builds a confirmation dialog that either
 * sends the user to invite friends or simply closes the publishing screen. The other shows an
 * image centered as a long toast.
 */
package com.daldania.xunle.view.groupactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * The dialogs shown after publishing or joining a group activity.
 */
public class GroupActivitiesDialog {

    /** Offers to invite friends to the activity just published; either answer closes the publish screen. */
    public static Dialog showInviteDialog(final Activity activity, final String groupId, String actId) {
        // The dialog is only created here, so the caller must call show on it. It is not
        // cancelable, so back presses and outside taps do nothing and one of the two buttons must
        // be pressed.
        return new AlertDialog.Builder(activity).setTitle("活动发布成功").setMessage("邀请好友一起参加吧")
                .setCancelable(false)
                .setPositiveButton("邀请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, GroupActivityFriendActivity.class);
                        intent.putExtra(GroupActivityFriendActivity.KEY_TYPE, GroupActivityFriendActivity.TYPE_ACTIVITY);
                        intent.putExtra("group_id", groupId);
                        activity.startActivity(intent);
                        // Finishing right after starting the invite screen takes the publishing
                        // screen off the back stack.
                        activity.finish();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).create();
    }

    /** Shows the picture over whatever screen comes next, since the caller closes at once. */
    public static Toast showShareDialog(Activity activity, int drawableRes) {
        // Built on the application context, so neither the view nor the toast refers to the
        // activity that is closing.
        ImageView image = new ImageView(activity.getApplicationContext());
        image.setImageResource(drawableRes);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setView(image);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        // The toast is already showing when it is returned; the caller may cancel it.
        return toast;
    }
}
