/*
 * Shows a DatePickerDialog opened at a given timestamp and reports the picked date to an IDateSet
 * callback as a yyyy-MM-dd string. newInstance stores the timestamp both in a field and in the
 * fragment arguments, and onCreateDialog prefers the arguments, so the start date survives
 * recreation. onDateSet rejects any date for which isAfterToday or isBeforeTooLong holds, showing
 * a toast; otherwise it formats the date and delivers it.
 */
package com.daldania.xunle.view.setting;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.daldania.xunle.core.ToastUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {


    public interface IDateSet{
        public void dateSetCallback(String date);
    }

    private long millisecond;
    /**
     * Held only in a field, so after the system recreates the fragment it is null and onDateSet
     * skips the callback.
     */
    private IDateSet iDateSet;

    public static DatePickerFragment newInstance(long millisecond, IDateSet iDateSet){
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.iDateSet = iDateSet;
        datePickerFragment.millisecond = millisecond;
        Bundle args = new Bundle();
        args.putLong("millisecond", millisecond);
        datePickerFragment.setArguments(args);
        return datePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            millisecond = getArguments().getLong("millisecond", millisecond);
        }
        final Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, as DatePickerDialog expects, so the values pass through
        // unchanged.
        c.setTimeInMillis(millisecond);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        datePickerDialog.setTitle("请选择");

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Widget_DatePicker);

        return  datePickerDialog;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onDateSet(DatePicker view, int year, int month, int day) {

        if (android.os.Build.VERSION.SDK_INT
                > android.os.Build.VERSION_CODES.HONEYCOMB){
            view.setMaxDate(new Date().getTime());
        }

        //check total date
        if(isAfterToday(year,month,day) || isBeforeTooLong(year,month,day) ){
            // The dialog closes without a callback, so the caller keeps its previous date.
            ToastUtils.showToast("请选择正确的日期", getActivity());
            return;
        }

        // month is 0-based, so one is added, and single digits are zero-padded: year 1990, month
        // 2, day 5 gives "1990-03-05".
        String monthStr = (month+1)<10? "0"+(month+1) : (month+1)+"";
        String dayStr = (day)<10? "0"+(day) : (day)+"";
        String date = year+"-"+monthStr+"-"+dayStr;
        if (iDateSet != null) {
            iDateSet.dateSetCallback(date);
        }
    }

    //年数相差过大
    private boolean isBeforeTooLong(int year,int month,int day){
        Calendar calendar = Calendar.getInstance();
        // Only years are compared: with current year Y, any date in year Y-100 is rejected and any
        // date in Y-99 is accepted, whatever the month and day.
        return calendar.get(Calendar.YEAR) - year >= 100;
    }

    //大于现在
    private boolean isAfterToday(int year,int month,int day){
        Calendar today = Calendar.getInstance();
        Calendar selectDate = Calendar.getInstance();
        // Shifts the picked date ten years forward, keeping the time of day from getInstance.
        // Because selectDate is created after today, picking exactly ten years before today gives
        // a time not earlier than now, so that date is rejected too.
        selectDate.set(Calendar.YEAR,year + 10);
        selectDate.set(Calendar.MONTH,month);
        selectDate.set(Calendar.DATE,day);

        // a date less than ten years back also counts as too late
        return selectDate.after(today) || selectDate.equals(today);
    }


}
