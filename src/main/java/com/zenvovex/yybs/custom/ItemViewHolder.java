package com.zenvovex.yybs.custom;

import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Map;

/**
 * One alarm row: its views and the values last bound from its data map. The row's tag; the list
 * click reads it back to open the editor.
 */
public class ItemViewHolder {
	public TextView miaoView, timeView, weekView, desView, chongfuView, typeText, shengriText;
	public ToggleButton openButton;
	public Map<String, Object> data;
	public String music, pathname, name, desc, vol, date, year, gong, beijing, qianzou, houzou, miao, jiangemiao;
}
