/*
 * Holds one calendar page per month and moves or jumps between them while reading the shown page's
 * selection. The constructor builds every fragment up front, in month order, into a list. Each
 * navigation method sets the ViewPager's current item and then refreshes the fragment at that
 * index. List position and monthIndexOf must therefore stay in step.
 */
package com.zenvovex.yybs.rili;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RiliPagerAdapter extends FragmentPagerAdapter {
    private ViewPager viewPager;
    private List<RiliFragment> fragments = new ArrayList<RiliFragment>();

    public RiliPagerAdapter(Activity activity, FragmentManager fm, ViewPager vp,
                            TextView solarTextView, TextView noteHintView) {
        super(fm);
        viewPager = vp;
        // Starts from the epoch and then pins 1 January 2014 at midnight with zero milliseconds,
        // so each page gets an exact Date that RiliFragment's equals test can match.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(0));

        int startYear = 2014;
        int startMonth = 0;
        calendar.set(startYear, startMonth,1,0,0,0);
        calendar.set(Calendar.MILLISECOND,0);

        // Stepping back one month lets the loop add a month before each page, so the first page is
        // January 2014.
        calendar.add(Calendar.MONTH,-1);

        // one page per month from 2014 through 2036
        for(int year=startYear;year<=2036;year++){
            // 23 years of 12 months gives 276 pages: index 0 is January 2014 and index 275 is
            // December 2036.
            for(int month=0;month<12;month++){
                calendar.add(Calendar.MONTH,1);
                RiliFragment fragment = new RiliFragment(activity, this, calendar.getTime(), solarTextView, noteHintView);
                fragments.add(
                        fragment
                );
            }
        }

        // Clears the static selected day that all pages share, once every page exists.
        DayViewHolder.todayDay = 0;
    }

    public DayInfo getCurrentDayInfo(){
        // The fragment at the visible item answers, so this reads whichever day that month's
        // adapter has selected.
        CalendarAdapter calendarAdapter = fragments.get(viewPager.getCurrentItem()).adapter;
        return calendarAdapter.selectedInfo();
    }

    public String getCurrentDateText(){
        CalendarAdapter calendarAdapter = fragments.get(viewPager.getCurrentItem()).adapter;
        return calendarAdapter.selectedDateKey();
    }

    public Date getCurrentDate(){
        return fragments.get(viewPager.getCurrentItem()).date;
    }

    /**
     * Reverses the constructor's ordering: e.g. March 2015 gives (2015-2014)*12 + 2 = 14. Dates
     * before 2014 give negative results and dates after 2036 give 276 or more.
     */
    public int monthIndexOf(Date start){

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(start);
        int startYear=calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        return (startYear-2014)*12 + month;
    }

    public Date moveToPreviousMonth() {
        // On the first page the item is left unchanged, but that fragment is still refreshed and
        // its date returned.
        if (viewPager.getCurrentItem()>0){
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
        }
        RiliFragment fragment = fragments.get(viewPager.getCurrentItem());
        fragment.refresh();
        return fragment.date;
    }

    public void selectPage(int pageNum) {
        viewPager.setCurrentItem(pageNum);
        RiliFragment fragment = fragments.get(viewPager.getCurrentItem());
        fragment.refresh();
    }

    public void selectDate(Date date) {
        viewPager.setCurrentItem(monthIndexOf(date));
        RiliFragment fragment = fragments.get(viewPager.getCurrentItem());
        fragment.refresh();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public Date moveToNextMonth() {
        // On the last page, index 275, the item is left unchanged, but that fragment is still
        // refreshed and its date returned.
        if (viewPager.getCurrentItem() < fragments.size()-1){
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
        }
        RiliFragment fragment = fragments.get(viewPager.getCurrentItem());
        fragment.refresh();
        return fragment.date;
    }

    public void refreshCurrent() {
        RiliFragment fragment = fragments.get(viewPager.getCurrentItem());
        fragment.updateCurrent();
    }
}
