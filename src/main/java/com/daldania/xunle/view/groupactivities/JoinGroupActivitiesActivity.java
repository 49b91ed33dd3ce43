/*
 * Lets the user join a group activity. Name and phone fields are prefilled from the current user
 * in onCreate. A tap copies the field text and runs GroupMediator.joinGroupActivity on the
 * framework executor with the Intent's act_id extra and the user id. The worker posts its outcome
 * to mHandler on the main thread. On success mHandler shows the share dialog, sends the
 * JOIN_GROUP_ACTIVITY_SUCCESS broadcast and finishes; on failure it shows a toast for the error
 * code.
 */
package com.daldania.xunle.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.AbstractActivity;

public class JoinGroupActivitiesActivity extends AbstractActivity {

    /**
     * Action string of the broadcast sent after a successful join.
     */
    public static final String JOIN_GROUP_ACTIVITY_SUCCESS = "JOIN_GROUP_ACTIVITY_SUCCESS";

    /**
     * What-codes carried from the worker to mHandler.
     */
    private static final int GROUP_JOIN_SUCCESS = 1;

    private static final int GROUP_JOIN_ERROR = 2;

    private Context context = this;

    private String name;

    private String phone;

    private EditText nameEditText;

    private EditText phoneEditText;

    private GroupMediator groupMediator;

    /**
     * Built in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and can touch dialogs and views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before branching, so the progress shown by joinGroupAcitivities closes on
            // both outcomes.
            ProgressDialogHelper.dismissProgress();

            switch (msg.what) {
                case GROUP_JOIN_SUCCESS:

                    GroupActivitiesDialog.showShareDialog(
                            JoinGroupActivitiesActivity.this,
                            R.drawable.icon_group_activities_share);

                    sendJoinGroupAcSuccessBroad();

                    JoinGroupActivitiesActivity.this.finish();
                    break;
                case GROUP_JOIN_ERROR:
                    // obj holds the Integer error code the worker took from
                    // MCException.getErrorCode.
                    ToastUtils.showErrorToast((Integer) msg.obj,
                            JoinGroupActivitiesActivity.this.context);
                    break;
            }
        }

        private void sendJoinGroupAcSuccessBroad() {
            Intent intent = new Intent();
            intent.setAction(JOIN_GROUP_ACTIVITY_SUCCESS);
            JoinGroupActivitiesActivity.this.sendBroadcast(intent);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_group_activities_activity);
        initData();
        initView();
    }

    private void initData() {
        // The mediator is looked up by its registered name and cast.
        groupMediator = (GroupMediator) mediatorManager
                .getMediator("GroupMediator");

        User currentUser = userMediator.getCurrentUser();
        // With no current user, name and phone stay null and the fields start empty.
        if (currentUser != null) {
            name = currentUser.getName();
            phone = currentUser.getPhone();
        }

    }

    private void initView() {
        nameEditText = (EditText) findViewById(R.id.name_edit);
        phoneEditText = (EditText) findViewById(R.id.phone_edit);
        nameEditText.setText(name);
        phoneEditText.setText(phone);

    }


    public void onJoinGroupAcitivities(View v) {
        // The current field text replaces the values prefilled from the user.
        name = nameEditText.getText().toString();
        phone = phoneEditText.getText().toString();
        joinGroupAcitivities();
    }

    private void joinGroupAcitivities() {
        String message = getResources().getString(R.string.common_wait);
        // Progress is shown on the main thread before the join runs on the executor, off the main
        // thread.
        ProgressDialogHelper.showProgress(message, this);
        AppUtils.getFramework().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // obtainMessage gives a message whose target is mHandler.
                Message msg = mHandler.obtainMessage();
                try {
                    // The activity id comes from the launching Intent's act_id extra.
                    groupMediator.joinGroupActivity(getIntent().getStringExtra("act_id"), userMediator.getUserId());
                    msg.what = GROUP_JOIN_SUCCESS;
                } catch (MCException e) {
                    e.printStackTrace();
                    msg.what = GROUP_JOIN_ERROR;
                    msg.obj = e.getErrorCode();
                }
                // Sent after either the success path or the MCException path.
                mHandler.sendMessage(msg);
            }
        });
    }

}
