package com.zenvovex.yybs.tool;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Expands the date rules of the alarms into solar instants, oldest first. A day past a month's
 * end is taken as its last day; fromEnd counts the day from the month's end, 1 being the last.
 */
public class CalendarUtils {
    /**
     * The day numbers of a solar month, last day first.
     */
    public static List<Integer> getDaysInMonth(int year, int month) {
        List<Integer> days = new ArrayList<>();
        for (int day = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH); day > 0; day--) {
            days.add(day);
        }
        return days;
    }

    /**
     * The instants of a lunar date in the lunar years year-1 to year+1, or of that day in every
     * lunar month (leap months too) when lunarMonth is -1. leap picks the leap month of that number.
     */
    public static List<Date> getDatesByYearRule(int year, int lunarMonth, int lunarDay, int hour, int minute,
                                                int second, boolean leap, boolean fromEnd) {
        List<Date> dates = new ArrayList<>();
        for (int y = year - 1; y <= year + 1; y++) {
            for (LunarMonth month : LunarYear.fromYear(y).getMonthsInYear()) {
                if (lunarMonth == -1 || month.getMonth() == (leap ? -lunarMonth : lunarMonth)) {
                    int day = Math.max(1, Math.min(fromEnd ? month.getDayCount() + 1 - lunarDay : lunarDay, month.getDayCount()));
                    Solar solar = Lunar.fromYmd(y, month.getMonth(), day).getSolar();
                    dates.add(new GregorianCalendar(solar.getYear(), solar.getMonth() - 1, solar.getDay(), hour, minute, second).getTime());
                }
            }
        }
        return dates;
    }

    /**
     * The instants of a solar day in each month (or in the given month) of this year and the next.
     */
    public static List<Date> getDatesByRule(int month, int day, int hour, int minute, int second, boolean fromEnd) {
        List<Date> dates = new ArrayList<>();
        int year = new GregorianCalendar().get(Calendar.YEAR);
        for (int y = year; y <= year + 1; y++) {
            for (int m = 1; m <= 12; m++) {
                if (month == -1 || month == m) {
                    List<Integer> days = getDaysInMonth(y, m);
                    int d = fromEnd ? days.get(Math.min(day, days.size()) - 1) : Math.min(day, days.size());
                    dates.add(new GregorianCalendar(y, m - 1, d, hour, minute, second).getTime());
                }
            }
        }
        return dates;
    }
}
