/*
 * Drives a location filter popup where a gender group (codes 0–2) and a status group (codes 3 or
 * 4) write straight into a PartialChangeTracker. After getPopuView inflates the layout into mView,
 * initView binds widgets, attaches listeners and then checks the buttons matching the tracker's
 * values. The left label and the blank area both pass the tracker to callBack, notify the static
 * onMapView listener with true, and close the popup.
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

public class NearbyFilterView extends BaseFilterView<PartialChangeTracker> {

    private RadioGroup genderTypeRadio;
    private RadioGroup statusTypeRadio;
    private PartialChangeTracker genderStatus;
    private TextView filterTextViewleft;
    /**
     * Static field, so the listener set through setMapText on one instance is the one every
     * NearbyFilterView notifies.
     */
    private static onMapView map;

    public interface onMapView {
        void mapView(boolean map);
    }

    public NearbyFilterView(Context context, PartialChangeTracker gendeStatus) {
        super(context);
        this.genderStatus = gendeStatus;
    }

    /**
     * Swaps the tracker that listeners write into; the buttons are only synced from it in
     * initRadioSelected, so a tracker set after initView shows no change in the checked buttons
     * until initView runs again.
     */
    public void setData(PartialChangeTracker gendeStatus) {
        this.genderStatus = gendeStatus;
    }

    @Override
    public View getPopuView() {
        // Assigns mView, which initView depends on, so this call comes first.
        mView = LayoutInflater.from(mContext).inflate(R.layout.location_filter_view, null);
        return mView;
    }

    @Override
    public void initView() {
        genderTypeRadio = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
        statusTypeRadio = (RadioGroup) mView.findViewById(R.id.statusTypeRadio);
        // Looked up before initRadioSelected runs, because the gender listener fired by that call
        // sets this label's text.
        filterTextViewleft = (TextView) mView.findViewById(R.id.filterTextViewleft);
        filterTextViewleft.setOnClickListener(leftClickListener);
        mView.findViewById(R.id.blankView).setOnClickListener(blankClickListener);
        genderTypeRadio.setOnCheckedChangeListener(genderCheckedChangeListener);
        statusTypeRadio.setOnCheckedChangeListener(statusCheckedChangeListener);
        // Listeners are already attached, so setChecked below triggers them; a stored first value
        // of 2 checks allRadio, the listener rewrites 2 and changes the label.
        initRadioSelected();
    }

    public void setMapText(onMapView mapText) {
        NearbyFilterView.map = mapText;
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
        // Second values outside 3 and 4 match no case, so no status button ends up checked.
        switch (genderStatus.getSecond()) {
            case 3:
                ((RadioButton) mView.findViewById(R.id.justRadio)).setChecked(true);
                break;

            case 4:
                ((RadioButton) mView.findViewById(R.id.latestRadio)).setChecked(true);
                break;

        }
    }

    private RadioGroup.OnCheckedChangeListener genderCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Each gender selection also replaces the left label with the fixed text, including
            // the one caused by initRadioSelected.
            switch (id) {
                case R.id.femaleRadio:
                    genderStatus.setFirst(0);
                    filterTextViewleft.setText("确定");
                    break;

                case R.id.maleRadio:
                    genderStatus.setFirst(1);
                    filterTextViewleft.setText("确定");
                    break;

                case R.id.allRadio:
                    genderStatus.setFirst(2);
                    filterTextViewleft.setText("确定");
                    break;
            }

        }
    };

    private RadioGroup.OnCheckedChangeListener statusCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Status changes only update the tracker; the label stays as it is.
            switch (id) {
                case R.id.justRadio:
                    genderStatus.setSecond(3);
                    break;

                case R.id.latestRadio:
                    genderStatus.setSecond(4);
                    break;

            }

        }
    };
    private View.OnClickListener blankClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dismissing by tapping the blank area still reports the current selection, as the
            // left label does.
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
            if(map != null){
                map.mapView(true);
            }
            dismissPopuWindow();
        }
    };
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tracker is passed as is; its values were already set by the radio listeners.
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }

            if(map != null){
                map.mapView(true);
            }

            dismissPopuWindow();
        }
    };
}
