/*
 * Holds public fields for one row: its index, path and file name, and its title, rename, delete
 * and radio-button views.
 */
package com.zenvovex.yybs.tool;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class RowHolder {
	public int index;
	public String path;
	public TextView titleView;
	public ImageView renameButton;
	public ImageView deleteButton;
	public RadioButton radioButton;
	public String fileName;
}
