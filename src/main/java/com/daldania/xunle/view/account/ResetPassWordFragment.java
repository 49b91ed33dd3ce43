/*
 * Handles password recovery: the user requests an SMS code for a phone number, then submits phone,
 * code and new password. Each request runs on its own new Thread and reports to mHandler, which
 * dismisses the progress dialog, shows a toast and goes back on success. As in registration, a
 * TimeCount drives a 60-second resend countdown on the code button, saved in onStop and restored
 * in onResume. It uses the COUNT_TIME_REST and CURRENT_TIME_REST keys, so this countdown and the
 * registration one do not affect each other.
 */
package com.daldania.xunle.view.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.util.UnicodeUtil;

/**
 * 重设密码
 */
public class ResetPassWordFragment extends AbstractFragment implements View.OnClickListener {
    private EditText telEditText, passwordEditText, codeEditText;
    private Button codeButton, submitButton;
    private String telNumber;
    /**
     * what codes for mHandler; the send-code thread also posts MSG_PASSWORD_RESET_ERROR for its
     * failures, so both requests share one error path.
     */
    private static final int MSG_PASSWORD_RESET_SUCCESS = 1;//密码重置成功
    private static final int MSG_PASSWORD_RESET_ERROR = -1;//密码重置失败
    private static final int MSG_CAPTCHA_SUCCESS = 2;//验证码发送成功
    private TimeCount timeCount;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        telEditText = (EditText) view.findViewById(R.id.reset_tel_edittext);
        passwordEditText = (EditText) view.findViewById(R.id.reset_passworid_edittext);
        codeEditText = (EditText) view.findViewById(R.id.reset_code_edittext);
        codeButton = (Button) view.findViewById(R.id.reset_code_button);
        // Looked up by name here and used by both request threads.
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        submitButton = (Button) view.findViewById(R.id.reset_password_finish_button);
        TextView centerText = (TextView) view.findViewById(R.id.title_bar_centerTextview);
        centerText.setText("找回密码");
        submitButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        return view;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_code_button:// 发送验证码
                // Each check breaks out of the switch, so a fast repeat click, a blank number or
                // an invalid number sends nothing and starts no countdown.
                if (UnicodeUtil.isFastClick()) {
                    break;
                }
                telNumber = telEditText.getText().toString();
                if (InputValidator.isBlank(telNumber)) {
                    ToastUtils.showToastRes(R.string.verify_telephone, getActivity());
                    break;
                }
                boolean flag = InputValidator.validatePhoneNumber(getActivity(), telNumber);
                if (!flag) {
                    break;
                }
                ProgressDialogHelper.showProgress(getString(R.string.common_wait), getActivity());
                timeCount = new TimeCount(60 * 1000, 1000, codeButton);
                timeCount.start();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // checkVerifyCode is the call that requests the code here; any
                            // Exception, not only MCException, is reported with its message.
                            userMediator.checkVerifyCode(telNumber);
                            mHandler.sendEmptyMessage(MSG_CAPTCHA_SUCCESS);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_PASSWORD_RESET_ERROR, e.getMessage()));
                        }
                    }
                }.start();
                break;
            case R.id.reset_password_finish_button:// 完成按钮
                if (UnicodeUtil.isFastClick()) {
                    break;
                }
                telNumber = telEditText.getText().toString().trim();
                final String password = passwordEditText.getText().toString().trim();
                final String code = codeEditText.getText().toString().trim();
                // Checks run in order: any blank field, then a password byte length outside 6 to
                // 18, then the phone format; the request is sent only when all pass.
                if (InputValidator.isBlank(telNumber)
                        || InputValidator.isBlank(code)
                        || InputValidator.isBlank(password)) {
                    ToastUtils.showToastRes(R.string.verify_empty, getActivity());
                } else if (!InputValidator.isByteLengthInRange(password, 6, 18)) {
                    ToastUtils.showToast("密码长度须为6-18位", getActivity());
                } else if (InputValidator.validatePhoneNumber(getActivity(), telNumber)) {
                    ProgressDialogHelper.showProgress(getString(R.string.common_wait), getActivity());
                    // Stops the resend countdown once the reset is submitted; onResume assigns
                    // timeCount on both of its branches, so it is set by the time this runs.
                    timeCount.cancel();
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                userMediator.resetPassword(telNumber, password, code);
                                mHandler.sendEmptyMessage(MSG_PASSWORD_RESET_SUCCESS);
                            } catch (MCException e) {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_PASSWORD_RESET_ERROR, e.getMessage()));
                            }
                        }

                    }.start();

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Same restore rule as registration: a saved count below 60 resumes with the seconds left
        // minus the time away, e.g. 30 s left and 5 s away gives 25000 ms. A value of 60, or no
        // saved value, leaves an unstarted 60-second timer.
        long cachetime = PreferenceHelper.getLong2("COUNT_TIME_REST",60);
        long time = PreferenceHelper.getLong2("CURRENT_TIME_REST",System.currentTimeMillis());

        long curTime = System.currentTimeMillis();
        long nextTime = curTime - time;

        //如果倒计时小于60秒，符合条件就是继续接着60秒倒计时没走完（此时如果倒计时小于1分钟，则用计算出来的值进行倒计时），
        //否则说明，此时应该是倒计时时间已经结束，就从60秒开始倒计时
        if(cachetime < 60){
            timeCount = new TimeCount(cachetime*1000 - nextTime, 1000,codeButton);
            timeCount.start();
        }else{
            timeCount = new TimeCount(60*1000, 1000,codeButton);
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        // Saves the stop time and the seconds shown on the button before cancelling, so the
        // countdown can continue when the fragment comes back.
        PreferenceHelper.saveLong("CURRENT_TIME_REST",System.currentTimeMillis());
        PreferenceHelper.saveLong("COUNT_TIME_REST",timeCount.getTimeNum());
        timeCount.cancel();
        super.onStop();
    }

    /**
     * 加个返回键
     */

    public void onClickBack(View v) {
        getActivity().finish();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every result dismisses the dialog first; error messages carry the exception text in
            // obj.
            ProgressDialogHelper.dismissProgress();
            switch (msg.what) {
                case MSG_PASSWORD_RESET_ERROR:// 密码重置失败
                    ToastUtils.showToast(msg.obj.toString(), loginMainActivity);
                    break;
                case MSG_PASSWORD_RESET_SUCCESS:// 密码重置成功
                    ToastUtils.showToast("密码重置成功", loginMainActivity);
                    // On success, the hosting activity's back handling leaves this screen.
                    loginMainActivity.onClickBack(null);
                    break;
                case MSG_CAPTCHA_SUCCESS:
                    ToastUtils.showToast("验证码发送成功", loginMainActivity);
                    break;
                default:
                    break;
            }
        }

        ;
    };

}
