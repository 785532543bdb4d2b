/*
 * Caches one file row's child views and its path for reuse.
 */
package com.zenvovex.yybs.file;

import android.widget.ImageView;
import android.widget.TextView;

public class FileItemHolder
{
	public ImageView icon;
	public TextView name;
	public TextView size;
	public String path;
}
