/*
 * Holds one time-list row's text views and its entry file, and is stored as the row's tag for
 * reuse.
 */
package com.zenvovex.yybs.rili;

import android.widget.TextView;

import java.io.File;

public class RiliTimeViewHolder {
    public File file;
    public TextView timeView;
    public TextView timeInfoView;
    public TextView repeatView;
    public TextView secondView;
    public TextView noteView;
}
