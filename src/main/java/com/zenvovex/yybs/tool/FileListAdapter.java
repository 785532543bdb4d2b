/*
 * Adapter for a list of file rows. Each row shows the "filename" value and a radio button that is
 * checked only at selectedIndex. Its delete and rename buttons are visible only when "pathname"
 * lies under the record directory. Rows are recycled through a RowHolder kept in the view's tag,
 * and the click listeners attached at inflation keep that holder. Those listeners read its index,
 * fileName and path when clicked, so getView rebinds all three for every position. The dialogs
 * edit files and fileInfoMap directly, then call notifyDataSetChanged.
 */
package com.zenvovex.yybs.tool;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends BaseAdapter {

    /**
     * Each map must hold non-null "filename" and "pathname" values, because getView calls toString
     * on both.
     */
    protected List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
    /**
     * Stays null until setData runs, so setData must come before any delete or rename, since both
     * dialogs call remove on this map.
     */
    protected Map<String,Map<String, Object>> fileInfoMap;
    /**
     * -1 means no row is checked.
     */
    int selectedIndex = -1;

    protected LayoutInflater inflater;

    Activity activity;
    public FileListAdapter(Activity activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's own list and map, so edits made by the dialogs appear in them too. It
     * does not redraw the list; the caller must call notifyDataSetChanged.
     */
    public void setData(List<Map<String, Object>> files ,Map<String, Map<String, Object>> fileInfoMap) {
        this.files = files;
        this.fileInfoMap = fileInfoMap;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id shifts when an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View rowView;
        final RowHolder holder;
        // Listeners are created only here, once per inflated row. They stay tied to this holder as
        // it is reused for other positions.
        if (convertView == null) {
            holder = new RowHolder();
            rowView = inflater.inflate(R.layout.file_select_item, null);

            holder.titleView = (TextView) rowView.findViewById(R.id.filename);
            holder.radioButton = (RadioButton) rowView.findViewById(R.id.fileradio);
            holder.deleteButton = (ImageView) rowView.findViewById(R.id.delbutton);
            holder.renameButton = (ImageView) rowView.findViewById(R.id.renamebutton);

            holder.deleteButton.setOnTouchListener(new TouchFeedbackListener(holder.deleteButton));
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, holder));

            holder.renameButton.setOnTouchListener(new TouchFeedbackListener(holder.renameButton));
            holder.renameButton.setOnClickListener(new RenameClickListener(this, holder));

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (RowHolder) rowView.getTag();
        }

        // Must be refreshed on every bind: the delete and rename dialogs use index and path to
        // find the row to change.
        holder.index = position;
        holder.fileName = files.get(position).get("filename").toString();
        holder.path = files.get(position).get("pathname").toString();

        holder.titleView.setText(holder.fileName);
        if (holder.path.startsWith(CustomApplication.getRecordDir())) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.renameButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.renameButton.setVisibility(View.INVISIBLE);
        }

        holder.radioButton.setChecked(selectedIndex == position);

        return rowView;
    }
}
