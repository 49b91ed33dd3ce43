/*
 * Drop-down filter with two radio groups that write into a shared PartialChangeTracker: gender
 * into first (female 0, male 1, all 2) and status into second (codes 0 to 3). initView runs on
 * every show, binding listeners and checking the buttons that match the tracker's current codes.
 * The confirm text and the blank area both hand the tracker to the callback and close the popup,
 * and any radio change relabels the confirm text from location_filter to common_confirm. The
 * tracker is held by reference, so edits land in the caller's object.
 */
package com.daldania.xunle.view.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.PartialChangeTracker;

public class ActionFilterView extends BaseFilterView<PartialChangeTracker> {
    private Context context;

    private RadioGroup genderTypeRadio, statusTypeRadio;
    /**
     * Shared with the caller; setData swaps it, and the listeners read this field at event time.
     */
    private PartialChangeTracker genderStatus;
    private TextView confirm_text;

    private View.OnClickListener blankClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
            dismissPopuWindow();
        }
    };

    private RadioGroup.OnCheckedChangeListener genderCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An unknown id leaves first unchanged, but the label below is still switched.
            switch (checkedId) {
                case R.id.femaleRadio:
                    genderStatus.setFirst(0);
                    break;
                case R.id.maleRadio:
                    genderStatus.setFirst(1);
                    break;
                case R.id.allRadio:
                    genderStatus.setFirst(2);
                    break;
            }
            confirm_text.setText(context.getString(R.string.common_confirm));
        }
    };
    //OnCheckedChangeListener
    private RadioGroup.OnCheckedChangeListener statusCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.typeAllRadio:
                    genderStatus.setSecond(0);
                    break;
                case R.id.typeDataRadio:
                    genderStatus.setSecond(1);
                    break;
                case R.id.type3To6Radio:
                    genderStatus.setSecond(2);
                    break;
                case R.id.typeMore6Radio:
                    genderStatus.setSecond(3);
                    break;
            }
            confirm_text.setText(context.getString(R.string.common_confirm));

        }
    };

    /**
     * super runs createPopuview, and with it getPopuView, before context and genderStatus are
     * assigned, so getPopuView may rely only on mContext.
     */
    public ActionFilterView(Context mContext, PartialChangeTracker genderStatus) {
        super(mContext);
        this.context = mContext;
        this.genderStatus = genderStatus;
    }

    /**
     * Takes effect for the listeners at once and for the checked buttons at the next show.
     */
    public void setData(PartialChangeTracker genderStatus) {
        this.genderStatus = genderStatus;

    }

    @Override
    public View getPopuView() {
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.action_filter_view, null);
        return mView;
    }

    @Override
    public void initView() {
        confirm_text = (TextView) mView.findViewById(R.id.confirm_text);
        // Reset on each show, so the label reads location_filter until a radio changes.
        confirm_text.setText(context.getString(R.string.location_filter));
        confirm_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.filterCallback(genderStatus);
                }
                dismissPopuWindow();

            }
        });
        genderTypeRadio = (RadioGroup) mView
                .findViewById(R.id.genderTypeRadio);
        statusTypeRadio = (RadioGroup) mView
                .findViewById(R.id.statusTypeRadio);
        mView.findViewById(R.id.blankView).setOnClickListener(
                blankClickListener);
        // Listeners are bound before initRadioSelected, so checking a button that was not already
        // checked can fire them, writing the same code back and switching the label.
        genderTypeRadio.setOnCheckedChangeListener(genderCheckedChangeListener);
        statusTypeRadio.setOnCheckedChangeListener(statusCheckedChangeListener);
        initRadioSelected();
    }

    private void initRadioSelected() {

        // A code outside 0 to 2 here, or 0 to 3 below, leaves that group unchecked.
        switch (genderStatus.getFirst()) {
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

        switch (genderStatus.getSecond()) {
            case 0:
                ((RadioButton) mView.findViewById(R.id.typeAllRadio)).setChecked(true);
                break;
            case 1:
                ((RadioButton) mView.findViewById(R.id.typeDataRadio)).setChecked(true);
                break;
            case 2:
                ((RadioButton) mView.findViewById(R.id.type3To6Radio)).setChecked(true);
                break;
            case 3:
                ((RadioButton) mView.findViewById(R.id.typeMore6Radio)).setChecked(true);
                break;
        }

    }

    public void OnSelectClick(View v) {

        // Unlike the confirm text, which always calls back, this calls back only when the tracker
        // reports a change in first or second; the popup closes either way.
        if ((genderStatus.hasFirstChanged() || genderStatus.hasSecondChanged())) {
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
        }
        dismissPopuWindow();

    }


}
