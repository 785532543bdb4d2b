/*
 * Backs a fixed grid of 42 cells (six rows of seven days) for one calendar month. buildMonth walks
 * the days of the month held in `month`. It pads `dates` with leading and trailing nulls and calls
 * fillDay for each real day. fillDay computes a DayInfo for that day and stores it in dayInfos
 * under the key from AddRiliTimeActivity.formatDate. getView later looks up that DayInfo by the
 * same key to bind a recycled cell, so buildMonth must run before the grid binds views.
 * selectedDay chooses which cell shows the selection mark, and refreshDay recomputes one stored
 * day in place.
 */
package com.zenvovex.yybs.rili;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.tool.DateConverter;
import com.zenvovex.yybs.tool.HolidayCalendar;
import com.zenvovex.yybs.tool.SolarTermCalendar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday is index 0.
     */
    private static final String[] weekNames = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Indexed by lunar month minus one; lunarDayNames below is indexed by lunar day minus one, so
     * a lunar day of 30 takes the last of its 30 entries.
     */
    private static final String[] lunarMonthNames = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "腊月"};
    private static final String[] lunarDayNames = {"初一", "初二", "初三", "初四",
            "初五", "初六", "初七", "初八", "初九", "初十", "十一", "十二", "十三",
            "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二",
            "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    public List<Date> dates = new ArrayList<>();
    /**
     * buildMonth replaces this map as a whole, so any reference taken earlier still sees the
     * previous month.
     */
    public Map<String, DayInfo> dayInfos = new HashMap<>();
    /**
     * Besides giving the month and year, buildMonth reads this date's weekday to count the leading
     * blank cells.
     */
    public Date month;
    /**
     * Day of the month compared with DayViewHolder.dayOfMonth in getView; 0 matches no real day.
     */
    public int selectedDay = 0;
    /**
     * Set in getView to the holder bound for selectedDay; with view recycling it is whichever view
     * was drawn most recently for that day.
     */
    public DayViewHolder selectedHolder;
    protected LayoutInflater inflater;
    public Context context;
    /**
     * Loaded in the constructor and compared with HolidayCalendar.getHoliday text to pick the
     * rest-text color.
     */
    private String restLabel = "";
    private String overtimeLabel = "";
    private int restColor = Color.parseColor("#008b00");

    public CalendarAdapter(Context context, Date month) {
        super();
        this.context = context;
        this.month = month;
        restLabel = context.getResources().getString(R.string.xiuxilabel);
        overtimeLabel = context.getResources().getString(R.string.jiabanlabel);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1 so the cases read 1 to 12; February asks
     * GregorianCalendar.isLeapYear, so a February in a leap year gives 29.
     */
    private int daysInMonth() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(this.month);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return calendar.isLeapYear(year) ? 29 : 28;
        }
        return 0;
    }

    /**
     * Reads the calendar's current date without moving it, so buildMonth can advance the same
     * calendar afterwards; refreshDay also uses this method to recompute a single day.
     */
    private void fillDay(GregorianCalendar calendar) {
        DayInfo info = new DayInfo();

        info.dayString = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        info.dayNumber = calendar.get(Calendar.DAY_OF_MONTH);

        DateConverter date = new DateConverter(calendar);
        // The label starts as the lunar day name; on the first lunar day it becomes the lunar
        // month name, prefixed for a leap month, and a solar term on that date replaces both and
        // turns the text red.
        String label = lunarDayNames[date.getLunarDay() - 1];
        if (date.getLunarDay() == 1) {
            label = lunarMonthNames[date.getLunarMonth() - 1];
            if (date.isLeapMonth()) {
                label = "闰" + label;
            }
        }
        String jieqi = SolarTermCalendar.termNameOn(calendar.getTime());
        if (jieqi != null) {
            info.textColor = Color.RED;
            label = jieqi;
        } else {
            info.textColor = Color.DKGRAY;
        }
        // Localization of the label runs only when isAlarmClockApp is false.
        if (!CustomApplication.isAlarmClockApp) {
            label = CustomApplication.localizeRiliText(this.context, label);
        }
        info.label = label;
        info.date = calendar.getTime();
        info.key = AddRiliTimeActivity.formatDate(calendar.getTime());
        dayInfos.put(info.key, info);
        // The alarm flag is set only when the directory for this day's key under getCalendarDir
        // exists and lists at least one entry.
        String dir = CustomApplication.getCalendarDir() + info.key;
        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.listFiles() != null && dirFile.listFiles().length != 0) {
            info.hasAlarm = true;
        }
        info.detail = "";
        // Today is found by comparing formatted keys, so the time of day plays no part.
        if (AddRiliTimeActivity.formatDate(new Date()).equals(info.key)) {
            info.isToday = true;
            info.detail = "(" + context.getResources().getString(R.string.jintian) + ")";
        }
        String leap = "";
        if (date.isLeapMonth()) {
            leap = "闰";
        }
        // For example, the third of March gives "3/3" followed by the lunar date, then any solar
        // term and the week name; for today the text starts with the today marker in parentheses.
        info.detail += String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "  " + this.context.getResources().getString(R.string.nongli) + leap + lunarMonthNames[date.getLunarMonth() - 1] + lunarDayNames[date.getLunarDay() - 1];
        if (jieqi != null) {
            info.detail += "(" + jieqi + ")";
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives a valid index into
        // weekNames.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        info.detail += "  " + weekNames[week];
        dayInfos.put(AddRiliTimeActivity.formatDate(calendar.getTime()), info);

        // getView and the checks below call isEmpty and length on these values, so the readers are
        // expected to return non-null strings.
        info.customLunar = CustomApplication.readCustomNLabel(info.date);
        info.customSolar = CustomApplication.readCustomYLabel(info.date);

        // This text becomes the cell's content description in getView, so screen readers hear the
        // full lunar date, custom labels, alarm state and holiday.
        info.description = "";
        info.description += date.getYearText() + " " + date.getDateText() + " " + date.getDayTexts()[0];
        if (jieqi != null) {
            info.description += " " + jieqi;
        }
        if (info.customLunar.length() != 0) {
            info.description += " " + this.context.getResources().getString(R.string.des_zidingyiyinli) + " " + info.customLunar;
        }
        if (info.customSolar.length() != 0) {
            info.description += " " + this.context.getResources().getString(R.string.des_zidingyiyangli) + " " + info.customSolar;
        }
        if (info.hasAlarm) {
            info.description += " " + this.context.getResources().getString(R.string.des_younaozhong);
        } else {
            info.description += " " + this.context.getResources().getString(R.string.des_wunaozhong);
        }
        String holiday = HolidayCalendar.getHoliday(info.date);
        if (!holiday.isEmpty()) {
            info.description += " " + this.context.getResources().getString(R.string.des_fangjiaxinxi) + holiday;
        }
    }

    /**
     * Builds the key the same way buildMonth does, so it matches a dayInfos key only while
     * selectedDay is between 1 and the length of the month.
     */
    public String selectedDateKey() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(this.month);
        calendar.set(Calendar.DAY_OF_MONTH, this.selectedDay);
        return AddRiliTimeActivity.formatDate(calendar.getTime());
    }

    /**
     * Returns null when dayInfos holds no entry for that key.
     */
    public DayInfo selectedInfo() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(this.month);
        calendar.set(Calendar.DAY_OF_MONTH, this.selectedDay);
        return this.dayInfos.get(AddRiliTimeActivity.formatDate(calendar.getTime()));
    }

    /**
     * Example: if the first day falls on a Wednesday (DAY_OF_WEEK 4), three nulls lead; a 31-day
     * month brings the list to 34 entries, and eight trailing nulls fill it to 42. At most six
     * cells lead and a month has at most 31 days, so at most 37 cells are filled and the list
     * always ends at 42.
     */
    public void buildMonth() {
        this.dates = new ArrayList<>();
        this.dayInfos = new HashMap<>();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(this.month);

        // This weekday comes from `month` itself, so the columns match the real weekdays only when
        // `month` is the first day of its month.
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int days = this.daysInMonth();

        for (int i = 0; i < firstDayOfWeek - 1; i++) {
            this.dates.add(null);
        }

        for (int i = 0; i < days; i++) {
            // Moving the same calendar day by day works because fillDay takes what it needs before
            // the next set.
            calendar.set(Calendar.DAY_OF_MONTH, i + 1);
            this.dates.add(calendar.getTime());
            this.fillDay(calendar);
        }

        int lines = this.dates.size();
        for (int i = 0; i < 6 * 7 - lines; i++) {
            this.dates.add(null);
        }
    }

    /**
     * The day lives in the static DayViewHolder.todayDay, which all adapters share. It is taken
     * from the current date only while it is still 0, and then clamped to this month's length. For
     * example, 31 becomes 30 for a 30-day month, and the clamped value stays in the static field
     * for later months.
     */
    public void selectToday() {
        this.selectedDay = DayViewHolder.todayDay;
        if (this.selectedDay == 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            DayViewHolder.todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        int days = this.daysInMonth();
        if (DayViewHolder.todayDay > days) {
            DayViewHolder.todayDay = days;
        }
        this.selectedDay = DayViewHolder.todayDay;
        this.notifyDataSetChanged();
    }

    /**
     * datekey must already be in dayInfos; otherwise info is null and info.date throws. The new
     * DayInfo replaces the old one under the same key.
     */
    public void refreshDay(String datekey) {
        GregorianCalendar calendar = new GregorianCalendar();
        DayInfo info = this.dayInfos.get(datekey);
        calendar.setTime(info.date);
        this.fillDay(calendar);
    }

    @Override
    public int getCount() {
        // Fixed at 42 to match the list length buildMonth produces.
        return 6 * 7;
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder holder;
        // A new cell inflates its layout once and caches its child views in a holder kept as the
        // view's tag; a recycled cell reuses that holder.
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(this.context);
            }
            convertView = inflater.inflate(R.layout.rili_grid_item, null);
            holder = new DayViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.yanglitext);
            holder.lunarText = (TextView) convertView.findViewById(R.id.nonglitext);
            holder.todayMark = (ImageView) convertView.findViewById(R.id.todayimage);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.selectimage);
            holder.alarmText = (TextView) convertView.findViewById(R.id.naotext);
            holder.restText = (TextView) convertView.findViewById(R.id.xiutext);
            holder.todayMark.setAlpha(0.3f);
            convertView.setTag(holder);
        } else {
            holder = (DayViewHolder) convertView.getTag();
        }

        Date date = dates.get(position);
        // Padding cells are blanked and hidden from accessibility, because a recycled view may
        // still show an earlier day.
        if (date == null) {
            holder.dayText.setText("");
            holder.lunarText.setText("");
            holder.todayMark.setVisibility(View.INVISIBLE);
            holder.selectedMark.setVisibility(View.INVISIBLE);
            holder.alarmText.setVisibility(View.INVISIBLE);
            holder.restText.setText("");
            convertView.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO
            );
        } else {
            String key = AddRiliTimeActivity.formatDate(date);
            DayInfo info = this.dayInfos.get(key);
            holder.info = info;

            holder.dayText.setText(info.dayString);
            holder.dayOfMonth = info.dayNumber;
            holder.dateKey = info.key;

            holder.lunarText.setTextColor(info.textColor);
            holder.lunarText.setText(info.label);
            // A custom solar label replaces the day number in red, and a custom lunar label
            // replaces the lunar label in red; otherwise the day number is black and the label
            // keeps its fillDay color.
            if (!info.customSolar.isEmpty()) {
                holder.dayText.setText(info.customSolar);
                holder.dayText.setTextColor(Color.RED);
            } else {
                holder.dayText.setTextColor(Color.BLACK);
            }
            if (!info.customLunar.isEmpty()) {
                holder.lunarText.setText(info.customLunar);
                holder.lunarText.setTextColor(Color.RED);
            }

            if (info.hasAlarm) {
                holder.alarmText.setVisibility(View.VISIBLE);
            } else {
                holder.alarmText.setVisibility(View.INVISIBLE);
            }

            // The holiday text is fetched again on each bind rather than read from DayInfo; only
            // restLabel gets restColor.
            String holiday = HolidayCalendar.getHoliday(info.date);
            if (holiday.equals(restLabel)) {
                holder.restText.setTextColor(restColor);
            } else if (holiday.equals(overtimeLabel)) {
                holder.restText.setTextColor(Color.RED);
            } else {
                holder.restText.setTextColor(Color.RED);
            }
            holder.restText.setText(holiday);

            if (info.isToday) {
                holder.todayMark.setVisibility(View.VISIBLE);
            } else {
                holder.todayMark.setVisibility(View.INVISIBLE);
            }

            // The mark is reset first because a recycled view may have been the selected cell
            // before.
            holder.selectedMark.setVisibility(View.INVISIBLE);
            if (this.selectedDay == holder.dayOfMonth) {
                holder.selectedMark.setVisibility(View.VISIBLE);
                this.selectedHolder = holder;
            }
            convertView.setContentDescription(info.description);
            convertView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

        return convertView;
    }

}
