/*
 * Shows a directory as a row of tappable path segments. showPath walks parent links up from the
 * directory, swapping in the root's storage entries so the chain ends at the RootFile. It drops
 * leading segments when the joined names get long, then adds a label and a separator for each
 * segment. Tapping a label redraws the trail at that segment and passes its file to the subclass's
 * onFileSelected.
 */
package com.zenvovex.yybs.file;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PathBreadcrumb implements View.OnTouchListener,
		View.OnClickListener
{

	private Activity activity;
	private RootFile currentRoot;
	private LinearLayout container;
	private Map<View, File> viewFiles = new HashMap<View, File>();

	public PathBreadcrumb(Activity activity, LinearLayout container)
	{
		this.activity = activity;
		this.container = container;
	}

	// 路径过长时去掉最前面的层级
	private String shortenName(String name, List<File> files, File root)
	{
		// While name is over 20 characters and more than two files remain, the first file is
		// removed from files in place and its name is cut off the front. Example: root, storage,
		// documents and photos join to 26 characters; dropping root leaves 22, and dropping
		// storage leaves 15.
		if (name.length() > 20 && files.size() > 2)
		{
			File first = files.remove(0);
			String firstName = first.getName();
			int index = name.indexOf(firstName);
			name = name.substring(index + firstName.length());
			name = shortenName(name, files, root);
		}
		return name;
	}

	public int dpToPx(float dip)
	{
		float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	public void showPath(File dir, RootFile root)
	{
		this.currentRoot = root;
		container.removeAllViews();
		viewFiles.clear();
		List<File> files = new ArrayList<File>();
		files.add(0, dir);
		File file = dir;
		// Each parent is added in front; a parent matching a storage entry of root is replaced by
		// that entry, whose parent is the RootFile, whose null parent ends the loop.
		if (!dir.getAbsolutePath().equals(root.getAbsolutePath()))
		{
			while ((file = file.getParentFile()) != null)
			{
				File f = root.getSubFile(file.getAbsolutePath());
				if (f != null)
				{
					file = f;
				}
				files.add(0, file);
			}
		}
		List<File> copy = new ArrayList<File>();
		Map<File, String> texts = new HashMap<File, String>();
		String absolute = "";
		for (File f : files)
		{
			copy.add(f);
			absolute = shortenName(absolute + f.getName(), copy, root);
		}

		for (int i = 0; i < copy.size(); i++)
		{
			texts.put(copy.get(i), copy.get(i).getName());
		}
		// Only the last label is cut, to 15 characters plus an ellipsis.
		File last = copy.get(copy.size() - 1);
		if (last.getName().length() > 20)
		{
			String shortName = last.getName().substring(0, 15) + "...";
			texts.put(last, shortName);
		}

		for (File f : copy)
		{

			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					dpToPx(40)));
			container.addView(layout);

			TextView tv = new TextView(activity);
			layout.addView(tv);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			tv.setTextSize(13);
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					dpToPx(40)));
			tv.setText(texts.get(f));
			tv.setOnClickListener(this);
			tv.setOnTouchListener(this);
			viewFiles.put(tv, f);

			ImageView iv = new ImageView(activity);
			layout.addView(iv);
			iv.setLayoutParams(new LayoutParams(dpToPx(15), dpToPx(40)));
			iv.setBackgroundResource(R.drawable.fileend);

		}

	}

	@Override
	public void onClick(View v)
	{
		// Segments after the tapped one disappear before the subclass is told.
		File f = viewFiles.get(v);
		showPath(f, currentRoot);
		onFileSelected(f);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			((TextView) v).setTextColor(Color.BLUE);
			break;
		case MotionEvent.ACTION_UP:
			((TextView) v).setTextColor(Color.GRAY);
			break;
		}
		// Returning false lets the tap reach onClick.
		return false;
	}

	protected abstract void onFileSelected(File file);

}
