/*
 * Feeds file rows to a list from maps holding filename, pathname and filesize entries. getView
 * reuses a recycled row with its FileItemHolder tag or inflates a new one. It then fills in the
 * name, size and path, and shows the dir icon for directories on disk and the zip icon otherwise.
 */
package com.zenvovex.yybs.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends BaseAdapter
{
	protected List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	protected LayoutInflater inflater;

	public FileListAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<Map<String, Object>> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FileItemHolder holder = null;
		View rowView = null;
		// With no recycled row, one is inflated and its children are cached in the tag; a reused
		// row keeps its old values, so every field below is reset.
		if (convertView == null)
		{
			holder = new FileItemHolder();
			rowView = inflater.inflate(R.layout.receive_file_select_item, null);
			holder.icon = (ImageView) rowView.findViewById(R.id.fileimg);
			holder.name = (TextView) rowView.findViewById(R.id.filename);
			holder.size = (TextView) rowView.findViewById(R.id.filesize);
			rowView.setTag(holder);
		} else
		{
			holder = (FileItemHolder) convertView.getTag();
			rowView = convertView;
		}
		// toString throws when a key is missing, so each map needs all three.
		String filename = items.get(position).get("filename").toString();
		String pathname = items.get(position).get("pathname").toString();
		holder.name.setText(filename);
		holder.path = pathname;
		holder.size.setText(items.get(position).get("filesize").toString());
		// A path that does not exist is not a directory, so it gets the zip icon.
		File file = new File(pathname);
		if (file.isDirectory())
		{
			holder.icon.setImageResource(R.drawable.dir);
		} else
		{
			holder.icon.setImageResource(R.drawable.zip);
		}
		return rowView;
	}
}
