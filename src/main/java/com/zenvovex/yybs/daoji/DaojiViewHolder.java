/*
 * Holds one list row's views plus the values DaojiAdapter last read from its map; the toggle
 * listener reads the current row through it.
 */
package com.zenvovex.yybs.daoji;

import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Map;

public class DaojiViewHolder {
    public TextView timeView;
    public ToggleButton openToggle;
    public TextView noteView;
    public TextView repeatView;
    public TextView timeInfoView;
    public Map<String,Object> data;
    public String volText;
    public String numText;
    public String loopText;
    public String music;
    public String desZhendong;
    public String path;
    public String name;
}
