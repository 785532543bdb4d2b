/*
 * Lets the user pick a day of the month, solar or lunar, with an optional countdown flag, and
 * returns it as one encoded string. The incoming dayText uses the same code getResult builds: an
 * optional F for countdown, an optional N for lunar, then the number. Radio clicks reset the day
 * cap, the checkbox swaps the unit label, and both are read back when getResult is called. As in
 * the birthday dialog, show dims the host activity's window and cancel restores it before
 * onConfirmed or onCancelled run.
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
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;

import net.simonvt.numberpicker.NumberPicker;

public abstract class DayPickerDialog extends Dialog implements android.view.View.OnClickListener {
	private static int dialogWidth = 280;
	private Activity activity;
    private RadioButton solarRadio;
	private RadioButton lunarRadio;
	/**
	 * One-value disabled label column whose text follows the countdown checkbox; the anonymous
	 * listener below reaches it through this field.
	 */
	NumberPicker unitPicker;
	private CheckBox countdownCheckBox;
	private NumberPicker dayPicker;
	public TextView okButton;
	public TextView cancelButton;

	public DayPickerDialog(Activity activity, String dayText) {
		super(activity, R.drawable.dialog_styles);
		this.activity = activity;
		setContentView(R.layout.ri_dialog_layout_title);
		Window window = getWindow();
		WindowManager.LayoutParams lps = window.getAttributes();
		float screenDensity = getScreenDensity(activity);
		lps.width = (int)(dialogWidth * screenDensity);
		lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lps.gravity = Gravity.CENTER;
		window.setAttributes(lps);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		unitPicker = (NumberPicker)findViewById(R.id.fentext);
		unitPicker.setMaxValue(0);
		unitPicker.setMinValue(0);
		unitPicker.setEnabled(false);
		// The starting label matches the F flag: the tian string for countdown, rilabel otherwise.
		if (dayText.contains("F")) {
			unitPicker.setDisplayedValues(new String[] { activity.getResources().getString(R.string.tian) });
		} else {
			unitPicker.setDisplayedValues(new String[] { activity.getResources().getString(R.string.rilabel) });
		}
		dayPicker = (NumberPicker)findViewById(R.id.minutetext);
		dayPicker.setMaxValue(31);
		dayPicker.setMinValue(1);
		// Both markers are stripped before parsing, so "FN12" gives 12; any other non-digit left
		// over makes Integer.valueOf throw.
		dayPicker.setValue(Integer.valueOf(dayText.replace("N", "").replace("F", "")));
		solarRadio = (RadioButton)findViewById(R.id.yangliradio);
		lunarRadio = (RadioButton)findViewById(R.id.nongliradio);
		if (dayText.contains("N")) {
			lunarRadio.setChecked(true);
		} else {
			solarRadio.setChecked(true);
		}
		solarRadio.setOnClickListener(this);
		lunarRadio.setOnClickListener(this);
		
		countdownCheckBox = (CheckBox)findViewById(R.id.daoshucheckbox);
		// Set before the listener is attached, so this initial state does not fire it; the label
		// chosen above already matches.
		countdownCheckBox.setChecked(dayText.contains("F"));
		countdownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (countdownCheckBox.isChecked()) {
					unitPicker.setDisplayedValues(new String[] { DayPickerDialog.this.activity.getResources().getString(R.string.tian) });
				} else {
					unitPicker.setDisplayedValues(new String[] { DayPickerDialog.this.activity.getResources().getString(R.string.rilabel) });
				}
			}
		});
		
		// Lunar days are capped at 30 and solar days at 31. The cap follows the radio state set
		// above, and again on each radio click.
		updateDayRange();
		
		okButton = (TextView)findViewById(R.id.okbutton);
		okButton.setText(DayPickerDialog.this.activity.getResources().getString(R.string.queding));
		okButton.setOnClickListener(this);
		
		cancelButton = (TextView)findViewById(R.id.cancelbutton);
		cancelButton.setText(DayPickerDialog.this.activity.getResources().getString(R.string.quxiao));
		cancelButton.setOnClickListener(this);

		okButton.setOnTouchListener(new TouchFeedbackListener(okButton));
		cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));
		this.setCanceledOnTouchOutside(false);
	}
	
	private float getScreenDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}
	
	/**
	 * Sets only the cap, 30 for lunar and 31 for solar; unlike the birthday dialog it ignores the
	 * month and never sets the day value.
	 */
	private void updateDayRange() {
		if (lunarRadio.isChecked()) {
			dayPicker.setMaxValue(30);
		} else {
			dayPicker.setMaxValue(31);
		}
	}
	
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
	
	@Override
	public void cancel() {
		super.cancel();
		restoreWindow();
	}

	/**
	 * F comes first, then N for lunar, then the day: countdown, lunar, day 5 gives "FN5", while
	 * solar without countdown gives "5". The result is never empty, since the day is always
	 * appended.
	 */
	public String getResult() {
		String result = "";
		if (countdownCheckBox.isChecked()) {
			result += "F";
		}
		if (solarRadio.isChecked()) {
			result += String.valueOf(dayPicker.getValue());
		} else {
			result += "N" + String.valueOf(dayPicker.getValue());
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// OK and cancel close the dialog first. The picker values remain readable afterwards for
		// onConfirmed. A radio click only moves the day cap.
		if (v.getId() == R.id.okbutton || v.getId() == R.id.cancelbutton) {
			this.cancel();
		}
		if (v.getId() == R.id.okbutton) {
			onConfirmed();
		} else if (v.getId() == R.id.cancelbutton) {
			onCancelled();
		} else if (v.getId() == R.id.yangliradio) {
			updateDayRange();
		} else if (v.getId() == R.id.nongliradio) {
			updateDayRange();
		}
	}
	
	protected abstract void onConfirmed();
	protected abstract void onCancelled();

	@Override
	public void show() {
		super.show();
		dimWindow();
	}
}
