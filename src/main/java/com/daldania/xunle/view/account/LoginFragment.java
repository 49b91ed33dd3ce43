/*
 * Phone-and-password login screen. onClickLogin checks the fields on the UI thread, shows a
 * progress dialog and submits SendLoginRunnable to the app executor. The runnable calls
 * userMediator.login and posts success or failure to mHandler, which dismisses the dialog and then
 * either opens MainActivity and finishes the host, or shows the error text. mHandler also handles
 * QQ and Weibo registration messages: it stores their LoginInfo in userBean and switches to the
 * phone-code fragment. The forgot-password link switches to the reset-password fragment.
 */
package com.daldania.xunle.view.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.tencent.tauth.Tencent;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.model.user.LoginInfo;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.MainActivity;

/**
 * 
 * 登录
 * 
 */
public class LoginFragment extends AbstractFragment implements OnClickListener {

    private static final int MSG_LOGIN_SUCCESS = 1;
    private static final int MSG_LOGIN_ERROR = 2;

    private static final int MSG_REGISTER_QQ_SUCCESS = 3;
    private static final int MSG_REGISTER_WEIBO_SUCCESS = 4;

    private static final String TAG = "LoginActivity";

    private EditText telephoneView;
    private EditText passwordView;
    /**
     * These are written on the UI thread in onClickLogin and read later by SendLoginRunnable on
     * the executor thread.
     */
    private String telephone;
    private String password;

    private String openId;
    private Tencent mTencent;

    RegisterUserBean userBean = new RegisterUserBean();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this fragment, and
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first for every message, whatever its outcome.
            ProgressDialogHelper.dismissProgress();

            // A nonzero arg1 is treated as an error code and bypasses the switch.
            // obtainMessage(what, obj) leaves arg1 at 0, so login errors still reach
            // MSG_LOGIN_ERROR.
            if (msg.arg1 == 0) {
                switch (msg.what) {
                    case MSG_LOGIN_SUCCESS:
                        loginMainActivity.startActivity(new Intent(loginMainActivity, MainActivity.class));
                        loginMainActivity.finish();
                        break;
                    case MSG_LOGIN_ERROR:
                        // msg.obj holds the MCException's message text.
                        ToastUtils.showToast(msg.obj.toString(), loginMainActivity);
                        break;
                    case MSG_REGISTER_QQ_SUCCESS:
                        chageFragemnt(msg);
                        // After switching to the phone-code fragment, the Tencent session is
                        // logged out.
                        mTencent.logout(loginMainActivity);
                        break;
                    case MSG_REGISTER_WEIBO_SUCCESS:
                        chageFragemnt(msg);
                        break;
                }
            } else {
                ToastUtils.showErrorToast(msg.arg1, loginMainActivity);
            }
        }
    };

    private void chageFragemnt(Message msg) {
        LoginInfo loginInfo = (LoginInfo) msg.obj;
        // A null LoginInfo leaves the current screen in place.
        if (loginInfo != null) {
            userBean.setLoginInfo(loginInfo);
            loginMainActivity.createFragment(FragmentCreator.REGISTER_TELCODE_FRAGMENT_TAG, true, userBean);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {

        TextView mForgetPassword = (TextView) view.findViewById(R.id.find_password_textview);
        mForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPassword.setOnClickListener(this);

        telephoneView = (EditText) view.findViewById(R.id.edittext_telephone);
        passwordView = (EditText) view.findViewById(R.id.edittext_password);

        View loginBtn = view.findViewById(R.id.login_login_btn);
        loginBtn.setOnClickListener(this);

        TextView centerTitle= (TextView) view.findViewById(R.id.title_bar_centerTextview);
        centerTitle.setText("登录");
    }

    /**
     * 登录
     */
    public void onClickLogin() {
        telephone = telephoneView.getText().toString();
        password = passwordView.getText().toString();
        // Example: a password of only spaces or an empty phone field shows the empty-field toast
        // and stops here.
        if (InputValidator.isBlank(password) || StringUtil.isEmpty(telephone)) {
            ToastUtils.showToastRes(R.string.verify_empty, loginMainActivity);
        } else if (!InputValidator.isValidQqNumber(telephone)) {
            // The toast describes the accepted number as 6 to 15 digits.
            ToastUtils.showToast("手机号码必须是6-15位的数字", loginMainActivity);
        } else {
            ProgressDialogHelper.showProgress(getString(R.string.common_wait), loginMainActivity);
            // The runnable reads the telephone and password fields when it runs, so a second click
            // before it finishes overwrites them.
            AppUtils.getFramework().getExecutor().submit(new SendLoginRunnable());

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_password_textview:
                loginMainActivity.createFragment(FragmentCreator.RESET_PASSWORD_FRAGMENT, true);
                break;
            case R.id.login_login_btn:
                onClickLogin();
                break;
           
        }
    }


    /**
     * This only dismisses the progress dialog.
     */
    public void showError() {
        ProgressDialogHelper.dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 账号登录
     *
     */
    private class SendLoginRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // The success message is posted only if login returns without throwing.
                userMediator.login(telephone, password);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_SUCCESS, 0, 0));
            } catch (MCException e) {
                e.printStackTrace();
                 mHandler.sendMessage(mHandler.obtainMessage(MSG_LOGIN_ERROR, e.getMessage()));
            }
        }
    }
}
