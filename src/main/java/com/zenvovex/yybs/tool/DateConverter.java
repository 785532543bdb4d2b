package com.zenvovex.yybs.tool;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One solar day in the lunar calendar (com.nlf.calendar does the arithmetic), with the texts
 * shown for it and the rows spoken for it. Each entry of a spoken row is one voice clip.
 */
public class DateConverter {
    private static final String[] monthNames = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "腊"};
    private static final String[] dayNames = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] numberNames = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * Indexed by DAY_OF_WEEK - 1, so index 0 is Sunday.
     */
    private static final String[] weekNames = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private final int year, month, day, week, hour, minute;
    private final Lunar lunar;

    public DateConverter(Calendar calendar) {
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        week = calendar.get(Calendar.DAY_OF_WEEK);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        lunar = Solar.fromYmd(year, month, day).getLunar();
    }

    /**
     * {month name without 月, day name}, e.g. {"腊", "初八"}.
     */
    public static String[] getLunarNames(int lunarMonth, int lunarDay) {
        return new String[]{monthNames[lunarMonth - 1], dayNames[lunarDay - 1]};
    }

    /**
     * 0..99 in Chinese numerals: 10 is 十, 15 is 十五, 30 is 三十.
     */
    private static String number(int n) {
        if (n < 10) {
            return numberNames[n];
        }
        return (n < 20 ? "" : numberNames[n / 10]) + "十" + (n % 10 == 0 ? "" : numberNames[n % 10]);
    }

    public int getLunarDay() {
        return lunar.getDay();
    }

    /**
     * 1..12; a leap month gives the number of the month it repeats.
     */
    public int getLunarMonth() {
        return Math.abs(lunar.getMonth());
    }

    public boolean isLeapMonth() {
        return lunar.getMonth() < 0;
    }

    private String getLunarMonthText() {
        return (isLeapMonth() ? "闰" : "") + monthNames[getLunarMonth() - 1] + "月";
    }

    public String getYearText() {
        return year + "年";
    }

    public String getDateText() {
        return month + "月" + day + "日";
    }

    /**
     * {lunar date, weekday}.
     */
    public String[] getDayTexts() {
        return new String[]{getDateFields()[0], weekNames[week - 1]};
    }

    /**
     * {"农历正月初一", "丁未羊年", "星期六", "阳历2月6号"}.
     */
    public String[] getDateFields() {
        return new String[]{"农历" + getLunarMonthText() + dayNames[getLunarDay() - 1],
                lunar.getYearInGanZhi() + lunar.getYearShengXiao() + "年", weekNames[week - 1],
                "阳历" + month + "月" + day + "号"};
    }

    /**
     * The clock text: "20:05" in 24-hour form, otherwise "下午8:05".
     */
    public String getClockText(boolean twentyFourHour) {
        if (twentyFourHour) {
            return String.format("%02d:%02d", hour, minute);
        }
        return (hour < 12 ? "上午" : "下午") + (hour % 12 == 0 ? 12 : hour % 12) + String.format(":%02d", minute);
    }

    /**
     * The spoken time, e.g. {"下午", "三点", "半"} or {"十五点", "零五", "分"}. banPlay says 半 at
     * half past, twentyFourHour drops 上午/下午 and counts to 二十三点, fen adds 分 after the minutes.
     */
    public String[] getTimeOption(boolean banPlay, boolean twentyFourHour, boolean fen) {
        List<String> row = new ArrayList<>();
        int h = hour;
        if (!twentyFourHour) {
            row.add(hour < 12 ? "上午" : "下午");
            h = hour % 12 == 0 ? 12 : hour % 12;
        }
        row.add((h == 2 ? "两" : number(h)) + "点");
        if (minute == 0) {
            row.add("整");
        } else if (banPlay && minute == 30) {
            row.add("半");
        } else {
            row.add((minute < 10 ? "零" : "") + number(minute));
            if (fen) {
                row.add("分");
            }
        }
        return row.toArray(new String[0]);
    }

    public String[] getLunarOption() {
        return new String[]{"农历", getLunarMonthText(), dayNames[getLunarDay() - 1]};
    }

    public String[] getWeekOption() {
        return new String[]{weekNames[week - 1]};
    }

    public String[] getSolarOption() {
        return new String[]{"阳历", number(month) + "月", number(day) + "号"};
    }
}
