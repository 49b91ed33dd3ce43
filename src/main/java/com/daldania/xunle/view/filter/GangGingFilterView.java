/*
 * Popup filter over a ChangeTracker: gender goes into first (female 0, male 1, all 2) and area
 * into second (all 1, local 2). Picking local runs checks: no current user or offline shows the
 * login dialog; a nonzero VIP day count opens OtherProfileDialog with a message; otherwise second
 * becomes 2 if the network is available, else a GPS tips dialog shows. Every local-area path ends
 * in callbackEvent, which reports the tracker and closes the popup, as do the left text and the
 * blank area.
 */
package com.daldania.xunle.view.filter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ChangeTracker;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.setting.profile.OtherProfileDialog;

public class GangGingFilterView extends BaseFilterView<ChangeTracker> {
    private Context context;

    private RadioGroup genderTypeRadio, areaTypeRadio;
    private ChangeTracker mGenderArea;
    /**
     * May be null; the local-area branch checks it before use.
     */
    private UserMediator userMediator;
    private TextView filterTextViewleft;

    private View.OnClickListener blankClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            callbackEvent();
        }
    };
    // filterTextViewleft
    private View.OnClickListener leftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callbackEvent();
        }
    };

    private RadioGroup.OnCheckedChangeListener genderCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.femaleRadio:
                    mGenderArea.setFirst(0);
                    // Only gender changes relabel the left text; area changes leave it.
                    filterTextViewleft.setText("确定");
                    break;
                case R.id.maleRadio:
                    mGenderArea.setFirst(1);
                    filterTextViewleft.setText("确定");
                    break;
                case R.id.allRadio:
                    mGenderArea.setFirst(2);
                    filterTextViewleft.setText("确定");
                    break;
            }
        }
    };
    //OnCheckedChangeListener
    private RadioGroup.OnCheckedChangeListener areaCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.allAreaRadio:
                    // Choosing all areas updates the tracker but neither reports nor closes the
                    // popup.
                    mGenderArea.setSecond(1);
                    break;
                case R.id.localAreaRadio:
                    User user = userMediator != null ? userMediator.getCurrentUser() : null;
                    // user is non-null only when userMediator is, so isOffline is reached only
                    // with a mediator present.
                    if (user == null || userMediator.isOffline()) {
                        MyTipsDialog.showLoginTipsDialog(mContext);
                        callbackEvent();
                    } else if (user.getVipDays() != 0) {
                        Intent intent = new Intent(mContext, OtherProfileDialog.class);
                        intent.putExtra("FROM_FLAG_KEY", 2);
                        intent.putExtra("CONTENT_KEY", "查看本地仅对VIP和视频认证用户开放");
                        mContext.startActivity(intent);
                        callbackEvent();
                    } else {
                        // Uses the context field, which is set only by the three-argument
                        // constructor; this branch needs a user, which in turn needs that
                        // constructor's mediator.
                        if (!DistanceUtils.isNetworkAvailable(context)) {
                            MyTipsDialog.showGpsTipsDialog(mContext);
                        } else {
                            // Without network, second keeps its previous value, yet callbackEvent
                            // below still reports and closes.
                            mGenderArea.setSecond(2);
                        }
                        callbackEvent();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This constructor leaves userMediator and context null, so the local-area branch shows the login dialog.
     */
    public GangGingFilterView(Context mContext, ChangeTracker mGenderArea) {
        super(mContext);
        this.mGenderArea = mGenderArea;
    }

    public GangGingFilterView(Context mContext, ChangeTracker mGenderArea, UserMediator userMediator) {
        super(mContext);
        this.mGenderArea = mGenderArea;
        this.userMediator = userMediator;
        this.context = mContext;
    }

    @Override
    public View getPopuView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.gangging_filter_view, null);
        return mView;
    }

    @Override
    public void initView() {
        genderTypeRadio = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
        areaTypeRadio = (RadioGroup) mView.findViewById(R.id.areaTypeRadio);
        filterTextViewleft = (TextView) mView.findViewById(R.id.filterTextViewleft);
        filterTextViewleft.setOnClickListener(leftClickListener);
        mView.findViewById(R.id.blankView).setOnClickListener(blankClickListener);
        genderTypeRadio.setOnCheckedChangeListener(genderCheckedChangeListener);
        areaTypeRadio.setOnCheckedChangeListener(areaCheckedChangeListener);
        // Runs after the listeners are bound: when second is 2 and the local button was not
        // already checked, checking it can run the local-area checks and close the popup right
        // after it is shown.
        initRadioSelected();
    }

    private void initRadioSelected() {
        switch (mGenderArea.getFirst()) {
            case 0:
                ((RadioButton) mView.findViewById(R.id.femaleRadio)).setChecked(true);
                break;
            case 1:
                ((RadioButton) mView.findViewById(R.id.maleRadio)).setChecked(true);
                break;
            case 2:
                ((RadioButton) mView.findViewById(R.id.allRadio)).setChecked(true);
                break;
        }
        // Area codes start at 1, so any other value leaves the area group unchecked.
        switch (mGenderArea.getSecond()) {
            case 1:
                ((RadioButton) mView.findViewById(R.id.allAreaRadio)).setChecked(true);
                break;
            case 2:
                ((RadioButton) mView.findViewById(R.id.localAreaRadio)).setChecked(true);
                break;
        }
    }

    /**
     * Shared close path: report the tracker if a callback is set, then dismiss.
     */
    private void callbackEvent() {
        if (callBack != null) {
            callBack.filterCallback(mGenderArea);
        }
        dismissPopuWindow();
    }

}
