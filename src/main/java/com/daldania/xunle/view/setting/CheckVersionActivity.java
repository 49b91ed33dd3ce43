/*
 * Settings screen for the app version. It shows the installed version name and the latest version
 * held by SystemMediator, stores a per-user wifi auto-download switch, opens the agreement page in
 * WebviewActivity and starts an update check through c. onCreate must call initMediator before
 * initView, because initView already queries systemMediator. showUpdateDialog refreshes the system
 * state on a background thread and, through mHandler, opens VersionDialogActivity on success.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.update.c;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.mediator.SystemMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.WebviewActivity;

/***
 * 检查版本
 */
public class CheckVersionActivity extends AbstractActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView versionTextView,newVersionTextView;
    private ToggleButton versionToggle;
    private Context context = this;
    private UserMediator userMediator;
    private SystemMediator systemMediator;

    private static final int MSG_VERSION_SUCCESS = 2;
    /**
     * showUpdateDialog sends this on failure, and mHandler does nothing for it beyond dismissing
     * the progress dialog.
     */
    private static final int MSG_CONFIG_SUCCESS = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_version_activity);
        MainApplication.configureLogging().registerActivity(this);
        initMediator();
        initView();
        initData();
        // Attached after initData so that the setChecked call there does not fire onCheckedChanged
        // and write the loaded value straight back.
        bindListener();
    }

    private void bindListener() {
        versionToggle.setOnCheckedChangeListener(this);
    }

    private void initData() {
        if(userMediator.getCurrentUser() != null){
            // Reads the uid-scoped flag, which defaults to on when nothing has been saved.
            versionToggle.setChecked(PreferenceHelper.getBoolean(userMediator.getCurrentUser().getUid(), "wifi_auto_download", true));
        }
        versionTextView.setText(systemMediator.getVersionName(this));
        // While no system state is loaded, the new-version text keeps its layout value.
        if(systemMediator.getCurrentState() != null){
            newVersionTextView.setText(systemMediator.getCurrentState().getVersion());
        }
    }

    private void initView() {
        versionToggle = (ToggleButton) this.findViewById(R.id.toggle_version);
        versionTextView = (TextView) this.findViewById(R.id.check_version_code_text);
        newVersionTextView = (TextView) this.findViewById(R.id.new_version_code_text);
        ImageView settingTipImage = (ImageView)this.findViewById(R.id.setting_tip_image);
        TextView versionCodeText = (TextView)this.findViewById(R.id.version_code_text);
        // The tip image shows only while systemMediator reports busy; the version code text is
        // hidden in both cases.
        if(systemMediator.getBusy()) {
            settingTipImage.setVisibility(View.VISIBLE);
            versionCodeText.setVisibility(View.GONE);
        } else {
            settingTipImage.setVisibility(View.GONE);
            versionCodeText.setVisibility(View.GONE);
        }
    }

    private void initMediator() {
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        systemMediator = (SystemMediator) mediatorManager.getMediator("SystemMediator");
    }

    public void onClickBack(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly instead of calling super.
        finish();
    }

    public void onClickVersion(View view){
        checkNewVersion(); //自动更新
    }

    public void onAgreementClick(View view){
        Intent intent = new Intent(context, WebviewActivity.class);
        // The page address and title are passed as the "url" and "title" extras.
        intent.putExtra("url", ApiEndpoints.clientIndexUrl());
        intent.putExtra("title", "寻乐协议");
        startActivity(intent);
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            // Dismissed for every message, success or failure, before the message type is
            // examined.
            ProgressDialogHelper.dismissProgress();
            switch (msg.what) {
                case MSG_VERSION_SUCCESS:
                    Intent intent = new Intent(context, VersionDialogActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Shows a progress dialog, then refreshes the system state for the current user's uid off the
     * main thread. The result comes back through mHandler, which dismisses the dialog.
     */
    public void showUpdateDialog(){
        ProgressDialogHelper.showProgress(getString(R.string.common_wait),context);
        new Thread(){
            public void run() {
                try {
                    systemMediator.refreshSystem(userMediator.getCurrentUser().getUid(),context);
                    DebugLog.logError("MC",systemMediator.getCurrentState().getDescription());
                    mHandler.sendEmptyMessage(MSG_VERSION_SUCCESS);
                } catch (MCException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_CONFIG_SUCCESS);
                }
            };
        }.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Skipped without a current user. The value is saved under the same per-uid key that initData reads.
        if(userMediator.getCurrentUser() != null){
            PreferenceHelper.saveBoolean(userMediator.getCurrentUser().getUid(), "wifi_auto_download", isChecked);
        }
    }

    /**
     * Clears the three listeners, then calls c.d(true) and c.c with this activity's context, so
     * the null listeners are in place before c.c runs.
     */
    public void checkNewVersion(){
        // the listeners SplashActivity set would answer here and start MainActivity again
        c.setUpdateListener(null);
        c.setDownloadListener(null);
        c.setDialogListener(null);
        c.d(true);
        c.c(context);
    }

}
