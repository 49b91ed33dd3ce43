/*
 * Shows a filter popup whose two radio groups edit a PartialChangeTracker in place: the gender
 * group writes a code 0–2 into its first value and the status group writes 3 or 4 into its second.
 * getPopuView inflates the layout into mView, then initView binds the widgets, attaches listeners
 * and checks the buttons matching the tracker. Tapping the blank area or the done label hands the
 * same tracker to callBack, tells the static onClicMapPop listener true, and dismisses the popup.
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

public class MapFilterView extends BaseFilterView<PartialChangeTracker> {
    private RadioGroup genderTypeRadio;
    private RadioGroup statusTypeRadio;
    /**
     * Holds the caller's own tracker reference, so every radio change is visible to the caller at
     * once, before any callback fires.
     */
    private PartialChangeTracker genderStatus;
    private TextView filterTextViewleft;
    /**
     * Static, so one listener is shared by every MapFilterView; calling setText on any instance
     * replaces it for all of them.
     */
    private static onClicMapPop mapPop;
    public interface onClicMapPop{
        void isText(boolean status);
    }

    public MapFilterView(Context context, PartialChangeTracker gendeStatus) {
        super(context);
        this.genderStatus = gendeStatus;
    }

    @Override
    public View getPopuView() {
        // Inflated without a parent; initView reads mView, so this has to run before initView.
        mView = LayoutInflater.from(mContext).inflate(R.layout.map_filter_view, null);
        return mView;
    }

    @Override
    public void initView() {
        genderTypeRadio = (RadioGroup) mView.findViewById(R.id.genderTypeRadio);
        statusTypeRadio = (RadioGroup) mView.findViewById(R.id.statusTypeRadio);
        mView.findViewById(R.id.blankView).setOnClickListener(blanckClick);
        genderTypeRadio.setOnCheckedChangeListener(onCheckedChangeListener);
        statusTypeRadio.setOnCheckedChangeListener(statusCheckedChangeListener);
        // Named left but bound to the view with id filterTextViewright, which serves as the done
        // button.
        filterTextViewleft = (TextView) mView.findViewById(R.id.filterTextViewright);
        filterTextViewleft.setOnClickListener(doneClickListener);
        // Runs after the listeners are attached, so checking a button here fires them: a stored
        // first value of 1 checks maleRadio, whose listener writes 1 back and relabels the done
        // text.
        initGroupView();
    }

    public void setText(onClicMapPop texts){
       MapFilterView.mapPop = texts;
    }

    private void initGroupView() {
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
        // Only 3 and 4 are mapped; any other second value, such as 0, leaves the status group with
        // nothing checked.
        switch (genderStatus.getSecond()) {
            case 3:
                ((RadioButton) mView.findViewById(R.id.justRadio)).setChecked(true);
                break;

            case 4:
                ((RadioButton) mView.findViewById(R.id.latestRadio)).setChecked(true);
                break;

        }

    }


    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Every gender choice, the initial one from initGroupView included, replaces the done
            // label with the fixed text.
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
            // A status change writes the code but leaves the done label as it was.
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

    private View.OnClickListener blanckClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping outside the panel commits exactly as the done label does, since edits
            // already sit in the tracker.
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
            if(mapPop != null){
                mapPop.isText(true);
            }

            dismissPopuWindow();
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callBack != null) {
                callBack.filterCallback(genderStatus);
            }
            if(mapPop != null){
                mapPop.isText(true);
            }

            dismissPopuWindow();
        }
    };

}
