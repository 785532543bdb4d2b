/*
 * Caches one grid cell's child views and the day bound to it; the static todayDay is shared by all
 * instances.
 */
package com.zenvovex.yybs.rili;

import android.widget.ImageView;
import android.widget.TextView;

public class DayViewHolder {
    public static int todayDay = 0;
    public TextView dayText;
    public TextView lunarText;
    public ImageView todayMark;
    public ImageView selectedMark;
    public TextView alarmText;
    public TextView restText;
    public int dayOfMonth = 0;
    public String dateKey;
    public DayInfo info;
}
