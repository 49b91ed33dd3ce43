/*
 * Drop-down filter like ActionFilterView, but its groups write gender into first (female 0, male
 * 1, all 2) and location into third (all 1, city 2) of a shared PartialChangeTracker. initView,
 * run on each show, resets the confirm label, binds listeners and checks the buttons matching the
 * tracker's codes. The confirm text and the blank area always report the tracker and close the
 * popup. OnSelectClick reports only when hasFirstChanged or hasSecondChanged is true.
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

public class FlashDateFilterView extends BaseFilterView<PartialChangeTracker> {
    private Context context;

    private RadioGroup genderTypeRadio, locationTypeRadio;
    /**
     * Held by reference, so radio changes write straight into the caller's tracker.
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
                default:
                    break;
            }
            // Any gender change, including an unknown id that sets nothing, relabels the confirm
            // text.
            confirm_text.setText(context.getString(R.string.common_confirm));
        }
    };
    //OnCheckedChangeListener
    private RadioGroup.OnCheckedChangeListener locCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            switch (checkedId) {
                case R.id.locAllDataRadio:
                    // Location codes start at 1, so a third value of 0 leaves the location group
                    // unchecked.
                    genderStatus.setThird(1);
                    break;
                case R.id.locCityRadio:
                    genderStatus.setThird(2);
                    break;
                default:
                    break;
            }
            confirm_text.setText(context.getString(R.string.common_confirm));
        }
    };

    /**
     * super builds the popup via getPopuView before context and genderStatus are set; getPopuView
     * uses only mContext.
     */
    public FlashDateFilterView(Context mContext, PartialChangeTracker genderStatus) {
        super(mContext);
        this.context = mContext;
        this.genderStatus = genderStatus;
    }

    /**
     * The listeners read the field when an event fires, so the new tracker is used at once.
     */
    public void setData(PartialChangeTracker genderStatus) {
        this.genderStatus = genderStatus;

    }

    @Override
    public View getPopuView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.flashdate_filter_view, null);
        return mView;
    }

    @Override
    public void initView() {
        confirm_text = (TextView) mView.findViewById(R.id.confirm_text);
        // Reset on each show; it becomes common_confirm after a radio change.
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
        genderTypeRadio = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
        locationTypeRadio = (RadioGroup) mView.findViewById(R.id.locTypeRadio);
        mView.findViewById(R.id.blankView).setOnClickListener(blankClickListener);
        genderTypeRadio.setOnCheckedChangeListener(genderCheckedChangeListener);
        // Bound before initRadioSelected, so checking a button that was not already checked can
        // fire these listeners and relabel the confirm text.
        locationTypeRadio.setOnCheckedChangeListener(locCheckedChangeListener);
        initRadioSelected();
    }

    private void initRadioSelected() {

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

        // Only 1 and 2 select a button; any other third value leaves the group unchecked.
        switch (genderStatus.getThird()) {
            case 1:
                ((RadioButton) mView.findViewById(R.id.locAllDataRadio)).setChecked(true);
                break;
            case 2:
                ((RadioButton) mView.findViewById(R.id.locCityRadio)).setChecked(true);
                break;
        }
    }

    public void OnSelectClick(View v) {
        // Only first and second are tested here; the popup closes whether or not the callback
        // runs.
        if ((genderStatus.hasFirstChanged() || genderStatus.hasSecondChanged())) {
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
        }
        dismissPopuWindow();
    }
}
