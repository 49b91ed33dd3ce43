/*
 * Reads MAX and MIN ints from the launching intent's extras and applies them as the bounds of the
 * NumberPicker in the layout. It then makes the picker focusable, including in touch mode. The
 * intent must carry extras, because getExtras returns null otherwise; a missing key reads as 0.
 */
package com.daldania.xunle.view.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daldania.xunle.R;
import com.daldania.xunle.view.common.NumberPicker;

/**
 * 数字选择界面，范围由传入的最大值和最小值决定
 */
public class NumberPickerActivity extends Activity {
    private int max = 0;
    private int min = 0;
    /**
     * Extra keys under which the caller passes the upper and lower bounds.
     */
    public final static String MAX = "MAX";
    public final static String MIN = "MIN";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_set_bean_number_picker);
        Bundle numberBundle = getIntent().getExtras();
        max = numberBundle.getInt(MAX);
        min = numberBundle.getInt(MIN);
        NumberPicker mNumberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        mNumberPicker.setMaxValue(max);
        mNumberPicker.setMinValue(min);
        mNumberPicker.setFocusable(true);
        mNumberPicker.setFocusableInTouchMode(true);
    }
    //返回上一Activity返回并传值
    private void goback(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //返回的值写死在代码里
        bundle.putInt("value", 20);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
