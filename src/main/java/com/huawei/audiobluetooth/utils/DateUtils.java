/*
 * Formats, parses and validates dates for statistics keyed by compact numbers: a day as yyyyMMdd,
 * a month as yyyyMM, a week as a year followed by a two-digit week, and a year as yyyy. Most
 * helpers take either epoch milliseconds or such a key passed as an int or long. A key is turned
 * back into milliseconds through stringToTimestamp, a Calendar in the default time zone and locale
 * is moved, and the result is formatted again into a numeric key. Week helpers set Monday as the
 * first day of the week. stringToTimestamp returns 0 when it cannot parse, so a helper given a bad
 * key works from epoch 0 instead of failing. Each call builds its own SimpleDateFormat and
 * Calendar, so no formatter state is shared between calls.
 */
package com.huawei.audiobluetooth.utils;

import android.os.Build;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * DateUtils.
 */
public final class DateUtils {
    /**
     * DEFAULT_PATTERN
     */
    public static final String DEFAULT_PATTERN = "HH:mm:ss";

    public static final String TAG = "DateUtils";
    public static final String DEFAULT_DATE = "yyyyMMdd";
    public static final String DEFAULT_DATE_YEAR_MONTH = "yyyy年MM月dd日";
    public static final String DEFAULT_DATE_YEAR_MONTH_SECONDS = "yyyy年MM月dd日 HH:mm";
    public static final String DEFAULT_MONTH = "yyyyMM";
    public static final String DEFAULT_YEAR = "yyyy";
    public static final String INFO_DATE_FORMAT = "yyyyMMdd HH:mm:ss";
    /**
     * Upper limits on the week number accepted by getWeeksByYear.
     */
    public static final int FIFTY_TWO_WEEK = 52;
    public static final int FIFTY_THREE_WEEK = 53;

    /**
     * calDateDifference.
     *
     * @param timeColler timeColler
     * @return s
     */
    public static int calDateDifference(String timeColler) {
        // The time of day is read as that time today in the default time zone, and the
        // difference is measured from that instant.
        SimpleDateFormat timeFormat = new SimpleDateFormat(INFO_DATE_FORMAT);
        Date now = new Date();
        // If parsing fails, this instant stays close to now, so the method returns about 0 instead
        // of throwing.
        Date boilingPoint = new Date();
        try {
            // timeColler has to be HH:mm:ss so the joined text matches INFO_DATE_FORMAT, for
            // example "20240315" + " " + "08:30:00".
            boilingPoint = timeFormat.parse(getSelectedDateFromFormat(DEFAULT_DATE, now) + " " + timeColler);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        long difference = now.getTime() - boilingPoint.getTime();
        // The result is positive once that time of day has passed and negative while it is still
        // ahead; at 10:00:00 with "08:30:00" it is 5400 seconds.
        int sec = (int) (difference / 1000);
        return sec;
    }

    /**
     * getCurrentDate.
     *
     * @return date
     */
    public static String getCurrentDate() {
        // Only the current time of day is returned, such as "14:05:09", with no date part.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Date now = new Date();
        String date = timeFormat.format(now);
        return date;
    }

    /**
     * getSelectedDateFromFormat.
     *
     * @param format format
     * @param date date
     * @return value
     */
    public static String getSelectedDateFromFormat(String format, Date date) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(format);
        String timeCollect = timeFormat.format(date);
        return timeCollect;
    }

    /**
     * Timestamp to string.
     * 指定的format格式输出
     *
     * @param timeStamp timeStamp
     * @param format format
     * @return String
     */
    public static String timestampToString(long timeStamp, String format) {
        Date date = new Date(timeStamp);
        return dateToString(date, format);
    }

    /**
     * checkStatInfoCollectTime.
     *
     * @param type type
     * @param time time
     * @return boolean
     */
    public static boolean checkStatInfoCollectTime(String type, String time) {
        // Empty or null time is rejected before type is looked at.
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        // Day and hour statistics share the same 8-digit yyyyMMdd rule.
        if (TextUtils.equals(type, "dayStat")
                || TextUtils.equals(type, "hourStat")) {
            // 天统计的时间戳长度为8
            if (time.length() != 8) {
                return false;
            }
            // The parser is strict, so "20240230" and non-numeric text are both rejected.
            return checkDayDate(time);
        } else if (TextUtils.equals(type, "monthStat")) {
            // 月统计的时间戳长度为6
            if (time.length() != 6) {
                return false;
            }
            // Only the last two characters are checked, as a month from 1 to 12, and the first
            // four are not examined, so "202412" passes and "202413" fails.
            String month = time.substring(time.length() - 2);
            Integer currentMonth = null;
            try {
                currentMonth = Integer.parseInt(month);
            } catch (NumberFormatException e) {
                return false;
            }

            if (currentMonth >= 1 && currentMonth <= 12) {
                return true;
            } else {
                return false;
            }
        } else if (TextUtils.equals(type, "weekStat")) {
            // 周统计的时间戳长度为6
            if (time.length() != 6) {
                return false;
            }
            // A week key such as "202405" is split into year and week and checked against that
            // year's week limit.
            return getWeeksByYear(time);
        } else if (TextUtils.equals(type, "yearStat")) {
            // 年统计的时间戳长度为4
            if (time.length() != 4) {
                return false;
            }
            // Year keys are checked for length only.
            return true;
        } else {
            // Any other type, null included, is rejected.
            return false;
        }
    }

    /**
     * getWeeksByYear.
     *
     * @param timeCollect timeCollect
     * @return boolean
     */
    public static boolean getWeeksByYear(String timeCollect) {
        int currentWeek = 0;
        int year = 0;
        try {
            // The last two characters are the week and everything before them is the year, so
            // "202405" gives year 2024 and week 5.
            year = Integer.parseInt(timeCollect.substring(0, timeCollect.length() - 2));
            currentWeek = Integer.parseInt(timeCollect.substring(timeCollect.length() - 2));
        } catch (NumberFormatException e) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DATE, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // December 31, 2023 falls on a Sunday, so "202353" passes, while December 31, 2024 falls
        // on a Tuesday, so "202453" fails and "202452" passes.
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // a year whose last day is a Sunday allows a 53rd week
        if (dayWeek != Calendar.SUNDAY) {
            if (currentWeek >= 1 && currentWeek <= FIFTY_TWO_WEEK) {
                return true;
            } else {
                return false;
            }
        } else {
            if (currentWeek >= 1 && currentWeek <= FIFTY_THREE_WEEK) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * checkDayDate.
     *
     * @param timeCollect timeCollect
     * @return boolean
     */
    public static boolean checkDayDate(String timeCollect) {
        if (TextUtils.isEmpty(timeCollect)) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE);
        // Strict, so an impossible date such as 20230230 fails to parse instead of rolling over.
        sdf.setLenient(false);
        // Stays null when parsing fails, because the exception is only logged.
        Date date = null;
        try {
            date = sdf.parse(timeCollect);
        } catch (ParseException e) {
            LogUtils.e(TAG, "stringToTimestamp ParseException");
        }
        // A missing date means the text was not a real yyyyMMdd day.
        if (null == date) {
            return false;
        }
        return true;
    }

    /**
     * Timestamp to string.
     * 默认格式"HH:mm:ss"输出
     *
     * @param timeStamp timeStamp
     * @return String
     */
    public static String timestampToString(long timeStamp) {
        Date date = new Date(timeStamp);
        return dateToString(date);
    }

    /**
     * Date to string.
     * 默认格式"HH:mm:ss"输出
     *
     * @param date date
     * @return String
     */
    public static String dateToString(Date date) {
        return dateToString(date, DEFAULT_PATTERN);
    }

    /**
     * stringToTimestamp.
     *
     * @param dateStr dateStr
     * @param pattern pattern
     * @return timestamp
     */
    public static long stringToTimestamp(String dateStr, String pattern) {
        // Parsing is lenient by default, so "20240230" rolls over to March 1 and is not rejected,
        // and the pattern is read in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            LogUtils.e(TAG, "stringToTimestamp ParseException");
        }
        // 0 is the failure value, and callers cannot tell it apart from a real epoch-0 time.
        if (null == date) {
            return 0;
        }
        return date.getTime();
    }

    /**
     * Date to string.
     * 指定的format格式输出
     *
     * @param date date
     * @param format format
     * @return String
     */
    public static String dateToString(Date date, String format) {
        // A new formatter is built on each call, and the output follows the default time zone.
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * Convert long type to string.
     *
     * @param timeStamp The long type need to be converted
     * @return String yyyyMMddHHmmss
     */
    public static String getFormatTime(long timeStamp) {
        Date date = new Date(timeStamp);
        // Gives 14 digits from year to second, for example "20240315083000".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String format = simpleDateFormat.format(date);
        return format;
    }

    /**
     * get Hour String.
     *
     * @param i index
     * @return hour
     */
    public static String getHourString(int i) {
        // Gives a one-hour range label for hour i of today, for example 8 gives "08:00 - 08:59".
        // Calendar is lenient, so 24 rolls over to "00:00 - 00:59".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Calendar toDayCalendar = Calendar.getInstance();
        toDayCalendar.set(Calendar.HOUR_OF_DAY, i);
        toDayCalendar.set(Calendar.MINUTE, 0);
        toDayCalendar.set(Calendar.SECOND, 0);
        toDayCalendar.set(Calendar.MILLISECOND, 0);
        String start = sdf.format(toDayCalendar.getTime());
        toDayCalendar.set(Calendar.HOUR_OF_DAY, i);
        toDayCalendar.set(Calendar.MINUTE, 59);
        toDayCalendar.set(Calendar.SECOND, 59);
        toDayCalendar.set(Calendar.MILLISECOND, 0);
        String end = sdf.format(toDayCalendar.getTime());
        return start + " - " + end;
    }

    /**
     * Get the beginning of a day.
     *
     * @param timeStamp The time required to be converted
     * @return long type 返回long类型 毫秒单位
     */
    public static long getStartOfDay(long timeStamp) {
        // The result is local midnight of the input's day in the default time zone, in
        // milliseconds.
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);

        // Sets the time to the beginning of the day
        curDate.set(Calendar.HOUR_OF_DAY, 0);
        curDate.set(Calendar.MINUTE, 0);
        curDate.set(Calendar.SECOND, 0);
        curDate.set(Calendar.MILLISECOND, 0);
        return curDate.getTimeInMillis();
    }

    /**
     * Get the end of the day.
     *
     * @param timeStamp The time required to be converted
     * @return long type 返回long类型 毫秒单位
     */
    public static long getEndOfDay(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);

        // Sets the time to the end of the day
        curDate.set(Calendar.HOUR_OF_DAY, 23);
        curDate.set(Calendar.MINUTE, 59);
        curDate.set(Calendar.SECOND, 59);
        // Milliseconds are not cleared, so an input ending in .123 gives 23:59:59.123 of the same
        // day.
        return curDate.getTimeInMillis();
    }

    /**
     * getStartOfYestDay.
     *
     * @param timeStamp timeStamp
     * @return s
     */
    public static long getStartOfYestDay(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        // add carries into larger fields, so moving back from January 1 lands on December 31 of
        // the year before.
        curDate.add(Calendar.DAY_OF_YEAR, -1);

        // Sets the time to the beginning of the day
        curDate.set(Calendar.HOUR_OF_DAY, 0);
        curDate.set(Calendar.MINUTE, 0);
        curDate.set(Calendar.SECOND, 0);
        curDate.set(Calendar.MILLISECOND, 0);
        return curDate.getTimeInMillis();
    }

    /**
     * Get the end of the previous day.
     *
     * @param timeStamp The time required to be converted
     * @return long type 返回long类型 毫秒单位
     */
    public static long getEndOfYestDay(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        curDate.add(Calendar.DAY_OF_YEAR, -1);

        // Sets the time to the end of the day
        curDate.set(Calendar.HOUR_OF_DAY, 23);
        curDate.set(Calendar.MINUTE, 59);
        curDate.set(Calendar.SECOND, 59);
        // As in getEndOfDay, the input's milliseconds are kept in the result.
        return curDate.getTimeInMillis();
    }

    /**
     * getStartTimestampOfMonth.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getStartTimestampOfMonth(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        // Moving to day 1 keeps year and month, and because only yyyyMMdd is formatted, the time
        // reset has no effect on the result, for example 20240301.
        curDate.set(Calendar.DAY_OF_MONTH, 1);

        // Sets the time to the beginning of the day
        curDate.set(Calendar.HOUR_OF_DAY, 0);
        curDate.set(Calendar.MINUTE, 0);
        curDate.set(Calendar.SECOND, 0);
        curDate.set(Calendar.MILLISECOND, 0);

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), "yyyyMMdd");
        return Integer.parseInt(toString);
    }

    /**
     * getStartTimestampOfMonth.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getStartTimestampOfMonth(int timeStamp) {
        // The int is read as a yyyyMMdd key; an unparsable key becomes 0 ms, giving the first day
        // of the month that holds epoch 0 in the default time zone.
        long timestamp = DateUtils.stringToTimestamp(timeStamp + "", DEFAULT_DATE);

        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timestamp);
        curDate.set(Calendar.DAY_OF_MONTH, 1);

        // Sets the time to the beginning of the day
        curDate.set(Calendar.HOUR_OF_DAY, 0);
        curDate.set(Calendar.MINUTE, 0);
        curDate.set(Calendar.SECOND, 0);
        curDate.set(Calendar.MILLISECOND, 0);

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), "yyyyMMdd");
        return Integer.parseInt(toString);
    }

    /**
     * getEndTimestampOfMonth.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getEndTimestampOfMonth(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        // The last day of a month is always 28 or more, so it needs no zero padding, while months
        // below 10 are padded by hand; February 2024 gives "2024" + "0" + "2" + "29", which is
        // 20240229.
        curDate.set(Calendar.DAY_OF_MONTH, curDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        int year = curDate.get(Calendar.YEAR);
        int month = curDate.get(Calendar.MONTH) + 1;
        int dayOfMoth = curDate.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        if (month < 10) {
            sb.append(year + "").append("0").append(month + "").append(dayOfMoth + "");
        } else {
            sb.append(year + "").append(month + "").append(dayOfMoth + "");
        }
        return Integer.parseInt(sb.toString());
    }

    /**
     * getEndTimestampOfMonth.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getEndTimestampOfMonth(int timeStamp) {
        // The key is parsed the same way as in getStartTimestampOfMonth(int), and the same
        // end-of-month steps follow.
        long timestamp = DateUtils.stringToTimestamp(timeStamp + "", DEFAULT_DATE);
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timestamp);
        curDate.set(Calendar.DAY_OF_MONTH, curDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        int year = curDate.get(Calendar.YEAR);
        int month = curDate.get(Calendar.MONTH) + 1;
        int dayOfMoth = curDate.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        if (month < 10) {
            sb.append(year).append("0").append(month).append(dayOfMoth);
        } else {
            sb.append(year).append(month).append(dayOfMoth);
        }
        return Integer.parseInt(sb.toString());
    }

    /**
     * getStartCurrentYear.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getStartCurrentYear(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        // January has 31 days, so changing only the month can never roll the day over, and the
        // yyyyMM output is the year followed by 01, for example 202401.
        curDate.set(Calendar.MONTH, Calendar.JANUARY);
        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_MONTH);
        return Integer.parseInt(toString);
    }

    /**
     * getStartCurrentYearFormDate.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static long getStartCurrentYearFormDate(long timeStamp) {
        // The argument is a yyyyMM key, so 202407 gives 202401.
        long timestamp = DateUtils.stringToTimestamp(timeStamp + "", DEFAULT_MONTH);
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timestamp);
        curDate.set(Calendar.MONTH, Calendar.JANUARY);
        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_MONTH);
        return Long.parseLong(toString);
    }

    /**
     * getEndCurrentYearFormDate.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static long getEndCurrentYearFormDate(long timeStamp) {
        long timestamp = DateUtils.stringToTimestamp(timeStamp + "", DEFAULT_MONTH);
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timestamp);
        // December has 31 days, so no rollover occurs; 202407 gives 202412.
        curDate.set(Calendar.MONTH, Calendar.DECEMBER);
        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_MONTH);
        return Long.parseLong(toString);
    }

    /**
     * getEndCurrentYear.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getEndCurrentYear(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        // December has 31 days, so setting the month alone never rolls the date over, and the
        // result is the year followed by 12.
        curDate.set(Calendar.MONTH, Calendar.DECEMBER);

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_MONTH);
        return Integer.parseInt(toString);
    }

    /**
     * getNextMonthStartTimestamp.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getNextMonthStartTimestamp(int timeStamp) {
        long timestamp = DateUtils.stringToTimestamp(timeStamp + "", DEFAULT_DATE);
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timestamp);
        // add clamps the day to the new month, so 20240131 first becomes February 29, and setting
        // day 1 then gives 20240201.
        curDate.add(Calendar.MONTH, 1);
        curDate.set(Calendar.DAY_OF_MONTH, 1);
        // 设置为月初时间
        curDate.set(Calendar.HOUR_OF_DAY, 0);
        curDate.set(Calendar.MINUTE, 0);
        curDate.set(Calendar.SECOND, 0);
        curDate.set(Calendar.MILLISECOND, 0);

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_DATE);
        return Integer.parseInt(toString);
    }

    /**
     * Get the current system date.
     *
     * @return date
     */
    public static Calendar getSysCalendar() {
        // Each call returns a new Calendar set to the current time in the default time zone and
        // locale.
        Calendar curDate = Calendar.getInstance();
        return curDate;
    }

    /**
     * getNextYearStartDate.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static long getNextYearStartDate(long timeStamp) {
        // The argument is a yyyyMM key; 202407 moves to January 1 of 2025 and is formatted as
        // 202501.
        long timestamp = stringToTimestamp(timeStamp + "", DEFAULT_MONTH);
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timestamp);
        curDate.add(Calendar.YEAR, 1);
        curDate.set(Calendar.MONTH, Calendar.JANUARY);
        // 设置为月初时间
        curDate.set(Calendar.DAY_OF_MONTH, 1);
        curDate.set(Calendar.HOUR_OF_DAY, 0);
        curDate.set(Calendar.MINUTE, 0);
        curDate.set(Calendar.SECOND, 0);
        curDate.set(Calendar.MILLISECOND, 0);

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_MONTH);
        return Long.parseLong(toString);
    }

    /**
     * getNextTimestampOfWeek.
     *
     * @param timeStamp 参数时间
     * @return value
     */
    public static int getNextTimestampOfWeek(int timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setFirstDayOfWeek(Calendar.MONDAY);
        curDate.setTimeInMillis(DateUtils.stringToTimestamp(timeStamp + "", DEFAULT_DATE));
        // The result is always the Monday strictly after the given day: Sunday adds 1, Monday adds
        // 7, and each later weekday adds one day less. Friday 20240315 gives 20240318.
        switch (curDate.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                curDate.add(Calendar.DAY_OF_YEAR, 1);
                break;
            case Calendar.MONDAY:
                // 如果是周一，则当前时间加上7天,则是下一周
                curDate.add(Calendar.DAY_OF_YEAR, 7);
                break;
            case Calendar.TUESDAY:
                // 如果是周二，则当前时间加上6天
                curDate.add(Calendar.DAY_OF_YEAR, 6);
                break;
            case Calendar.WEDNESDAY:
                // 如果是周三，则当前时间加上5天
                curDate.add(Calendar.DAY_OF_YEAR, 5);
                break;
            case Calendar.THURSDAY:
                // 如果是周四，则当前时间加上4天
                curDate.add(Calendar.DAY_OF_YEAR, 4);
                break;
            case Calendar.FRIDAY:
                // 如果是周五，则当前时间加上3天
                curDate.add(Calendar.DAY_OF_YEAR, 3);
                break;
            case Calendar.SATURDAY:
                // 如果是周六，则当前时间加上2天
                curDate.add(Calendar.DAY_OF_YEAR, 2);
                break;
            default:
                LogUtils.i(TAG, "week is error");
                break;
        }
        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_DATE);
        return Integer.parseInt(toString);
    }

    /**
     * getStartDateOfWeek.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getStartDateOfWeek(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        curDate.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day of the week, this moves back to the Monday of the same
        // week, so Sunday 20240317 gives 20240311.
        curDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_DATE);
        return Integer.parseInt(toString);
    }

    /**
     * getStartDateOfWeekByDate.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getStartDateOfWeekByDate(int timeStamp) {
        // The int is read as a yyyyMMdd key; an unparsable key gives the Monday of the week that
        // holds epoch 0.
        long timestamp = DateUtils.stringToTimestamp(timeStamp + "", DEFAULT_DATE);

        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timestamp);
        // The first day of the week must be set before DAY_OF_WEEK is changed, or the week
        // boundaries would follow the locale's default.
        curDate.setFirstDayOfWeek(Calendar.MONDAY);
        curDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_DATE);
        return Integer.parseInt(toString);
    }

    /**
     * getEndDateOfWeek.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getEndDateOfWeek(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        curDate.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as the first day of the week, Sunday ends the week, so Monday 20240311 gives
        // 20240317.
        curDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // 设置为周日

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_DATE);
        return Integer.parseInt(toString);
    }

    /**
     * getEndTimestampOfWeekByDate.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getEndTimestampOfWeekByDate(int timeStamp) {
        // The int is read as a yyyyMMdd key, and the result is the Sunday that ends its
        // Monday-first week.
        long timestamp = DateUtils.stringToTimestamp(timeStamp + "", DEFAULT_DATE);

        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timestamp);
        curDate.setFirstDayOfWeek(Calendar.MONDAY);
        curDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // 设置为周日

        String toString = DateUtils.timestampToString(curDate.getTimeInMillis(), DEFAULT_DATE);
        return Integer.parseInt(toString);
    }

    /**
     * dateFromTimestamp.
     *
     * @param timestamp timestamp
     * @param timeZone timeZone
     * @return s
     */
    public static int dateFromTimestamp(long timestamp, String timeZone) {
        // The Calendar uses the named zone instead of the default one; an unrecognized ID falls
        // back to GMT. Month and day are zero-padded, so March 5, 2024 gives 20240305.
        Calendar curDate = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        curDate.setTimeInMillis(timestamp);
        int year = curDate.get(Calendar.YEAR);
        int month = curDate.get(Calendar.MONTH) + 1;
        int dayOfMoth = curDate.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        if (month < 10) {
            sb.append(year + "").append("0").append(month + "");
        } else {
            sb.append(year + "").append(month + "");
        }
        if (dayOfMoth < 10) {
            sb.append("0").append(dayOfMoth + "");
        } else {
            sb.append(dayOfMoth + "");
        }
        return Integer.parseInt(sb.toString());
    }

    /**
     * getMaxDayOfMonth.
     *
     * @param simpleTimeStamp simpleTimeStamp
     * @param pattern pattern
     * @return value
     */
    public static int getMaxDayOfMonth(String simpleTimeStamp, String pattern) {
        // 创建一个Calendar实例，并设置为输入时间戳
        long timestamp = DateUtils.stringToTimestamp(simpleTimeStamp, pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // 移动到下个月的第一天
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // 将日期向前推一天，回到本月的最后一天
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // 返回本月的最大日
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * dateWeekFromDate.
     *
     * @param timestamp timestamp
     * @return s
     */
    public static int dateWeekFromDate(int timestamp) {
        Calendar curDate = Calendar.getInstance();
        long timeStamp = DateUtils.stringToTimestamp(timestamp + "", DEFAULT_DATE);
        curDate.setTimeInMillis(timeStamp);
        curDate.setFirstDayOfWeek(Calendar.MONDAY);
        int year = curDate.get(Calendar.YEAR);
        // Week numbering follows Monday as the first day and the default locale's minimal days in
        // the first week.
        int weekOfYear = curDate.get(Calendar.WEEK_OF_YEAR);
        int month = curDate.get(Calendar.MONTH);
        // A late-December day counted in week 1 belongs to the next year's week, so 20241230 gives
        // 202501 and not 202401.
        if (weekOfYear == 1 && month == 11) {
            year = year + 1;
        }
        StringBuffer sb = new StringBuffer();
        // Single-digit weeks are zero-padded so the key always ends in two week digits, for
        // example week 5 of 2024 gives 202405.
        if (weekOfYear < 10) {
            sb.append(year + "").append("0").append(weekOfYear + "");
        } else {
            sb.append(year + "").append("").append(weekOfYear + "");
        }

        return Integer.parseInt((sb.toString()));
    }

    /**
     * getCurrentWeek.
     *
     * @param timeStamp timeStamp
     * @return value
     */
    public static int getCurrentWeek(long timeStamp) {
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        curDate.setFirstDayOfWeek(Calendar.MONDAY);
        int year = curDate.get(Calendar.YEAR);
        int weekOfYear = curDate.get(Calendar.WEEK_OF_YEAR);
        int month = curDate.get(Calendar.MONTH);
        // Same rule as in dateWeekFromDate: a December day in week 1 is counted under the next
        // year.
        if (weekOfYear == 1 && month == 11) {
            year = year + 1;
        }
        if (weekOfYear < 10) {
            return Integer.parseInt(year + "0" + curDate.get(Calendar.WEEK_OF_YEAR));
        }
        return Integer.parseInt(year + "" + curDate.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * dateYearFromDate.
     *
     * @param timestamp timestamp
     * @return s
     */
    public static long dateYearFromDate(long timestamp) {
        // The argument is a yyyyMM key, so 202407 gives 2024; an unparsable key gives the year of
        // epoch 0 in the default time zone.
        long timeStamp = DateUtils.stringToTimestamp(timestamp + "", DEFAULT_MONTH);
        Calendar curDate = Calendar.getInstance();
        curDate.setTimeInMillis(timeStamp);
        return curDate.get(Calendar.YEAR);
    }

    /**
     * Delete second-level timestamp.
     *
     * @param timestamp timestamp
     * @return deleteTimestamp
     */
    public static long deleteSecondLevelTimestamps(long timestamp) {
        long deleteTime = -1;
        String targetString = String.valueOf(timestamp);
        int targetLen = 11;
        // Values with fewer than 11 digits are rejected with -1.
        if (targetString.length() < targetLen) {
            return deleteTime;
        }
        // The result is the timestamp rounded down to a whole minute: 1710491234567 % 60000 is
        // 14567, leaving 1710491220000.
        deleteTime = timestamp % 60000; // 求出要被去掉的毫秒数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Math.subtractExact is only available from API 24; older releases subtract plainly.
            deleteTime = Math.subtractExact(timestamp, deleteTime);
        } else {
            deleteTime = timestamp - deleteTime;
        }
        return deleteTime;
    }
}
