/*
 * Holds one day's precomputed display text, colors, flags and accessibility description, filled by
 * CalendarAdapter.fillDay and read during cell binding.
 */
package com.zenvovex.yybs.rili;

import java.util.Date;

public class DayInfo {
    public Date date;
    public String label;
    public String dayString;
    public int textColor;
    public int dayNumber;
    public String key;
    public String detail;
    public boolean hasAlarm = false;
    public boolean isToday = false;
    public String customLunar = "";
    public String customSolar = "";
    public String description = "";
}
