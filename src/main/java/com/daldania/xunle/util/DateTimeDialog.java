/*
 * Shows an AlertDialog with date and time pickers and reports the chosen moment in epoch
 * milliseconds to the hosting activity. The constructor casts the activity to TimeSetCallback, so
 * the activity must implement it. showDialog inflates the layout, seeds both pickers with the
 * current time and registers this object on both. Every picker change runs onDateChanged, which
 * rebuilds timeMillis and the dialog title from the pickers, and the positive button passes the
 * latest timeMillis to the callback.
 */
package com.daldania.xunle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.daldania.xunle.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;


public class DateTimeDialog implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	private TimePicker timePicker;
	private DatePicker datePicker;
	private String dateText;
	private String titleText;
	private AlertDialog dialog;
	public TimeSetCallback callback;
	private Activity activity;

	/**
	 * Holds the last value computed by onDateChanged, and stays null until showDialog has run.
	 */
	private Long timeMillis;

	public DateTimeDialog(Activity activity) {
		// Throws ClassCastException for an activity that does not implement TimeSetCallback.
		callback = (TimeSetCallback) activity;
		this.activity = activity;
	}

	public void initPickers(DatePicker datePicker, TimePicker timePicker) {
		Calendar cal = Calendar.getInstance();
		// Built from raw Calendar fields; this title only shows until onDateChanged replaces it
		// right after the dialog is shown.
		titleText = cal.get(Calendar.YEAR)
				+ "\u5e74"
				+ cal.get(Calendar.MONTH)
				+ "\u6708"
				+ cal.get(Calendar.DAY_OF_MONTH)
				+ "\u65e5 "
				+ cal.get(Calendar.HOUR_OF_DAY)
				+ ":"
				+ cal.get(Calendar.MINUTE);

		// Passing this to init registers the date listener, so date edits also refresh the title
		// and timeMillis.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	}

	public AlertDialog showDialog() {

		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.common_datetime, null);
		datePicker = (DatePicker) layout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) layout.findViewById(R.id.timepicker);

		timePicker.setIs24HourView(true);

		initPickers(datePicker, timePicker);

		timePicker.setOnTimeChangedListener(this);

		dialog = new AlertDialog.Builder(activity)
				.setTitle(titleText)
				.setView(layout)
				.setPositiveButton("\u8bbe\u7f6e",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								callback.timeSetCallback(timeMillis);
							}
						})
				.setNegativeButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
		// Must come after show(), because onDateChanged calls dialog.setTitle and dialog is only
		// assigned once the builder returns. It also sets timeMillis, so pressing the positive
		// button at once reports the initial picker values.
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// The arguments are ignored because onDateChanged reads the pickers directly.
		onDateChanged(null, 0, 0, 0);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayAfMonth) {
		Calendar calendar = Calendar.getInstance();
		// All five values come from the pickers, not the parameters, which is why null and zeros
		// may be passed. Seconds and milliseconds keep the values from Calendar.getInstance().
		calendar.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		dateText = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm").format(calendar
				.getTime());
		timeMillis = calendar.getTimeInMillis();
		dialog.setTitle(dateText);
	}

	// Parses a title of the form "yyyy\u5e74M\u6708d\u65e5 H:m" back into a Calendar.
	@SuppressWarnings("unused")
	private Calendar parseCalendar(String dateStr) {
		Calendar cal = Calendar.getInstance();
		String date = dateStr;
		String datePart = substringAround(date, "\u65e5", "index", "front");
		String timePart = substringAround(date, "\u65e5", "index", "back");
		String year = substringAround(datePart, "\u5e74", "index", "front");
		String ymd = substringAround(datePart, "\u5e74", "index", "back");
		String month = substringAround(ymd, "\u6708", "index", "front");
		String day = substringAround(ymd, "\u6708", "index", "back");
		String hour = substringAround(timePart, ":", "index", "front");
		String min = substringAround(timePart, ":", "index", "back");
		// The month in the text counts from 1 while Calendar counts from 0, hence the minus one.
		// Any missing part yields "", and Integer.valueOf then throws NumberFormatException.
		cal.set(Integer.valueOf(year.trim()),
				Integer.valueOf(month.trim()) - 1,
				Integer.valueOf(day.trim()), Integer.valueOf(hour.trim()),
				Integer.valueOf(min.trim()));
		return cal;
	}

	// Returns the text before ("front") or after the first ("index") or last
	// occurrence of sub, or "" if sub is not found.
	public static String substringAround(String str, String sub, String type,
			String flag) {
		// Example: ("12:30", ":", "index", "front") gives "12", and flag "back" gives "30". Only
		// one character after the match is skipped, so for a longer sub the rest of sub stays in
		// the result.
		int startPos = 0;
		if (type.equalsIgnoreCase("index")) {
			startPos = str.indexOf(sub);
		} else {
			startPos = str.lastIndexOf(sub);
		}
		String objStr = "";
		if (flag.equalsIgnoreCase("front")) {
			if (startPos != -1) {
				objStr = str.substring(0, startPos);
			}
		} else {
			if (startPos != -1) {
				objStr = str.substring(startPos + 1, str.length());
			}
		}
		return objStr;
	}

	/**
	 * Generic callback; the dialog uses it raw and passes a Long.
	 */
	public interface TimeSetCallback<E> {
		void timeSetCallback(E object);
	}
}
