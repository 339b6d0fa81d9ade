/*
 * Static date helpers on Calendar and SimpleDateFormat: parsing and formatting with caller
 * patterns, defaulting to yyyy-MM-dd HH:mm:ss, comparisons, fields of the current date, day and
 * minute arithmetic on date strings, and a Gregorian-to-Islamic date conversion. Each call builds
 * its own SimpleDateFormat, so no formatter is shared. dateStringToDate rethrows parse failures
 * unchecked through sneakyThrow, while getPreTime, getTwoDay and parseISLAM_CALENDAR declare
 * ParseException. parseISLAM_CALENDAR takes all its day counts from getTwoDay.
 */
package com.teltetra.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * 第三个日期是否在前两个日期之间
     *
     * @return true 包含在内
     */
    public static boolean between(final Date now, final Date before,
            final Date after) {
        // Both bounds are exclusive: now must be strictly after before and strictly before after,
        // so a now equal to either bound gives false.
        return now.before(after) && before.before(now);
    }

    /**
     * 获取中文区域、以周一为一周首日的日历
     * @return
     */
    public static Calendar calendar() {
        // A new calendar at the current moment on each call. Monday-first changes week-based
        // fields but not DAY_OF_WEEK numbering, where Sunday stays 1.
        Calendar c = GregorianCalendar.getInstance(Locale.CHINESE);
        c.setFirstDayOfWeek(GregorianCalendar.MONDAY);
        return c;
    }

    /**
     * 日期形式的字符转换为日期 格式为：yyyy-MM-dd HH:mm:ss
     * @param dateStr
     * @return
     */
    public static Date dateStringToDate(String dateStr) {
        return dateStringToDate(dateStr, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 日期形式的字符串转换为日期
     *
     * @param dateStr
     *            日期形式的字符串
     * @param pattern
     *            模式
     * @return 日期
     */
    public static Date dateStringToDate(String dateStr, String pattern) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.parse(dateStr);
        } catch (Throwable e) {
            // Any Throwable, such as a ParseException or a bad pattern, leaves unchanged and
            // unchecked. The throw keyword only satisfies the compiler, since sneakyThrow never
            // returns.
            throw sneakyThrow(e);
        }
    }



    /**
     * 日期转换为字符串类型 格式为：yyyy-MM-dd HH:mm:ss
     * @param date
     * @return
     */
    public static String dateToString(Date date) {
        return dateToString(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 日期转换为字符串格式
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String dateToString(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 当前日期一月当中的第几日
     *
     * @return
     */
    public static int dayOfMonth() {
        return DateUtils.calendar().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 当前日期一周当中的第几日
     *
     * @return
     */
    public static int dayOfWeek() {
        // Calendar numbering: Sunday is 1 and Monday is 2, despite the Monday-first setting.
        return DateUtils.calendar().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 获得当前日期一年当中的第几日
     * @return
     */
    public static int dayOfYear() {
        return DateUtils.calendar().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 当前月份的第一日
     * @return
     */
    public static Date firstDayOfMonth() {
        Calendar now = DateUtils.calendar();
        // Clears day and time fields, so any moment on 15 March gives 1 March 00:00:00.000 in the
        // default time zone.
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    /**
     * 获取当前日期字符串 格式为：yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static String getCurrentDateString() {
        return getCurrentDateString("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式化当前日期
     * @param pattern
     * @return
     */
    public static String getCurrentDateString(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new java.util.Date());
    }

    /**
     * 在时间1中加上day天返回时间2的字符串
     *
     * @param dString
     *            String型数据"YYYY-MM-DD"
     * @param day
     *            天数 ex:"1"
     * @return 返回:d2 String型数据 ex:"YYYY-MM-DD"
     */
    public static String getNextDay(String dString, String day) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = dateStringToDate(dString, "yyyy-MM-dd");
        java.util.Date date = d1;
        // Arithmetic is in whole seconds from midnight. "2020-01-31" with "1" adds 86400 s and
        // gives "2020-02-01"; a negative count such as "-1" gives "2020-01-30".
        long ltime = date.getTime() / 1000L;
        ltime += Integer.parseInt(day) * 24 * 60 * 60;
        date.setTime(ltime * 1000L);
        return simpleDateFormat.format(date);
    }

    /**
     * 在时间1中加上指定的分钟数
     * @param dString
     * @param day 分钟数
     * @return
     * @throws ParseException
     */
    public static String getPreTime(String dString, String day) throws ParseException {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = simpleDateFormat.parse(dString);
        java.util.Date date = d1;
        long ltime = date.getTime() / 1000L;
        // day is a count of minutes. "2020-01-01 00:10:00" with "-15" gives "2019-12-31 23:55:00".
        ltime += Integer.parseInt(day) * 60;
        date.setTime(ltime * 1000L);
        return simpleDateFormat.format(date);
    }

    /**
     * 获取两天的天数"yyyy-MM-dd"
     *
     * @param date1 格式为：yyyy-MM-dd
     * @param date2 格式为：yyyy-MM-dd
     * @return date1-date2
     */
    public static int getTwoDay(String date1, String date2) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Parsed in UTC, where every day has 24 hours, so a daylight-saving change between the
        // dates does not cut a day short; "2020-03-10" minus "2020-03-01" gives 9.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = sdf.parse(date1);
        Date d2 = sdf.parse(date2);
        // Division truncates toward zero and the sign follows date1 minus date2, so "2020-03-01"
        // minus "2020-03-10" gives -9.
        long between_days = (d1.getTime() - d2.getTime()) / (1000 * 3600 * 24);
        return (int) between_days;
    }


    /**
     * 计算相差的小时数
     * @param sPreTime
     * @param sLaterTime
     * @return
     */
    public static int getTwoHour(String sPreTime, String sLaterTime) {
    	int hour = 0;
        String[] prestrings = sPreTime.split(":");
        String[] laterstrings = sLaterTime.split(":");
        int preint = Integer.parseInt(prestrings[0]);
        int laterint = Integer.parseInt(laterstrings[0]);


        // Inputs are "HH:mm". The result is how many whole hours sPreTime is later than
        // sLaterTime: "10:45" and "08:30" give 10.75 - 8.5 = 2.25, truncated to 2. An earlier hour
        // field, or a difference of zero or less, gives 0.
        if (preint >= laterint) {
            double preHour = Double.parseDouble(prestrings[0]) + Double.parseDouble(prestrings[1])
                    / 60;
            double laterHour = Double.parseDouble(laterstrings[0])
                    + Double.parseDouble(laterstrings[1]) / 60;
            double xsHour = preHour - laterHour;
            if (xsHour > 0) {
                hour = (int)xsHour;
            }
        }
        return hour;
    }

    /**
     * 获取一周当中的某天
     *
     * @param dstr String型数据"yyyy-MM-dd"
     * @return 返回：按默认区域格式化的星期名称
     */
    public static String getWeek(String dstr) {
        Date d1 = dateStringToDate(dstr, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(d1);
        // EEEE writes the full weekday name in the default locale.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
        return simpleDateformat.format(cal.getTime());
    }
	/**
     * 根据输入的日期获取星期的中文汉字
     * @param dstr
     * @return
     */
    public static String getWeekStr(String dstr) {
        // The day number (Sunday = 1) picks the name, whatever the default locale.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateStringToDate(dstr, "yyyy-MM-dd"));
        String xq = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        String result = xq;
        if ("1".equals(xq)) {
            result = "星期日";
        }
        else
            if ("2".equals(xq)) {
                result = "星期一";
            }
            else
                if ("3".equals(xq)) {
                    result = "星期二";
                }
                else
                    if ("4".equals(xq)) {
                        result = "星期三";
                    }
                    else
                        if ("5".equals(xq)) {
                            result = "星期四";
                        }
                        else
                            if ("6".equals(xq)) {
                                result = "星期五";
                            }
                            else
                                if ("7".equals(xq)) {
                                    result = "星期六";
                                }
        return result;
    }

    /**
     * 比较时间先后
     * @param now
     * @param later
     * @return
     */
    public static boolean isAfter(final Date now, final Date later) {
        return now.after(later);
    }

    /**
     * 比较时间先后
     * @param now
     * @param before
     * @return
     */
    public static boolean isBefore(final Date now, final Date before) {
        return now.before(before);
    }

    /**
     * 比较时间先后
     * @param now
     * @param other
     * @return
     */
    public static boolean isEqual(final Date now, final Date other) {
        // Equal only when both denote the same millisecond.
        return now.compareTo(other) == 0;
    }

    /**
     * 判断给定日期所在年份是否是闰年
     *
     * @param dstr
     *            String型数据 "yyyy-MM-dd"
     * @return boolean
     */
    public static boolean isLeapYear(String dstr) {
        Date d1 = dateStringToDate(dstr, "yyyy-MM-dd");
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();
        gc.setTime(d1);
        int year = gc.get(Calendar.YEAR);
        // Gregorian rule: 2000 is leap (divisible by 400), 1900 is not (by 100 only), 2024 is leap
        // and 2023 is not.
        if ((year % 400) == 0)
            return true;
        else if ((year % 4) == 0) {
            if ((year % 100) == 0)
                return false;
            else
                return true;
        } else
            return false;
    }

    /**
     * 当前月份的最后一日（该月最后一毫秒）
     * @return
     */
    public static Date lastDayOfMonth() {
        Calendar now = DateUtils.calendar();
        now.set(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        // Moves to midnight on the first of the next month. For December, month 12 rolls over to
        // January of the next year because the calendar is lenient.
        now.set(Calendar.MONTH, now.get(Calendar.MONTH) + 1);
        // The lenient calendar normalises -1 ms to one millisecond before that midnight, so March
        // gives 31 March 23:59:59.999.
        now.set(Calendar.MILLISECOND, -1);
        return now.getTime();
    }

    /**
     * long转换为字符串类型 格式为：yyyy-MM-dd HH:mm:ss
     * @param date
     * @return
     */
    public static String longToDateString(long date) {
        return longToDateString(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * long转字符串
     * @param date
     * @param pattern
     * @return
     */
    public static String longToDateString(long date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // The long is boxed into a Long, which DateFormat.format(Object) treats as epoch
        // milliseconds.
        return sdf.format(date);
    }

    /**
     * 当前日期的月份
     * @return
     */
    public static int month() {
        // MONTH is zero-based, so January gives 1.
        return DateUtils.calendar().get(Calendar.MONTH) + 1;
    }

    /**
     * 将公历日期转换为伊斯兰教历日期
     */
    public static String parseISLAM_CALENDAR(String gdate) throws ParseException {
        // 伊斯兰教历日期 0年 0月 0日
        int year = 0, month = 0, day = 0;
        // 30年周期中的闰年序号(闰年355天，平年354天)
        int[] leap_years =
                new int[] {2, 5, 7, 10, 13, 16, 18, 21, 24, 26, 29};
        // The array is already ascending; binarySearch below needs it sorted.
        Arrays.sort(leap_years);
        // 起点为公元622.7.16日，每30年周期共10631天，求出当前日期所在的周期序号K
        long K =
                getTwoDay(gdate, "622-7-16") / 10631 + 1L;
        // K is the 1-based 30-year cycle holding gdate, counted in days from 622-07-16 at 10631
        // days per cycle, and DayCount is the days in all earlier cycles. An offset of 20000 days
        // gives K = 2 and DayCount = 10631.
        long DayCount =
                (K - 1) * 10631L;// 把之前各循环周期的天数累加在一起，一个循环30年

        long YearCount = 0;
        boolean RunYear = false;// 标记当前年是大年还是小年
        // Adds 355 days for each cycle year listed in leap_years and 354 otherwise, until the
        // total covers the offset. With 20000, the remainder 9369 is passed at year 27 (total
        // 9568), giving year 30 + 27 = 57, with RunYear false.
        for (int i = 1; i < 31; i++) {
            // 先算天数，得出具体年份
            if (Arrays.binarySearch(leap_years, i) >= 0) {// 是闰年,355天
                RunYear = true;
                YearCount += 355L;
            } else {// 非闰年
                RunYear = false;
                YearCount += 354L;
            }
            if (getTwoDay(gdate, "622-7-16") <= DayCount + YearCount) { // 累计天数已覆盖当前日期，即为所在年份
                year = 30 * ((int) (K - 1)) + i;// 每个循环周期有30年(包括闰年)
                break;
            }
        }
        // 现在我们已经具体到年了，求本年内已过的天数
        long DayMonth = getTwoDay(gdate, "622-7-16") - DayCount - YearCount;
        if (RunYear) {// 闰年有355天
            DayMonth += 355;
        } else {// 小年 354天
            DayMonth += 354;
        }
        long DayM = 0;// 两个累加临时变量，第一个为本年的月份的天数，第二个是用来判断是大月还是小月的临时累加月数据
        boolean BigMonth = false;
        // 算月份数据，很简单，从一月算过去就是了,每月最少二十九天,最多三十天
        for (int i = 1; i < 13; i++) {
            // Months alternate 30 and 29 days starting with 30. Month 12 gets 30 only in a 355-day
            // year.
            switch (i) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
                DayM += 30;
                BigMonth = true;
                break;
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
                DayM += 29;
                BigMonth = false;
                break;
            case 12: // 十二月不一定
                if (RunYear) {// 阴历闰年
                    DayM += 30;
                    BigMonth = true;
                } else {
                    DayM += 29;
                    BigMonth = false;
                }
                break;
            default:
                break;
            }
            if (DayMonth < DayM) {// 本月
                month = i;
                if (BigMonth) {
                    // DayMonth is zero-based, so the day is month length minus days left. With
                    // DayMonth 155, month 6 ends at 177 and has 29 days, giving 29 - (177 - 156) =
                    // 8.
                    day = (int) (30 - (DayM - (DayMonth + 1)));
                } else {
                    day = (int) (29 - (DayM - (DayMonth + 1)));
                }
                break;
            } else if (DayMonth == DayM) {// 下一个月的第一天
                // Offset equal to the end of month i is day 1 of month i+1. Past month 12 this
                // moves to month 1 of the next year.
                month = i + 1;
                if (month == 13) {// 跨入下一年
                    year = year + 1;
                    YearCount = Arrays.binarySearch(leap_years, year % 30);
                    month = 1;
                }
                day = 1;
                break;
            }
        }
        // Unpadded year-month-day, such as "57-6-8".
        return year + "-" + month + "-" + day;
    }

    /**
     * 不声明受检异常而直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        // The cast to T is erased, so the Throwable is rethrown as is, checked or not, and callers
        // need declare nothing; the method never returns normally.
        throw (T) e;
    }
}
