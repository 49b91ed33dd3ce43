/*
 * Two pickers index the same table of choices. Pressing OK returns the chosen strings and closes
 * the screen. Leaving any other way returns no data and a cancelled result.
 */
package com.daldania.xunle.view.groupactivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.daldania.xunle.R;

/**
 * Dialog-styled screen choosing what a group activity costs men and women: "免费" or an amount
 * in yuan, handed back as cost_male and cost_female.
 */
public class CostWheelViewDialog extends Activity {
    /**
     * Index 0 is the free choice and the rest are amounts; for example, a picker value of 4
     * returns "50".
     */
    private static final String[] COSTS = {"免费", "10", "20", "30", "50", "80", "100", "150", "200", "300", "500"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_time);
        final NumberPicker male = initWheel(R.id.wheel1);
        final NumberPicker female = initWheel(R.id.wheel2);
        findViewById(R.id.wheel_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("cost_male", COSTS[male.getValue()]);
                data.putExtra("cost_female", COSTS[female.getValue()]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private NumberPicker initWheel(int id) {
        NumberPicker wheel = (NumberPicker) findViewById(id);
        wheel.setMinValue(0);
        // The maximum is the last index, 10, so getValue always stays inside COSTS.
        wheel.setMaxValue(COSTS.length - 1);
        wheel.setDisplayedValues(COSTS);
        // With wrapping off, the wheel stops at both ends instead of rolling from 500 back to the
        // free entry.
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }
}
