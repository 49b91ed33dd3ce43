/*
 * Presents a person filter popup with a gender group (codes 0–2) and a four-way status group
 * (codes 1–4), both writing directly into a PartialChangeTracker. initView sets the confirm label
 * to the location_filter string, attaches listeners and then checks the buttons that match the
 * tracker, which fires the listeners and switches the label to common_confirm. The confirm label
 * and the blank area each pass the tracker to callBack and dismiss the popup.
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

public class PersonFilterView extends BaseFilterView<PartialChangeTracker> {

    private RadioGroup genderTypeRadio;
    private RadioGroup statusTypeRadio;
    private PartialChangeTracker genderStatus;
    /**
     * Kept for getString calls that set the confirm label's text.
     */
    private Context context;
    private TextView confirm_text;

    public PersonFilterView(Context context, PartialChangeTracker gendeStatus) {
        super(context);
        this.context = context;
        this.genderStatus = gendeStatus;
    }

    @Override
    public View getPopuView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.person_filter_view, null);
        return mView;
    }

    @Override
    public void initView() {
        confirm_text = (TextView) mView.findViewById(R.id.confirm_text);
        // Initial text only; any radio change afterwards, including one triggered by
        // initRadioSelected, replaces it with common_confirm.
        confirm_text.setText(context.getString(R.string.location_filter));
        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sends the same tracker instance the listeners have been editing, not a snapshot.
                if (callBack != null) {
                    callBack.filterCallback(genderStatus);
                }
                dismissPopuWindow();
            }
        });
        // Listeners are attached before initRadioSelected so that its setChecked calls run through
        // them; confirm_text must already be assigned at that point because both listeners set its
        // text.
        genderTypeRadio = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
        statusTypeRadio = (RadioGroup) mView.findViewById(R.id.statusTypeRadio);
        mView.findViewById(R.id.blankView).setOnClickListener(blankClickListener);
        genderTypeRadio.setOnCheckedChangeListener(genderCheckedChangeListener);
        statusTypeRadio.setOnCheckedChangeListener(statusCheckedChangeListener);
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
        // The status codes here run from 1 to 4: a stored value of 2 checks type1HourRadio and 4
        // checks type3DayRadio; 0 or any value above 4 leaves the group unchecked.
        switch (genderStatus.getSecond()) {
            case 1:
                ((RadioButton) mView.findViewById(R.id.typeJustRadio)).setChecked(true);
                break;

            case 2:
                ((RadioButton) mView.findViewById(R.id.type1HourRadio)).setChecked(true);
                break;

            case 3:
                ((RadioButton) mView.findViewById(R.id.type1DayRadio)).setChecked(true);
                break;

            case 4:
                ((RadioButton) mView.findViewById(R.id.type3DayRadio)).setChecked(true);
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener genderCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch (id) {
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
            // Runs after the switch for any checked id, so the label changes even if the id
            // matched none of the cases.
            confirm_text.setText(context.getString(R.string.common_confirm));

        }
    };

    private RadioGroup.OnCheckedChangeListener statusCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            switch (id) {
                case R.id.typeJustRadio:
                    genderStatus.setSecond(1);
                    break;

                case R.id.type1HourRadio:
                    genderStatus.setSecond(2);
                    break;

                case R.id.type1DayRadio:
                    genderStatus.setSecond(3);
                    break;

                case R.id.type3DayRadio:
                    genderStatus.setSecond(4);
                    break;

            }

            // Same relabel as the gender group, so a change in either group shows common_confirm.
            confirm_text.setText(context.getString(R.string.common_confirm));

        }
    };

    private View.OnClickListener blankClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A tap on the blank area commits the current selection just like the confirm label,
            // then closes the popup.
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
            dismissPopuWindow();
        }
    };

}
