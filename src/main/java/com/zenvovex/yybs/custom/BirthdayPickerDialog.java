/*
 * Lets the user pick a birthday's month and day, solar or lunar, plus an optional year, and
 * returns the choice through two abstract callbacks. The constructor parses the incoming month and
 * day strings, where an N marks lunar, fills the pickers and routes every control to this object.
 * Radio clicks and month changes rerun updateDayRange so the day picker offers no more days than
 * the month allows, and the checkbox shows or hides the year row. OK and cancel both close through
 * cancel, which undoes the dimming from show, before onConfirmed or onCancelled run; subclasses
 * then read getYear, getMonth and getDay.
 */
package com.zenvovex.yybs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;

import net.simonvt.numberpicker.NumberPicker;

public abstract class BirthdayPickerDialog extends Dialog implements android.view.View.OnClickListener, NumberPicker.OnValueChangeListener {
	/**
	 * Width in dp; the constructor multiplies it by screen density, so a density of 2.0 gives a
	 * 560 px wide dialog.
	 */
	private static int dialogWidth = 280;
	private Activity activity;
    private RadioButton solarRadio;
	private RadioButton lunarRadio;
	private CheckBox birthdayCheckBox;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	/**
	 * Year the picker is reset to whenever the year row is shown; if no year was passed it stays
	 * null or empty until setYearVisible(true) sets it to 1980.
	 */
	private String birthYear = null;
	public TextView okButton;
	public TextView cancelButton;

	public BirthdayPickerDialog(Activity activity, String monthText, String dayText, String year) {
		super(activity, R.drawable.dialog_styles);
		this.activity = activity;
		setContentView(R.layout.yueri_dialog_layout_title);
		Window window = getWindow();
		WindowManager.LayoutParams lps = window.getAttributes();
		float screenDensity = getScreenDensity(activity);
		lps.width = (int)(dialogWidth * screenDensity);
		lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lps.gravity = Gravity.CENTER;
		window.setAttributes(lps);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		yearPicker = (NumberPicker)findViewById(R.id.niantext);
		yearPicker.setMaxValue(2199);
		yearPicker.setMinValue(1801);
		yearPicker.setOnValueChangedListener(this);

		// A disabled picker with the single value 0 and one displayed string acts as a fixed unit
		// label beside the year column; the same variable is reused below for the month and day
		// labels.
		NumberPicker unitPicker = (NumberPicker)findViewById(R.id.nianfentext);
		unitPicker.setMaxValue(0);
		unitPicker.setMinValue(0);
		unitPicker.setEnabled(false);
		unitPicker.setDisplayedValues(new String[] { activity.getResources().getString(R.string.nianlabel) });
		
		birthdayCheckBox = (CheckBox)findViewById(R.id.shengricheckbox);
		birthdayCheckBox.setOnClickListener(this);
		birthYear = year;
		// A non-empty year also ticks the checkbox; it must be numeric, or Integer.valueOf throws
		// NumberFormatException.
		if (year != null && !year.isEmpty()) {
			yearPicker.setValue(Integer.valueOf(year));
			birthdayCheckBox.setChecked(true);
		} else {
			birthdayCheckBox.setChecked(false);			
		}
		setYearVisible(year != null && !birthYear.isEmpty());
		
		monthPicker = (NumberPicker)findViewById(R.id.hourtext);
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		// The month string is digits with an optional N for lunar: "N3" becomes 3 and, below,
		// checks the lunar radio.
		monthPicker.setValue(Integer.valueOf(monthText.replace("N", "")));
		monthPicker.setOnValueChangedListener(this);
		solarRadio = (RadioButton)findViewById(R.id.yangliradio);
		lunarRadio = (RadioButton)findViewById(R.id.nongliradio);
		if (monthText.contains("N")) {
			lunarRadio.setChecked(true);
		} else {
			solarRadio.setChecked(true);
		}
		solarRadio.setOnClickListener(this);
		lunarRadio.setOnClickListener(this);
		
		unitPicker = (NumberPicker)findViewById(R.id.shiext);
		unitPicker.setMaxValue(0);
		unitPicker.setMinValue(0);
		unitPicker.setEnabled(false);
		unitPicker.setDisplayedValues(new String[] { activity.getResources().getString(R.string.yuelabel) });

		unitPicker = (NumberPicker)findViewById(R.id.fentext);
		unitPicker.setMaxValue(0);
		unitPicker.setMinValue(0);
		unitPicker.setDisplayedValues(new String[] { activity.getResources().getString(R.string.rilabel) });
		unitPicker.setEnabled(false);

		dayPicker = (NumberPicker)findViewById(R.id.minutetext);
		dayPicker.setMaxValue(31);
		dayPicker.setMinValue(1);
		// Day strings may carry F and N markers; both are stripped before parsing, so "FN12"
		// yields 12.
		dayPicker.setValue(Integer.valueOf(dayText.replace("F", "").replace("N", "")));
		
		// Runs after the radios are set, because updateDayRange reads the lunar radio to choose
		// the cap.
		updateDayRange(Integer.valueOf(monthText.replace("N", "")));
		
		okButton = (TextView)findViewById(R.id.okbutton);
		okButton.setText(BirthdayPickerDialog.this.activity.getResources().getString(R.string.queding));
		okButton.setOnClickListener(this);
		okButton.setOnTouchListener(new TouchFeedbackListener(okButton));

		cancelButton = (TextView)findViewById(R.id.cancelbutton);
		cancelButton.setText(BirthdayPickerDialog.this.activity.getResources().getString(R.string.quxiao));
		cancelButton.setOnClickListener(this);
		cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));
		
		// Outside taps do not close the dialog; the buttons and the back key go through cancel,
		// which also restores the dimmed activity window.
		this.setCanceledOnTouchOutside(false);
	}
	
	private float getScreenDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}
	
	/**
	 * Lunar months cap days at 30 whatever the month, without touching the current value. Solar
	 * caps follow the month length, with February fixed at 29 since no year is consulted; the
	 * value is lowered before the cap, so day 31 moved to April shows 30, and 30 or 31 moved to
	 * February shows 29.
	 */
	private void updateDayRange(int month) {
		if (lunarRadio.isChecked()) {
			dayPicker.setMaxValue(30);
			return;
		}
		
		switch(month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			dayPicker.setMaxValue(31);
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			if (dayPicker.getValue() == 31) {
				dayPicker.setValue(30);
			}
			dayPicker.setMaxValue(30);
			break;
		case 2:
			if (dayPicker.getValue() == 31 || dayPicker.getValue() == 30) {
				dayPicker.setValue(29);
			}
			dayPicker.setMaxValue(29);
			break;
		}
	}
	
	/**
	 * Hiding gives the year row zero width, height and weight; showing gives it wrap-content size
	 * with weight 1 and resets the picker to birthYear, so a year scrolled before hiding is not
	 * kept.
	 */
	private void setYearVisible(boolean visible) {
		if (visible) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			findViewById(R.id.nianlayout).setLayoutParams(layoutParams);
			if (birthYear == null || birthYear.isEmpty()) {
				birthYear = "1980";
			}
			yearPicker.setValue(Integer.valueOf(birthYear));
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0, 0.0f);
			findViewById(R.id.nianlayout).setLayoutParams(layoutParams);	        
		}
	}
	
	/**
	 * Halves the host activity window's alpha while the dialog is up; restoreWindow sets it back
	 * to 1.
	 */
	private void dimWindow() {
		WindowManager.LayoutParams lps = activity.getWindow().getAttributes();
		lps.alpha = 0.5f;
		lps.dimAmount = 0.5f;
		activity.getWindow().setAttributes(lps);
	}
	
	private void restoreWindow() {
		WindowManager.LayoutParams lps = activity.getWindow().getAttributes();
		lps.alpha = 1.0f;
		lps.dimAmount = 1.0f;
		activity.getWindow().setAttributes(lps);
	}
	
	/**
	 * Returns null when the year checkbox is off, even though the year picker still holds a value.
	 */
	public String getYear() {
		if (birthdayCheckBox.isChecked()) {
			return String.valueOf(yearPicker.getValue());
		}
		return null;
	}

	public String getDay() {
		return String.valueOf(dayPicker.getValue());
	}

	@Override
	public void cancel() {
		super.cancel();
		restoreWindow();
	}

	/**
	 * Lunar months get an N prefix, the same form the constructor parses: month 3 comes back as
	 * "N3" with lunar checked and "3" with solar.
	 */
	public String getMonth() {
		if (solarRadio.isChecked()) {
			return String.valueOf(monthPicker.getValue());
		}
		return "N" + String.valueOf(monthPicker.getValue());
	}

	@Override
	public void onClick(View v) {
		// Closes, and so restores the window, before calling back. The checkbox click only toggles
		// the year row, and a radio click only moves the day cap.
		if (v.getId() == R.id.okbutton) {
			this.cancel();
			onConfirmed();
		} else if (v.getId() == R.id.cancelbutton) {
			this.cancel();
			onCancelled();
		} else if (v.getId() == R.id.shengricheckbox) {
			setYearVisible(birthdayCheckBox.isChecked());
		} else if (v.getId() == R.id.yangliradio || v.getId() == R.id.nongliradio) {
			updateDayRange(monthPicker.getValue());
		} 
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    	// Only month changes adjust the day cap here; year changes leave it as it is.
    	if (picker == monthPicker) {
    		updateDayRange(newVal);
    	}
	}
	
	protected abstract void onConfirmed();
	protected abstract void onCancelled();
	
	@Override
	public void show() {
		// Dimming runs only after super.show, so the activity is dimmed once the dialog is on
		// screen.
		super.show();
		dimWindow();
	}
}
