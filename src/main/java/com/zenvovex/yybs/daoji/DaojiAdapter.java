/*
 * Backs a list of countdown rows, each stored as a Map in items, and links their toggles to the
 * shared countdown in CustomApplication and to the ZhuanDongView dial. getView reuses rows through
 * a DaojiViewHolder kept as the view tag and refreshes it from the row's map on every bind.
 * Switching a toggle on schedules that row's countdown and starts the dial. Switching it off
 * clears all countdowns. Both cases call notifyDataSetChanged, so every visible toggle is rebound
 * from isCountdownActive, and activeHolder ends up as the row whose countdown is running.
 */
package com.zenvovex.yybs.daoji;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class DaojiAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Each map must hold vol, num, loop, time, beizhu, deszhendong, pathname and name, because
     * getView calls toString on each. music may be absent. s must be an Integer once the toggle is
     * used.
     */
    public List<Map<String,Object>> items = new ArrayList<Map<String, Object>>();
    protected LayoutInflater inflater;
    private ZhuanDongView dial;
    /**
     * 选中项
     */
    public DaojiViewHolder activeHolder;
    /**
     * Text that timeInfoView shows while the row has no running countdown.
     */
    private String idleLabel="";


    public DaojiAdapter(Activity activity,ZhuanDongView dial) {
        this.activity = activity;
        this.dial=dial;
        this.inflater = LayoutInflater.from(activity);
        this.idleLabel=activity.getResources().getString(R.string.weikaiqi);
    }

    /**
     * Changes only this view state and activeHolder; the countdown saved in CustomApplication is
     * left as it is.
     */
    public void resetActive(){
        if(activeHolder!=null) {
            activeHolder.timeInfoView.setText(idleLabel);
            activeHolder.openToggle.setChecked(false);
            activeHolder=null;
        }
    }

    public List<Map<String,Object>> getItems(){
        return items;
    }

    /**
     * The label lasts only until the row is bound again, because getView writes idleLabel back.
     */
    public void setActiveLabel(String label){

        if(activeHolder!=null) {
            activeHolder.timeInfoView.setText(label);

        }
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // Positions serve as ids, so an id moves with its row when items change.
        return position;
    }

    public View getView(int pos, View convertView, ViewGroup parent){
        DaojiViewHolder holder;
        if(convertView==null){
            holder=new DaojiViewHolder();
            convertView=inflater.inflate(R.layout.daoji_list_item,null);
            holder.timeView=(TextView)convertView.findViewById(R.id.timeview);
            holder.noteView=(TextView)convertView.findViewById(R.id.beizhu);
            holder.repeatView=(TextView)convertView.findViewById(R.id.chongfuview);
            holder.timeInfoView=(TextView)convertView.findViewById(R.id.timeinfo);
            holder.openToggle=(ToggleButton)convertView.findViewById(R.id.openbutton);
            // One listener per holder; since the holder is rebound to other rows, the listener
            // always acts on the data bound to it most recently.
            holder.openToggle.setOnClickListener(new ToggleClickListener(holder));


            convertView.setTag(holder);

        }else{
            holder=(DaojiViewHolder)convertView.getTag();
        }

        // 获得该行的数据
        holder.data=items.get(pos);

        holder.volText=holder.data.get("vol").toString();
        holder.numText=holder.data.get("num").toString();
        holder.loopText=holder.data.get("loop").toString();
        String time=holder.data.get("time").toString();
        String beizhu=holder.data.get("beizhu").toString();
        holder.music=(String) holder.data.get("music");
        holder.desZhendong=holder.data.get("deszhendong").toString();
        holder.path=holder.data.get("pathname").toString();
        holder.name=holder.data.get("name").toString();

        holder.timeView.setText(time);
        // The toggle reflects the saved state, and the row holding the running countdown becomes
        // activeHolder; a holder rebound to another row stops being it.
        boolean contain=CustomApplication.isCountdownActive(holder.name);
        holder.openToggle.setChecked(contain);
        if(contain) this.activeHolder=holder;
        else if(this.activeHolder==holder) this.activeHolder=null;
        if(beizhu.trim().isEmpty()){
            beizhu=activity.getResources().getString(R.string.beizhulabel);
        }
        holder.noteView.setText(beizhu);
        holder.repeatView.setText(activity.getResources().getString(R.string.looplabel2)+":"+holder.loopText);
        holder.timeInfoView.setText(idleLabel);


        return convertView;
    }

    private class ToggleClickListener implements View.OnClickListener{
        private DaojiViewHolder holder;
        private ToggleClickListener(DaojiViewHolder holder){
            this.holder=holder;
        }

        @Override
        public void onClick(View view) {
            // isChecked already holds the new state when onClick runs, because the button toggles
            // before calling the listener.
            if(holder.openToggle.isChecked()){
                activeHolder=holder;
                GregorianCalendar end=new GregorianCalendar();
                end.setTime(new Date());
                // "s" must be an Integer of seconds and "loop" a number. The loop end is
                // s*(loops-1) seconds after the first end, e.g. s=300, loops=3 gives 600 s later;
                // one loop leaves it at 0.
                Integer s=(Integer)(holder.data.get("s"));
                Integer loops=Integer.valueOf(holder.data.get("loop").toString());
                end.add(Calendar.SECOND, s);
                Date loopEnd=new Date(0);
                if(loops>1){
                    loopEnd=new Date(end.getTime().getTime()+s*1000L*(loops-1));
                }
                CustomApplication.instance.scheduleCountdown(holder.path,holder.name,end.getTime(),s,loopEnd);
                // Passes seconds; startFromMinutes rounds them up to whole minutes and restarts
                // ticking without saving again.
                dial.startFromMinutes(s);
                notifyDataSetChanged();

            }else{
                // Clears every countdown, not only this row's.
                CustomApplication.instance.clearCountdowns();
                holder.timeInfoView.setText(idleLabel);
                notifyDataSetChanged();
            }
        }
    }
}
