/*
 * Shows one month as a day grid and fills the two shared detail text views when a day is picked.
 * The pager adapter builds it with its month date and those text views, and onActivityCreated
 * builds the month in a CalendarAdapter and attaches the tap and long-press handlers. A tap
 * selects a day and shows its detail, a long press also opens the day's time list, and refresh and
 * updateCurrent redraw the grid and detail when the pager asks.
 */
package com.zenvovex.yybs.rili;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RiliFragment extends Fragment {
    private GridView gridView;
    private Activity activity;
    private RiliPagerAdapter pagerAdapter;
    private TextView solarTextView;
    private TextView noteHintView;
    public Date date;
    public CalendarAdapter adapter;


    public RiliFragment(Activity activity, RiliPagerAdapter pagerAdapter, Date date,
                        TextView solarTextView, TextView noteHintView){
        this.activity = activity;
        this.pagerAdapter = pagerAdapter;
        this.date = date;
        this.solarTextView = solarTextView;
        this.noteHintView = noteHintView;
        // The adapter exists from construction, so the pager's reads through fragment.adapter
        // reach a real object even before onActivityCreated has run.
        adapter = new CalendarAdapter(this.activity, this.date);
    }

    private void selectDay(final DayViewHolder holder){
        // Re-selecting the same cell does nothing, and a cell whose dayOfMonth is 0 is never
        // selectable.
        if(adapter.selectedHolder == holder)return;
        if(holder.dayOfMonth == 0)return;
        holder.selectedMark.setVisibility(View.VISIBLE);
        if (adapter.selectedHolder!=null) {
            adapter.selectedHolder.selectedMark.setVisibility(View.INVISIBLE);
        }

        adapter.selectedHolder = holder;
        // todayDay is static, so this choice is seen by the holders of every page, not just this
        // month's.
        DayViewHolder.todayDay = holder.dayOfMonth;
        adapter.selectedDay = holder.dayOfMonth;
        showDayInfo(holder.dateKey);
        adapter.notifyDataSetChanged();
    }

    private void showDayInfo(String dateKey){
        // When the key has no entry, nothing is written, and the text views keep whatever the last
        // shown day put there.
        DayInfo info = adapter.dayInfos.get(dateKey);
        if(info!= null){
            String text = info.detail;
            if(!CustomApplication.isAlarmClockApp){
                text = CustomApplication.localizeRiliText(getActivity(),text);
            }
            solarTextView.setText(text);
            if(info.hasAlarm){
                noteHintView.setText(getResources().getString(R.string.addrili2));
            }else{
                noteHintView.setText(getResources().getString(R.string.addrili));
            }
        }
    }

    /**
     * Resets the selection through selectToday before redrawing; the pager calls this after each
     * page change it makes.
     */
    public void refresh(){
        adapter.selectToday();
        adapter.notifyDataSetChanged();
        showDayInfo(adapter.selectedDateKey());
    }

    /**
     * Keeps the current selection but reloads that day's entry first, so a changed entry shows in
     * both the grid and the detail.
     */
    public void updateCurrent(){
        adapter.refreshDay(adapter.selectedDateKey());
        adapter.notifyDataSetChanged();
        showDayInfo(adapter.selectedDateKey());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        gridView = (GridView)getView().findViewById(R.id.gridview);
        adapter.buildMonth();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new DayItemClickListener());

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            @SuppressWarnings("rawtypes")
            public boolean  onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                DayViewHolder holder = (DayViewHolder)v.getTag();
                selectDay(holder);
                // A zero-day cell was already ignored by selectDay, and returning true still
                // consumes the press, so no tap follows it.
                if(holder.dayOfMonth==0)return true;

                // Takes this page's month date and swaps in the pressed day, e.g. the March 2015
                // page with a press on 9 gives 9 March 2015.
                GregorianCalendar dateTime = new GregorianCalendar();
                dateTime.setTime(date);
                dateTime.set(Calendar.DAY_OF_MONTH, holder.dayOfMonth);


                Intent intent = new Intent();
                intent.setClass(activity,RiliTimeActivity.class);
                intent.putExtra("dirname",AddRiliTimeActivity.formatDate(dateTime.getTime()));
                DayInfo info = holder.info;
                intent.putExtra("yangli",info.dayString);
                intent.putExtra("nongli",info.label);
                // Started through the host activity, so request 12345 comes back to that
                // activity's onActivityResult, not to this fragment.
                activity.startActivityForResult(intent, 12345);
                return true;
            }

        });

        adapter.notifyDataSetChanged();

        // Neighbouring pages are created off screen too, and all pages share solarTextView and
        // noteHintView, so only the page the pager is showing may write them here.
        if (pagerAdapter.getCurrentDate().equals(date)){
            showDayInfo(adapter.selectedDateKey());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        return inflater.inflate(R.layout.jieqi_fragment_layout, container, false) ;
    }

    private class DayItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        @SuppressWarnings("rawtypes")
        public void  onItemClick (AdapterView<?> parent, View view, int position, long id){
            DayViewHolder holder = (DayViewHolder)view.getTag();
            selectDay(holder);
        }
    }
}
