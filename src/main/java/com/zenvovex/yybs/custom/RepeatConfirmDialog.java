/*
 * Backs the confirm dialog shown when a reminder's toggle is turned off and its date is not "0",
 * with two outcomes. Skipping keeps the reminder on, records skips under its name and rewrites the
 * row label in red; closing moves the file to the closed directory like the direct path in
 * ItemClickListener. Both read and write the row through the listener's holder.
 */
package com.zenvovex.yybs.custom;

import android.app.Activity;
import android.graphics.Color;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.io.File;

class RepeatConfirmDialog extends AlarmDialog {
	/**
	 * Destination in the closed directory, as computed by the listener.
	 */
	final File file;
	final ItemClickListener listener;
	final String name;
	
	RepeatConfirmDialog(ItemClickListener listener, Activity activity, File target, String name) {
		super(activity);
		this.listener = listener;
		this.file = target;
		this.name = name;
	}

	@Override
	protected void onSkipClicked() {
		Integer repeatTimes = (Integer)(listener.holder.data.get("c"));
		CustomApplication.instance.addCustomCount(name, repeatTimes);
		Integer skipped = CustomApplication.instance.getCustomCount(name);
		if (skipped == null) {
			skipped = 0;
		}

		String newNextRingLabel = CustomApplication.computeNextLabelQuick((Integer)listener.holder.data.get("h"), 
																		  (Integer)listener.holder.data.get("m"), 
																		  (Integer)listener.holder.data.get("s"), 
																		  (Integer)listener.holder.data.get("w"), 
																		  (Boolean)listener.holder.data.get("z1"), 
																		  (Boolean)listener.holder.data.get("z2"), 
																		  (Boolean)listener.holder.data.get("z3"), 
																		  (Boolean)listener.holder.data.get("z4"), 
																		  (Boolean)listener.holder.data.get("z5"), 
																		  (Boolean)listener.holder.data.get("z6"), 
																		  (Boolean)listener.holder.data.get("z7"),
																		  false,
																		  false,
																		  false,
																		  repeatTimes, 
																		  (Integer)listener.holder.data.get("j"),
																		  "", "", skipped);

		// Ceiling of skipped divided by repeat times: 7 skipped with c = 3 gives 2 + 1 = 3, while
		// 6 gives exactly 2.
		Integer skippedTimes = (skipped)/repeatTimes + (((skipped)%repeatTimes) == 0 ? 0 : 1);
		String newText = listener.adapter.activity.getResources().getString(R.string.yitiaoguo) + skippedTimes 
				             + listener.adapter.activity.getResources().getString(R.string.tiaoguoci) 
				             + " " + newNextRingLabel;
		// Stored in the row map as well as shown, so the text survives the row being rebound.
		listener.holder.data.put("chongfu", newText);
		listener.holder.chongfuView.setText(newText);
    	listener.holder.chongfuView.setTextColor(Color.RED); 
	}
	
	@Override
	protected void onCloseClicked() {
    	// Unchecks first and rechecks if the move fails, so the toggle stays on while the file was
    	// not moved.
    	listener.holder.openButton.setChecked(false);
		if (!listener.adapter.relocateFile(file, listener.holder, listener.holder.data, name)) {
			listener.holder.openButton.setChecked(true);
			return;
		}
    	listener.holder.data.put("open", "0");
    	String unopenedLabel = listener.adapter.activity.getResources().getString(R.string.weikaiqi);
    	listener.holder.data.put("chongfu", unopenedLabel);
    	listener.holder.chongfuView.setText(unopenedLabel);
    	listener.holder.chongfuView.setTextColor(listener.adapter.grayColor); 
	}
}
