/*
 * Builds and shows an AlertDialog with a date picker and a 24-hour time picker from the
 * common_datetime layout, both preset from the parsed init text. The set button reads both
 * pickers, formats the result with the same pattern and writes it into the target button; cancel
 * changes nothing. The dialog is already showing when it is returned.
 */
package com.daldania.xunle.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.daldania.xunle.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time dialog that starts at the given "yyyy年MM月dd日 HH:mm" text and writes the
 * picked moment back into a button in the same form.
 */
public class DateTimePickView {
    /**
     * Used for both parsing and output, so text written to a button can be read back by a later
     * dialog.
     */
    private static final String FORMAT = "yyyy年MM月dd日 HH:mm";
    private final Activity activity;
    private final String initText;

    public DateTimePickView(Activity activity, String initText) {
        this.activity = activity;
        this.initText = initText;
    }

    public AlertDialog dateTimePicKDialog(final Button target) {
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
        final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
        final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timepicker);
        // Starts at the current moment; a successful parse below overwrites it.
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat(FORMAT).parse(initText));
        } catch (ParseException e) {
            // not in the dialog's form: start at now
        }
        // Calendar months and DatePicker months are both zero-based, so the month passes through
        // unchanged.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
        return new AlertDialog.Builder(activity).setTitle(initText).setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Seconds and milliseconds stay at the current time, but the pattern stops
                        // at minutes, so they never show.
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        target.setText(new SimpleDateFormat(FORMAT).format(picked.getTime()));
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
