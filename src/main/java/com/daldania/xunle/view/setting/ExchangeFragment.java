/*
 * Shows the current user's integral and the money it converts to at ten points per unit, and lets
 * the user request a withdrawal in steps of 100. onCreateView fills the views from userMediator
 * and enables the account, name and submit controls only when at least 100 can be withdrawn.
 * Tapping the amount row opens a number picker that writes the chosen amount into the amount
 * field. submit checks the three inputs, calls transactionMediator on a worker thread, stores the
 * returned integral and posts the outcome to mHanlder, which dismisses the progress dialog and
 * either refreshes the display or shows the error.
 */
package com.daldania.xunle.view.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;

public class ExchangeFragment extends Fragment {
        
        /**
         * Values of Message.what sent from the submit worker thread to mHanlder; MSG_ERROR
         * messages also carry the MCException error code in arg1.
         */
        private static final int MSG_SUCCESS = 1;
        private static final int MSG_ERROR = -1;
        private LinearLayout layout_exchange_money;
        private TextView text_integral, cannt_exchange_show_textview, text_money;
        private EditText select_money_num_textview, zhifubao_accoundt_edit,zhifubao_name_edit;
        private Button button_submit;
        /**
         * Withdrawable amount rounded down to a multiple of 100, set once in onCreateView and used
         * only to decide whether the form starts enabled.
         */
        private int maxMoney;

        // Set here too, for a fragment the system recreates (e.g. on rotation) without getInstance.
        private UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        private FlowerTaskMediator transactionMediator = (FlowerTaskMediator) MediatorManager.getInstance().getMediator("TransactionMediator");
        
        /**
         * Receives the worker thread's outcome on the thread whose looper it was created with, and
         * dismisses the progress dialog for every message before acting on its what value.
         */
        private Handler mHanlder = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        ProgressDialogHelper.dismissProgress();
                        switch (msg.what) {
                        case MSG_SUCCESS:
                                ToastUtils.showToast("提现申请已提交！", getActivity());
                                // The integral was already replaced by setIntegral on the worker
                                // thread, so both views show the new balance; for example, 1573
                                // points shows 157. maxMoney and the enabled state of the form are
                                // not recalculated here.
                                text_integral.setText(userMediator.getCurrentUser().getIntegral() + "");
                                text_money.setText(String.valueOf(userMediator.getCurrentUser().getIntegral() / 10));
                                break;
                        case MSG_ERROR:
                                ToastUtils.showErrorToast(msg.arg1, getActivity());
                                break;
                        
                        default:
                                break;
                        }
                }
        };

        /**
         * Field initializers run first in the constructor, so these assignments replace the
         * mediators looked up from MediatorManager with the ones passed in.
         */
        public static ExchangeFragment getInstance(FlowerTaskMediator flowerTaskMediator,
                        UserMediator userMediator) {
                ExchangeFragment f = new ExchangeFragment();
                f.transactionMediator = flowerTaskMediator;
                f.userMediator = userMediator;

                return f;
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.exchange_layout, null);
                
                text_integral = (TextView) view.findViewById(R.id.text_integral);
                // 设置当前积分
                text_integral.setText(userMediator.getCurrentUser().getIntegral() + "");

                // Example: 2573 points gives text_money 257 and, a few lines below, maxMoney 200;
                // 950 points gives 95 and maxMoney 0, which disables the form.
                text_money = (TextView) view.findViewById(R.id.text_money);
                // 每10个积分可提1元，所以除10
                text_money.setText(new StringBuilder(String.valueOf(userMediator.getCurrentUser()
                                .getIntegral() / 10)).toString());
                // 这里是截取小于100的余数
                maxMoney = Integer.parseInt((String) text_money.getText()) / 100 * 100;

                layout_exchange_money = (LinearLayout) view.findViewById(R.id.layout_exchange_money);

                select_money_num_textview = (EditText) view.findViewById(R.id.select_money_num_textview);
                text_integral = (TextView) view.findViewById(R.id.text_integral);
                
                layout_exchange_money.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Re-reads the amount from the displayed text rather than from
                                // maxMoney, so the check follows whatever the view shows at tap
                                // time, including the refresh after a successful submit.
                                int money = Integer.parseInt((String) text_money.getText());
                                if (money < 100) {
                                        ToastUtils.showToast("可提现还不到100元哦，亲~，多多努力哟！", getActivity());
                                } else {
                                        pickMoneyCount();
                                }
                        }
                });

                zhifubao_accoundt_edit = (EditText) view.findViewById(R.id.zhifubao_accoundt_edit);
                zhifubao_name_edit = (EditText) view.findViewById(R.id.zhifubao_name_edit);

                cannt_exchange_show_textview = (TextView) view.findViewById(R.id.cannt_exchange_show_textview);
                
                button_submit = (Button) view.findViewById(R.id.button_submit);
                button_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                submit();
                        }
                });               

                // Below 100 nothing can be withdrawn, so the account, name and submit controls are
                // disabled and the explanatory text is shown; tapping the amount row still works
                // and then only shows a toast.
                if (maxMoney < 100) {
                        zhifubao_accoundt_edit.setEnabled(false);
                        zhifubao_name_edit.setEnabled(false);
                        button_submit.setEnabled(false);
                        cannt_exchange_show_textview.setVisibility(View.VISIBLE);
                } else {
                        zhifubao_accoundt_edit.setEnabled(true);
                        zhifubao_name_edit.setEnabled(true);
                        button_submit.setEnabled(true);
                        cannt_exchange_show_textview.setVisibility(View.GONE);
                }

                return view;
        }

        
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void pickMoneyCount() {
                
                // NumberPicker needs API 11; on older versions this method does nothing, so no
                // amount can be picked there.
                if (Build.VERSION.SDK_INT >= 11) {
                        final NumberPicker mNumberPicker = new NumberPicker(getActivity());
                        // 设置最大值,以100元为单位,所以整数/100
                        mNumberPicker.setMaxValue((int) userMediator.getCurrentUser().getRedeemableValue() / 100);
                        mNumberPicker.setMinValue(1);

                        // NumberPicker rejects a displayed-values array shorter than max minus min
                        // plus one, so getExchangeOptions must supply at least one label per step.
                        mNumberPicker.setDisplayedValues(userMediator.getCurrentUser().getExchangeOptions());

                        mNumberPicker.setValue(1);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(mNumberPicker);
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        // Stores the picked step times 100, so step 2 becomes 200,
                                        // which submit later parses as the amount.
                                        select_money_num_textview
                                                        .setText(String.valueOf(mNumberPicker
                                                                        .getValue() * 100));
                                }
                        });
                        builder.create().show();
                }

        }

        private void submit(){
                
                final   String  moneyText = select_money_num_textview.getText().toString().trim();
                // An empty amount field becomes 0, so the first check below reports it.
                final   int     moneyCount = moneyText.length() > 0 ? Integer.parseInt(moneyText) : 0;
                final   String  account_ali = zhifubao_accoundt_edit.getText().toString().trim();
                final   String  real_name = zhifubao_name_edit.getText().toString().trim();
                
                // The checks run in this order and only the first failing one shows a toast; the
                // request is sent only when all three pass.
                if(moneyCount <= 0){
                        ToastUtils.showToast("请选择提现金额！", getActivity());
                } else if(account_ali.length() <= 0){
                        ToastUtils.showToast("请输入支付宝账号！", getActivity());
                } else if(real_name.length() <= 0){
                        ToastUtils.showToast("请输入支付宝姓名！", getActivity());
                } else{                   
                        ProgressDialogHelper.showProgress(getString(R.string.common_wait), getActivity());
                        // The request runs off the UI thread; its outcome comes back through
                        // mHanlder, which also closes the progress dialog opened above.
                        new Thread(){
                                public void run(){
                                        try{
                                                // The returned value is taken as the user's new
                                                // integral and stored before MSG_SUCCESS is sent, so
                                                // the handler reads the updated balance.
                                                long av = transactionMediator.submitFlowerTask(userMediator.getCurrentUser().getUserId(), moneyCount, account_ali, real_name);
                                                userMediator.setIntegral(av);
                                                mHanlder.sendEmptyMessage(MSG_SUCCESS);
                                        }catch(MCException e){
                                                e.printStackTrace();
                                                // The error code travels in arg1 for
                                                // ToastUtils.showErrorToast; arg2 is unused.
                                                mHanlder.sendMessage(mHanlder.obtainMessage(MSG_ERROR, e.getErrorCode(), 0));
                                        }
                                }
                        }.start();
                }
        }
}
