/*
 * Binds a list of reminders, each a map of string keys to values, to rows inflated from one
 * layout, keeping a view holder in each row's tag. getView copies the item's fields into the
 * holder, sets the texts, collapses empty rows and picks which right-hand widget shows from the
 * date and year values. The toggle's ItemClickListener reads that holder at tap time and calls
 * relocateFile, which moves the file and reloads the application's schedules. A static zodiac
 * table, filled once, labels birthday rows.
 */
package com.zenvovex.yybs.custom;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.unit.AdHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReminderAdapter extends BaseAdapter {
    Activity activity;
    protected LayoutInflater inflater;
    /**
     * Public and returned as-is by getItems, so callers change the list directly.
     */
    public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    /**
     * Static and filled only once, from the resources of the first activity passed in; later
     * instances reuse those strings.
     */
    public static Map<Integer, String> zodiacByYear;
    int grayColor = Color.rgb(102, 102, 102);
    
	public ReminderAdapter(Activity activity) {
		
		if (zodiacByYear == null) {
			int min = 1800;
			int max = 2200;
			String shouhou = activity.getResources().getString(R.string.shu_hou);
			String shouji = activity.getResources().getString(R.string.shu_ji);
			String shougou = activity.getResources().getString(R.string.shu_gou);
			String shouzhu = activity.getResources().getString(R.string.shu_zhu);
			String shoushu = activity.getResources().getString(R.string.shu_shu);
			String shouniu = activity.getResources().getString(R.string.shu_niu);
			String shouhu = activity.getResources().getString(R.string.shu_hu);
			String shoutu = activity.getResources().getString(R.string.shu_tu);
			String shoulong = activity.getResources().getString(R.string.shu_long);
			String shoushe = activity.getResources().getString(R.string.shu_she);
			String shouma = activity.getResources().getString(R.string.shu_ma);
			String shouyang = activity.getResources().getString(R.string.shu_yang);
			zodiacByYear = new HashMap<Integer, String>();
			// Twelve names repeat every twelve years from 1800, so 1800 and 1812 share the first
			// name; the last pass starts at 2196 and fills keys up to 2207.
			for (int i = min; i < max; i += 12) {
				zodiacByYear.put(i, shouhou);
				zodiacByYear.put(i+1, shouji);
				zodiacByYear.put(i+2, shougou);
				zodiacByYear.put(i+3, shouzhu);
				zodiacByYear.put(i+4, shoushu);
				zodiacByYear.put(i+5, shouniu);
				zodiacByYear.put(i+6, shouhu);
				zodiacByYear.put(i+7, shoutu);
				zodiacByYear.put(i+8, shoulong);
				zodiacByYear.put(i+9, shoushe);
				zodiacByYear.put(i+10, shouma);
				zodiacByYear.put(i+11, shouyang);
			}
		}
		
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Copies the file first and deletes the old one only after the copy. The target directory is
	 * created beforehand so the copy has somewhere to go. Any exception skips every later step and
	 * returns false: if the copy fails, the holder and row keep the old path.
	 */
	final boolean relocateFile(File target, ItemViewHolder holder, Map<String, Object> data, String name) {
    	// Runs outside the try, so the parent directory is created even when the copy then fails.
    	target.getParentFile().mkdirs();
    	try {
        	File oldfile = new File(holder.pathname);
			AdHelper.copyFile(oldfile, target);
	    	holder.pathname = target.getAbsolutePath();
	    	oldfile.delete();
	    	data.put("pathname", holder.pathname);
	    	((CustomApplication)activity.getApplication()).reloadSchedules(true);
	    	CustomApplication.instance.removeCustomCount(name);    		
	    	return true;
    	} catch (Exception e) {}
    	return false;
	}
	
	public List<Map<String, Object>> getItems() { return items; }

	@Override
	public int getCount() { return items.size(); }

	@Override
	public Object getItem(int i) { return items.get(i); }

	/**
	 * The position doubles as the id, so ids shift when items are inserted or removed.
	 */
	@Override
	public long getItemId(int i) { return i; }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemViewHolder hold;
		
		// A new row gets a holder and one listener bound to it; recycled rows keep both, and only
		// the holder's fields are rebound below, so the listener always acts on the current item.
		if (view == null) {
			hold = new ItemViewHolder();
			view = inflater.inflate(R.layout.naoling_list_item, null);
			hold.miaoView = (TextView) view.findViewById(R.id.miaoview);
			hold.timeView = (TextView) view.findViewById(R.id.timeview);
			hold.weekView = (TextView) view.findViewById(R.id.weekview);
			hold.desView = (TextView) view.findViewById(R.id.desview);
			hold.chongfuView = (TextView) view.findViewById(R.id.chongfuview);
			hold.openButton = (ToggleButton) view.findViewById(R.id.openbutton);
			hold.typeText = (TextView) view.findViewById(R.id.typetext);
			hold.shengriText= (TextView) view.findViewById(R.id.shengritext);
			hold.openButton.setOnClickListener(new ItemClickListener(this, hold));
			view.setTag(hold);

		} else {
			hold = (ItemViewHolder) view.getTag();
		}

		hold.data= items.get(position);
		
		// These keys must be present, since toString on a missing value throws
		// NullPointerException; the cast keys below may be null.
		String time = hold.data.get("attime").toString();
		String week = hold.data.get("week").toString();
		String des = hold.data.get("beizhu").toString();
		hold.music = (String)(hold.data.get("music"));
		String deszhendong= hold.data.get("deszhendong").toString();
		String open = hold.data.get("open").toString();
		String miao = (String)(hold.data.get("miao"));
		String secondsText = "";
		// Seconds show only when not null, "0" or "00"; a single digit is padded, so "5" shows as
		// "05" followed by the seconds label.
		if (miao != null && !miao.equals("0") && !miao.equals("00")) {
			if (miao.length() == 1) {
				miao = "0" + miao;
			}
			secondsText = miao;
			secondsText += activity.getResources().getString(R.string.miao);
		}
		
        hold.pathname = hold.data.get("pathname").toString();
        hold.name = hold.data.get("name").toString();
		hold.timeView.setText(time);
		hold.miaoView.setText(secondsText);
		hold.weekView.setText(week);
		hold.desc = deszhendong;
	    
	    // An empty note collapses the description to zero height; a recycled row regains
	    // wrap-content height here when the next item has a note.
	    if (!des.isEmpty()) {
		    LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams)(hold.desView.getLayoutParams());
		    lps.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		    hold.desView.setLayoutParams(lps);
	    } else {
	    	LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams)(hold.desView.getLayoutParams());
	    	lps.height = 0;
	    	hold.desView.setLayoutParams(lps);
	    }
	    
		hold.desView.setText(des);

		String chongfuText = (String)hold.data.get("chongfu");
		if (chongfuText != null && !chongfuText.isEmpty()) {
			LinearLayout.LayoutParams lps1 = (LinearLayout.LayoutParams)(hold.chongfuView.getLayoutParams());
			lps1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			hold.chongfuView.setLayoutParams(lps1);
		} else {
			LinearLayout.LayoutParams lps1 = (LinearLayout.LayoutParams)(hold.chongfuView.getLayoutParams());
			lps1.height = 0;
			hold.chongfuView.setLayoutParams(lps1);
		}
		hold.chongfuView.setText(chongfuText);
		hold.openButton.setChecked(open.equals("1"));
		hold.vol = (String)(hold.data.get("vol"));
		hold.date = (String)(hold.data.get("date"));
		hold.year = (String)(hold.data.get("year"));
		hold.gong = (String)(hold.data.get("gong"));
		hold.beijing = (String)(hold.data.get("beijing"));
		hold.qianzou = (String)(hold.data.get("qianzou"));
		hold.houzou = (String)(hold.data.get("houzou"));
		hold.miao = (String)(hold.data.get("miao"));
		hold.jiangemiao = (String)(hold.data.get("jiangemiao"));

		// Non-empty dates other than "0" show a label instead of the toggle: a dash with a year
		// gives the birthday badge, a dash alone the yearly label, no dash the monthly label. Date
		// "0", empty or null shows the toggle.
		if (hold.date != null && !hold.date.isEmpty()) {
			if (!hold.date.equals("0")) {
				if (hold.date.contains("-") && hold.year != null && !hold.year.isEmpty()) {
					hold.typeText.setVisibility(View.INVISIBLE);
					hold.shengriText.setVisibility(View.VISIBLE);
					Calendar c = new GregorianCalendar();
					int currentYear = c.get(Calendar.YEAR);
					// Three lines: the year with its label, the zodiac name for that year, and the
					// age as the current calendar year minus the stored year, so the year must
					// parse as an int.
					String shengriYear = hold.year 
									   + activity.getResources().getString(R.string.nianlabel) + "\n"
									   + zodiacByYear.get(Integer.valueOf(hold.year)) + "\n"
									   + String.valueOf(currentYear - Integer.valueOf(hold.year)) + activity.getResources().getString(R.string.zhousui);
					hold.shengriText.setText(shengriYear);
				} else {
					hold.shengriText.setVisibility(View.INVISIBLE);
					hold.typeText.setVisibility(View.VISIBLE);
					if (hold.date.contains("-")) {
						hold.typeText.setText(activity.getResources().getString(R.string.meinian));
					} else {
						hold.typeText.setText(activity.getResources().getString(R.string.meiyue));						
					}
				}
				hold.openButton.setVisibility(View.INVISIBLE);
			} else {
				hold.shengriText.setVisibility(View.INVISIBLE);
				hold.typeText.setVisibility(View.INVISIBLE);
				hold.openButton.setVisibility(View.VISIBLE);
			}
		} else {
			hold.shengriText.setVisibility(View.INVISIBLE);
			hold.typeText.setVisibility(View.INVISIBLE);
			hold.openButton.setVisibility(View.VISIBLE);
		}
		
		// highlight reminders that have a skip count in red
		if (CustomApplication.instance.getCustomCount(hold.name) != null) {
			hold.chongfuView.setTextColor(Color.RED); 
		} else {
			hold.chongfuView.setTextColor(grayColor); 
		}
		
		return view;
	}
}
