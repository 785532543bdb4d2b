/*
 * Renders a day's entry files as list rows, one row per File in files, which RiliTimeActivity
 * fills and orders. Each row shows the time parsed from the file name. The settings list that
 * AddRiliTimeActivity.loadMyRiliSetting returns for the file supplies a note, a repeat summary and
 * the text computed by goshijian.
 */
package com.zenvovex.yybs.rili;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RiliTimeListAdapter extends BaseAdapter {
    private Activity activity;
    protected LayoutInflater inflater=null;

    public List<File> getFiles() {
        return files;
    }

    private String unsetText="";
    /**
     * Public and also handed out by getFiles, so callers change this list directly and must call
     * notifyDataSetChanged afterwards.
     */
    public List<File> files = new ArrayList<File>();

    public RiliTimeListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        unsetText = activity.getResources().getString(R.string.weikaiqi);
    }

    @Override
    public int getCount()
    {
        return files.size();
    }

    @Override
    public Object getItem(int position)
    {
        return files.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Using the position as the id lets the long-press handler treat id as a list index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        RiliTimeViewHolder holder;
        // Rows are recycled. A new row looks up its views once and stores the holder as its tag,
        // while a reused row takes the holder from its tag and has its texts overwritten below.
        if(convertView==null) {
            holder = new RiliTimeViewHolder();
            vi = inflater.inflate(R.layout.rili_list_item, null);
            holder.timeView = (TextView) vi.findViewById(R.id.timeview);
            holder.secondView = (TextView) vi.findViewById(R.id.miaoview);
            holder.noteView = (TextView) vi.findViewById(R.id.beizhuview);
            holder.timeInfoView = (TextView) vi.findViewById(R.id.timeinfoview);
            holder.repeatView = (TextView) vi.findViewById(R.id.chongfuview);
            vi.setTag(holder);
        }else{
            holder = (RiliTimeViewHolder)convertView.getTag();
        }
        // The tap handler reads holder.file to decide which entry the editor opens.
        holder.file = files.get(position);
        String[]parts = holder.file.getName().split("-");
        if(parts.length==3){
            holder.timeView.setText(parts[0]+":"+parts[1]);
            // e.g. 07-30-00 shows 07:30 with an empty seconds field, while 07-30-15 adds 15
            // followed by the miao string.
            if(!parts[2].equals("00")){
                holder.secondView.setText(parts[2]+activity.getResources().getString(R.string.miao));
            }else{
                holder.secondView.setText("");
            }
        }
        // Reads these indexes: 0 to 2 are hour, minute and second, 4 is the note, 7 is the
        // interval in minutes and 8 is the total count. Each numeric index goes through
        // Integer.valueOf.
        List<String> list = AddRiliTimeActivity.loadMyRiliSetting(holder.file.getParentFile().getName(), holder.file.getName());
        String customNote = list.get(4);
        // A blank or whitespace-only note shows the beizhulabel string instead.
        if(customNote.trim().isEmpty()){
            customNote = activity.getResources().getString(R.string.beizhulabel);
        }
        holder.noteView.setText(customNote);
        holder.timeInfoView.setText(unsetText);
        int total = Integer.valueOf(list.get(8));
        int intervalMinutes = Integer.valueOf(list.get(7));
        String chongfuText = activity.getResources().getString(R.string.chongfu2);
        String repeatDetail;
        // total counts the first run too, so the repeat figure is total-1. For example, total 3
        // with interval 10 shows 2 repeats and interval 10, while total 1 shows the buchongfu
        // string.
        if(total!=1){
            repeatDetail = chongfuText+":"+String.valueOf(total-1);
            String intervalText = activity.getResources().getString(R.string.jiangefen) + ":" + intervalMinutes;
            repeatDetail += "  "+intervalText;
        }else{
            repeatDetail = activity.getResources().getString(R.string.buchongfu);
        }
        holder.repeatView.setText(repeatDetail);
        int hour = Integer.valueOf(list.get(0));
        int minute = Integer.valueOf(list.get(1));
        int second = Integer.valueOf(list.get(2));
        String displayText = AddRiliTimeActivity.goshijian(holder.file.getParentFile().getName(), hour, minute, second,intervalMinutes, total);
        holder.timeInfoView.setText(displayText);
        holder.repeatView.setText(repeatDetail);
        return vi;
    }
}
