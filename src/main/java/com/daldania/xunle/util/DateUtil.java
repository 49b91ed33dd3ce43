/*
 * Turns dates and millisecond timestamps into display strings for a Chinese-language UI, works out
 * age and star sign from a "yyyy-MM-dd" birth date, and parses "yyyy-MM-dd HH:mm:ss" text. The
 * relative formatters take the current time on each call and sort a date into buckets: same
 * calendar day, yesterday, day before, or elapsed hours, minutes or days. Those buckets come from
 * isSameDay, isYesterday and isDayBeforeYesterday, which compare year, month and day-of-month in
 * the default time zone. formatSmartDate hands dates more than nine days old to formatTimeOrDate.
 */
package com.daldania.xunle.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期/时间工具类
 */
public class DateUtil {

	/**
	 * Millisecond spans stored as int; the largest product used below, ONE_DAY * 9 = 777,600,000,
	 * still fits in an int.
	 */
	public static int ONE_DAY = 24 * 60 * 60 * 1000;

	public static int ONE_HOUR = 60 * 60 * 1000;

	public static int ONE_MINUTE = 60 * 1000;

	public static int FIVE_MINUTES = 5 * 60 * 1000;

	public static int ONE_SECOND = 1 * 1000;

	/* 时间格式 */
	private static SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss");

	/**
	 * 时间转换为"分：秒"格式字符串
	 * 
	 * @param millisecond 时间
	 * @return mm:ss
	 */
	public static String formatDuration(long millisecond) {
		// The "mm:ss" pattern shows only minutes within the hour, so in a zone with a whole-hour
		// offset 3,725,000 ms gives "02:05", not "62:05".
		return minuteSecondFormat.format(millisecond);
	}

	/**
	 * 根据时间获得年龄
	 * 
	 * @param birth 格式:yyyy-MM-dd
	 * @return
	 */
	public static int getAge(String birth) {
		// Null input or a parse failure leaves the age at 0.
		int age = 0;
		if (birth != null) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date birthDay = sf.parse(birth);
				Calendar now = Calendar.getInstance(Locale.CHINESE);
				int yearNow = now.get(Calendar.YEAR);
				Calendar cal = Calendar.getInstance(Locale.CHINESE);
				cal.setTimeInMillis(birthDay.getTime());
				int yearBirth = cal.get(Calendar.YEAR);
				age = yearNow - yearBirth;
				// Moves the birth date forward by the year difference; if that anniversary is
				// still later than now, the birthday has not come yet this year. Born 2000-12-01
				// and checked on 2024-06-01: 24 years, anniversary 2024-12-01 is later, so 23.
				cal.add(Calendar.YEAR, age);
				if (cal.getTimeInMillis() > now.getTimeInMillis()) {
					age--;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return age;
	}

	/**
	 * 将日期格式化
	 * 
	 * @param date
	 * @param isHasTime
	 * @return
	 */
	public static String formatRelativeDay(Date date, boolean isHasTime) {
		String dateStr = "";
		if (date != null) {
			Date now = new Date();
			// Today always shows the time, whatever isHasTime says; yesterday and the day before
			// get a label plus the time only if the flag is set.
			if (isSameDay(now, date)) { // 今天
				isHasTime = true;
			} else if (isYesterday(now, date)) { // 昨天
				dateStr = "昨天" + "  ";
			} else if (isDayBeforeYesterday(now, date)) { // 前天
				dateStr = "前天" + "  ";
			} else {
				SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
				dateStr = format.format(date) + " ";
			}

			if (isHasTime) {
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				dateStr += format.format(date);
			}
		}
		return dateStr;
	}

	/**
	 * 日期大于30天
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isOlderThanThirtyDays(Date date) {
		boolean result = false;
		if (date != null) {
			long now = System.currentTimeMillis();
			// Integer division truncates, so 30.9 days counts as 30 and is not older; at least 31
			// whole days are needed.
			long days = (now - date.getTime()) / (ONE_DAY);
			if (days > 30) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 将日期格式化
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDayLabel(Date date) {
		String dateStr = "";
		if (date != null) {
			Date now = new Date();
			if (isSameDay(now, date)) { // 今天
				dateStr = "今天" + "  ";
			} else if (isYesterday(now, date)) { // 昨天
				dateStr = "昨天" + "  ";
			} else {
				SimpleDateFormat format = new SimpleDateFormat("MM.dd");
				dateStr = format.format(date);
			}
		}
		return dateStr;
	}

	/**
	 * 将日期格式化
	 * 
	 * @param date
	 * @return
	 */
	public static String formatRecentTime(Date date) {
		String dateStr = "";
		if (date != null) {
			Date now = new Date();
			// Same-day dates under five minutes old, including future times today, show "刚刚"; 90
			// minutes ago gives "1小时之前".
			if (isSameDay(now, date)) {
				long interval = now.getTime() - date.getTime();
				if (interval > ONE_HOUR) {
					dateStr = String.format("%1$d小时之前", interval / ONE_HOUR);
				} else if (interval > FIVE_MINUTES) {
					dateStr = String.format("%1$d分钟之前", interval / ONE_MINUTE);
				} else if (interval <= FIVE_MINUTES) {
					dateStr = "刚刚";
				} else {
					dateStr = String.format("%1$d秒之前", interval / 1000);
				}
			} else {
				// Dates on any other day, past or future, show only the hour and minute.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				dateStr += format.format(date);
			}

		}
		return dateStr;
	}

	/**
	 * 多少小时或多少分钟前，(大于48小时(2天)为日期)
	 * 
	 * @param date
	 * @return
	 */
	public static String formatTimeAgoOrDate(Date date) {
		String dateStr = "";

		if (date != null) {
			Date now = new Date();
			long interval = now.getTime() - date.getTime();
			// Buckets use elapsed time, not calendar days: 49 hours gives the "MM.dd" date, 30
			// minutes gives "30分钟之前", and anything up to five minutes, or a future date, gives
			// "刚刚".
			if (interval > ONE_DAY * 2) {
				SimpleDateFormat format = new SimpleDateFormat("MM.dd");
				dateStr = format.format(date);
			} else if (interval > ONE_HOUR) {
				dateStr = String.format("%1$d小时之前", interval / ONE_HOUR);
			} else if (interval > FIVE_MINUTES) {
				dateStr = String.format("%1$d分钟之前", interval / ONE_MINUTE);
			} else if (interval <= FIVE_MINUTES) {
				dateStr = "刚刚";
			} else {
				dateStr = String.format("%1$d秒之前", interval / 1000);
			}
		}
		return dateStr;
	}

	/**
	 * 返回几天前
	 * 
	 * @param date
	 * @return
	 */
	public static String formatSmartDate(Date date) {
		String dateStr = "";
		if (date != null) {
			Date now = new Date();
			long interval = now.getTime() - date.getTime();
			// Each branch takes whole elapsed days, checked from largest down: 2.5 days gives
			// "2天前". Over nine days the result is "MM-dd", or "HH:mm" if the date still falls on
			// today.
			if (interval > ONE_DAY * 9) {
				// 显示日期
				dateStr = formatTimeOrDate(date);
			} else if (interval > ONE_DAY * 8) {
				dateStr = "8天前";
			} else if (interval > ONE_DAY * 7) {
				dateStr = "7天前";
			} else if (interval > ONE_DAY * 6) {
				dateStr = "6天前";
			} else if (interval > ONE_DAY * 5) {
				dateStr = "5天前";
			} else if (interval > ONE_DAY * 4) {
				dateStr = "4天前";
			} else if (interval > ONE_DAY * 3) {
				dateStr = "3天前";
			} else if (interval > ONE_DAY * 2) {
				dateStr = "2天前";
			} else if (interval > ONE_DAY) {
				dateStr = "1天前";
			} else if (interval < ONE_DAY || interval == ONE_DAY) {
				if (isSameDay(date, now)) { // 今天
					SimpleDateFormat format = new SimpleDateFormat("HH:mm");
					dateStr = format.format(date);
				} else {
					dateStr = "1天前";
				}
			}
		}
		return dateStr;
	}

	/**
	 * 解析字符串
	 * 
	 * @return
	 */
	public static Date parseDateTime(String dateTime) {
		Date date = null;
		try {
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Empty input or a parse failure returns null.
			if (!StringUtil.isEmpty(dateTime)) {
				date = dateFormater.parse(dateTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 获取当前时间前48小时
	 * 
	 * @return
	 */
	public static Date getDate48HoursAgo() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Adding -48 to the hour field moves the instant back by exactly 48 hours.
		calendar.add(Calendar.HOUR, -48);
		return calendar.getTime();
	}

	/**
	 * 比较两个时间是否是同一天的时间
	 * 
	 * @param time
	 * @param oldTime
	 * @return
	 */
	public static boolean isSameDay(Date time, Date oldTime) {
		boolean isSame = true;
		// A null second date is treated as the same day; a null first date reaches
		// Calendar.setTime.
		if (oldTime != null) {
			Calendar time1 = Calendar.getInstance();
			time1.setTime(time);
			Calendar time2 = Calendar.getInstance();
			time2.setTime(oldTime);
			if (time1.get(Calendar.YEAR) != time2.get(
					Calendar.YEAR) || time1.get(Calendar.MONTH) != time2.get(
							Calendar.MONTH) || time1.get(Calendar.DAY_OF_MONTH) != time2.get(
									Calendar.DAY_OF_MONTH)) {
				isSame = false;
			}
		}
		return isSame;
	}

	/**
	 * 比较两个毫秒时间是否是同一天的时间
	 * 
	 * @param timeSec 毫秒
	 * @param oldTimeSec 毫秒
	 * @return
	 */
	public static boolean isSameDayMillis(long timeSec, long oldTimeSec) {
		boolean isSame = true;
		Date time = new Date(timeSec);
		Date oldTime = new Date(oldTimeSec);
		if (oldTime != null) {
			Calendar time1 = Calendar.getInstance();
			time1.setTime(time);
			Calendar time2 = Calendar.getInstance();
			time2.setTime(oldTime);
			if (time1.get(Calendar.YEAR) != time2.get(
					Calendar.YEAR) || time1.get(Calendar.MONTH) != time2.get(
							Calendar.MONTH) || time1.get(Calendar.DAY_OF_MONTH) != time2.get(
									Calendar.DAY_OF_MONTH)) {
				isSame = false;
			}
		}
		return isSame;
	}

	/**
	 * 比较时间是否是今天
	 * 
	 * @param time
	 * @return
	 */
	public static boolean isToday(Date time) {
		Date now = new Date();
		return isSameDay(now, time);
	}

	/**
	 * 比较时间是否是今天
	 * 
	 * @param time 毫秒
	 * @return
	 */
	public static boolean isTodayMillis(long time) {
		Date now = new Date();
		return isSameDay(now, new Date(time));
	}

	/**
	 * 是否是一天前
	 * 
	 * @param now
	 * @param time
	 * @return
	 */
	public static boolean isYesterday(Date now, Date time) {
		Calendar time1 = Calendar.getInstance();
		time1.setTime(now);
		// Calendar.add handles month and year rollover, so on March 1 the day checked is the last
		// day of February.
		time1.add(Calendar.DAY_OF_MONTH, -1);
		Calendar time2 = Calendar.getInstance();
		time2.setTime(time);
		return (time1.get(Calendar.YEAR) == time2.get(
				Calendar.YEAR) && time1.get(Calendar.MONTH) == time2.get(
						Calendar.MONTH) && time1.get(Calendar.DAY_OF_MONTH) == time2
						.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 是否是2天前
	 * 
	 * @param now
	 * @param time
	 * @return
	 */
	public static boolean isDayBeforeYesterday(Date now, Date time) {
		Calendar time1 = Calendar.getInstance();
		time1.setTime(now);
		// Same idea as isYesterday, going back two calendar days.
		time1.add(Calendar.DAY_OF_MONTH, -2);
		Calendar time2 = Calendar.getInstance();
		time2.setTime(time);
		return (time1.get(Calendar.YEAR) == time2.get(
				Calendar.YEAR) && time1.get(Calendar.MONTH) == time2.get(
						Calendar.MONTH) && time1.get(Calendar.DAY_OF_MONTH) == time2
						.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 根据时间转换
	 * 
	 * @param mDate
	 * @return
	 */
	public static String formatTimeSafely(Date mDate) {
		String dateStr = null;
		// Any exception from formatting, such as one from a null date, is printed and the method
		// returns null.
		try {
			SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");
			dateStr = mDateFormat.format(mDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * 根据时间转换
	 * 
	 * @param date
	 * @return
	 */
	public static String formatTimeOrDate(Date date) {
		String dateStr = "";
		if (date != null) {
			Date now = new Date();
			// Today's dates show "HH:mm" and other days show "MM-dd"; null gives an empty string.
			if (isSameDay(now, date)) { // 今天
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				dateStr = format.format(date);
			} else {
				SimpleDateFormat format = new SimpleDateFormat("MM-dd");
				dateStr = format.format(date);
			}
		}
		return dateStr;
	}

	/**
	 * 转换时间为10月10日
	 * 
	 * @param mTime
	 * @return
	 */
	public static String formatChineseDate(Long mTime) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM月dd日 ");
		// SimpleDateFormat formats a Number as epoch milliseconds; the pattern leaves a trailing
		// space.
		String dd = mDateFormat.format(mTime);
		return dd;
	}

	/**
	 * 转换时间格式为小时分钟
	 * 
	 * @param mTime 时间
	 * @return
	 */
	public static String formatTimeHourMinute(Long mTime) {
		SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");
		String dateStr = mDateFormat.format(mTime);
		return dateStr;
	}

	/**
	 * 根据时间获取星期
	 * 
	 * @return
	 */
	public static String formatChineseWeekday(Long mTime) {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(mTime);
		// Setting the zone after the instant makes the day-of-week field be computed in UTC+8.
		instance.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// Calendar numbers days 1 for Sunday through 7 for Saturday; the chain maps them to the
		// Chinese weekday characters.
		String dayOfWeek = String.valueOf(instance.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(dayOfWeek)) {
			dayOfWeek = "日";
		} else if ("2".equals(dayOfWeek)) {
			dayOfWeek = "一";
		} else if ("3".equals(dayOfWeek)) {
			dayOfWeek = "二";
		} else if ("4".equals(dayOfWeek)) {
			dayOfWeek = "三";
		} else if ("5".equals(dayOfWeek)) {
			dayOfWeek = "四";
		} else if ("6".equals(dayOfWeek)) {
			dayOfWeek = "五";
		} else if ("7".equals(dayOfWeek)) {
			dayOfWeek = "六";
		}
		return (" 周" + dayOfWeek);
	}

	/**
	 * 根据出生日期获得星座
	 * 
	 * @param birthday
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getZodiacSign(String birthday) {

		// Thirteen entries: index 0 and index 12 are both Capricorn, so January dates before the
		// cutoff and December dates after it land on it.
		String[] constellationArr = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
				"天秤座", "天蝎座", "射手座", "摩羯座" };

		// For each month, the first day of the sign that begins in it; earlier days belong to the
		// previous sign.
		int[] constellationDate = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

		int month = 0, day = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Parsing with a ParsePosition returns null instead of throwing, so the input must be a
		// parseable "yyyy-MM-dd" date.
		Date birthdate = sdf.parse(birthday, new ParsePosition(0));
		Calendar cal = Calendar.getInstance(Locale.CHINESE);
		cal.setTimeInMillis(birthdate.getTime());
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Before the cutoff the index drops to the previous month's sign; otherwise the 1-based
		// month becomes the index of the sign starting that month. 1990-01-10 gives index 0,
		// Capricorn; 1990-03-25 stays at index 3, Aries.
		if (day < constellationDate[month - 1]) {
			month = month - 1;
		}
		return constellationArr[month];
	}
}
