/*
 * Lets the user pick one of four mute modes and a daily time window, and stores them in
 * CustomApplication when the screen closes. onCreate sets up pickers for the start and end hour
 * and minute, loads the stored state and shows its mode and window times. finish reads the radios
 * and pickers back, turns the window into concrete dates around the current time and saves them
 * before closing.
 */
package com.zenvovex.yybs;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.MyAdActivity;

import java.util.Date;
import java.util.GregorianCalendar;

import net.simonvt.numberpicker.NumberPicker;

public class JingyinActivity extends MyAdActivity implements View.OnClickListener {
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Saves the settings every time the screen closes, whether by the back arrow or by system
	 * back. midnight is the next midnight. start and end are today at the picked start and
	 * end. An end earlier than the start runs across midnight: at 15:20 with 22:30 to 07:00
	 * picked, this gives 00:00 tomorrow, 22:30 today and 07:00 tomorrow; at 03:00 the same window
	 * is the one still on, 22:30 yesterday to 07:00 today.
	 */
	@Override
	public void finish() {
		Date now = new Date();
		GregorianCalendar midnight = new GregorianCalendar();
		midnight.setTime(now);
		midnight.add(GregorianCalendar.DATE, 1);
		midnight.set(GregorianCalendar.HOUR_OF_DAY, 0);
		midnight.set(GregorianCalendar.MINUTE, 0);
		midnight.set(GregorianCalendar.SECOND, 0);
		midnight.set(GregorianCalendar.MILLISECOND, 0);
		
		// 开始时间
		GregorianCalendar start = new GregorianCalendar();
		start.setTime(now);
		start.set(GregorianCalendar.HOUR_OF_DAY, startHourPicker.getValue());
		start.set(GregorianCalendar.MINUTE, startMinutePicker.getValue());
		start.set(GregorianCalendar.SECOND, 0);
		start.set(GregorianCalendar.MILLISECOND, 0);
		
		// 结束时间
		GregorianCalendar end = new GregorianCalendar();
		end.setTime(now);
		end.set(GregorianCalendar.HOUR_OF_DAY, endHourPicker.getValue());
		end.set(GregorianCalendar.MINUTE, endMinutePicker.getValue());
		end.set(GregorianCalendar.SECOND, 0);
		end.set(GregorianCalendar.MILLISECOND, 0);
		// Only an end strictly earlier than the start is moved. Equal times both stay on the same
		// instant today.
		if(end.before(start)) {
			if(now.before(end.getTime()))
				start.add(GregorianCalendar.DATE, -1);
			else
				end.add(GregorianCalendar.DATE, 1);
		}
		
		// Starts at 0 and is overwritten by each checked radio in order. With none checked, the
		// saved mode is 0; if several were checked, the last one listed wins.
		String mode = "0";
		if(((RadioButton) findViewById(R.id.bujingyinradio)).isChecked())
			mode = "0";
		if(((RadioButton) findViewById(R.id.quanjingyinradio)).isChecked())
			mode = "1";
		if(((RadioButton) findViewById(R.id.jintianradio)).isChecked())
			mode = "2";
		if(((RadioButton) findViewById(R.id.zidingyijingyinradio)).isChecked())
			mode = "3";
		// Saves the mode, the fixed second argument and the three dates, then asks for the
		// notification to be refreshed from that state.
		CustomApplication.instance.setAlarmState(mode, "1", midnight.getTime(), start.getTime(), end.getTime());
		CustomApplication.instance.refreshNotification(false);
		
		// 结束窗口
		super.finish();
	}
	
	/**
	 * Bound in onCreate; finish reads their values and relies on onCreate having set them.
	 */
	private NumberPicker startHourPicker;
	private NumberPicker startMinutePicker;
	private NumberPicker endHourPicker;
	private NumberPicker endMinutePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jingyin_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		final ImageView backView = (ImageView) findViewById(R.id.backview);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backView.setOnTouchListener(new TouchFeedbackListener(backView));
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Hours range from 0 to 23 and minutes from 0 to 59, matching the HOUR_OF_DAY and MINUTE
        // fields that finish writes and onCreate reads. The picker between them is disabled, holds
        // one value and shows only a colon.
        startHourPicker = (NumberPicker) findViewById(R.id.hourtext1);
        startHourPicker.setMaxValue(23);
        startHourPicker.setMinValue(0);
        NumberPicker dot = (NumberPicker) findViewById(R.id.shiext1);
        dot.setMaxValue(0);
        dot.setMinValue(0);
        dot.setEnabled(false);
        dot.setDisplayedValues(new String[] { ":" });
        
        startMinutePicker = (NumberPicker) findViewById(R.id.minutetext1);
        startMinutePicker.setMaxValue(59);
        startMinutePicker.setMinValue(0);
        
        endHourPicker = (NumberPicker) findViewById(R.id.hourtext2);
        endHourPicker.setMaxValue(23);
        endHourPicker.setMinValue(0);
        NumberPicker dot2 = (NumberPicker) findViewById(R.id.shiext2);
        dot2.setMaxValue(0);
        dot2.setMinValue(0);
        dot2.setEnabled(false);
        dot2.setDisplayedValues(new String[] { ":" });
        
        endMinutePicker = (NumberPicker) findViewById(R.id.minutetext2);
        endMinutePicker.setMaxValue(59);
        endMinutePicker.setMinValue(0);
        
    	// Loads the stored state first so that the mode and window read below are current. Modes 0
    	// to 3 each check one radio; any other value leaves the radios as the layout sets them.
    	CustomApplication.instance.loadAlarmState();
    	int mode = CustomApplication.instance.getJingyinMode();
    	switch(mode) {
    	case 0:
            ((RadioButton) findViewById(R.id.bujingyinradio)).setChecked(true);
            break;
    	case 1:
            ((RadioButton) findViewById(R.id.quanjingyinradio)).setChecked(true);
            break;
    	case 2:
            ((RadioButton) findViewById(R.id.jintianradio)).setChecked(true);
        	break;
    	case 3:
            ((RadioButton) findViewById(R.id.zidingyijingyinradio)).setChecked(true);
        	break; 
    	}
    	
		// Each stored end of the window is read as a millisecond timestamp, and only its local
		// hour and minute go into the pickers. The date part is dropped here and rebuilt from the
		// current time in finish. For example, a stored start of 22:30 yesterday shows as 22 and
		// 30.
		GregorianCalendar calendar = new GregorianCalendar();
        // 开始时间
    	calendar.setTime(new Date(CustomApplication.instance.getAlarmWindow()[0]));
        int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY);
        int minute = calendar.get(GregorianCalendar.MINUTE);
        startHourPicker.setValue(hour);
        startMinutePicker.setValue(minute);
        
        // 结束时间
        calendar.setTime(new Date(CustomApplication.instance.getAlarmWindow()[1]));        
        int hour2 = calendar.get(GregorianCalendar.HOUR_OF_DAY);
        int minute2 = calendar.get(GregorianCalendar.MINUTE);
        endHourPicker.setValue(hour2);
        endMinutePicker.setValue(minute2);
	}
	
	/**
	 * Returns true without adding items, so the activity contributes nothing to the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Writes nothing into outState and does not call super; the values come back from the stored
	 * state in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
