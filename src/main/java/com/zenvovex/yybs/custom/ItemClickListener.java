/*
 * Handles taps on a reminder row's on/off toggle by moving the reminder's file between the open
 * and closed directories and updating the row to match. The adapter creates one per row holder, so
 * it acts on whichever item that holder is bound to at tap time. Turning on moves the file at
 * once; turning off moves it at once when the date is "0", and otherwise opens RepeatConfirmDialog
 * to choose between skipping and closing.
 */
package com.zenvovex.yybs.custom;

import android.view.View;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;

import java.io.File;

class ItemClickListener implements View.OnClickListener {

	final ReminderAdapter adapter;
	final ItemViewHolder holder;
	
	ItemClickListener(ReminderAdapter adapter, ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
    	// ToggleButton flips itself before onClick runs, so this is the state the user asked for;
    	// the button is then forced back on until a move succeeds or closing is confirmed.
    	boolean enabled = holder.openButton.isChecked();
		if (!holder.openButton.isChecked()) {
	    	holder.openButton.setChecked(true);
    	}
		
		String name = new File(holder.pathname).getName();
    	// The target lies in the open directory when turning on and the closed one when turning
    	// off; if it equals the current path the file is already there and nothing changes.
    	File target = new File((enabled ? CustomApplication.getOpenDir() :  CustomApplication.getCloseDir())  + name);
	    if (!target.getAbsolutePath().equals(holder.pathname)) {
	    	if (!enabled) {
	    		// Only date "0" closes directly; a null or any other date goes through the confirm
	    		// dialog, and the toggle stays on meanwhile.
	    		if (holder.date != null && holder.date.equals("0")) {
	    	    	holder.openButton.setChecked(false);
					// A failed move leaves the reminder on, as its file still is.
					if (!adapter.relocateFile(target, holder, holder.data, name)) {
						holder.openButton.setChecked(true);
						return;
					}
			    	holder.data.put("open", "0");
			    	String unopenedLabel = adapter.activity.getResources().getString(R.string.weikaiqi);
			    	holder.data.put("chongfu", unopenedLabel);
			    	holder.chongfuView.setText(unopenedLabel);
			    	holder.chongfuView.setTextColor(adapter.grayColor);
	    		} else {
	    			RepeatConfirmDialog dialog = new RepeatConfirmDialog(this, adapter.activity, target, name);
	    			dialog.show();
	    		}
		    } 
	    	/* [START] enabling a reminder */
	    	else {
				if (!adapter.relocateFile(target, holder, holder.data, name)) {
					holder.openButton.setChecked(false);
					return;
				}
		    	holder.data.put("open", "1");
				// The values read below must be stored as Integer and Boolean under these keys, or
				// the casts throw ClassCastException.
				String chongfu2 = (String)holder.data.get("chongfu2");
				String newNextRingLabel = CustomApplication.computeNextLabelQuick((Integer)holder.data.get("h"), 
																				  (Integer)holder.data.get("m"), 
																				  (Integer)holder.data.get("s"), 
																				  (Integer)holder.data.get("w"), 
																				  (Boolean)holder.data.get("z1"), 
																				  (Boolean)holder.data.get("z2"), 
																				  (Boolean)holder.data.get("z3"), 
																				  (Boolean)holder.data.get("z4"), 
																				  (Boolean)holder.data.get("z5"), 
																				  (Boolean)holder.data.get("z6"), 
																				  (Boolean)holder.data.get("z7"),
																				  false,
																				  false,
																				  false,
																				  (Integer)holder.data.get("c"), 
																				  (Integer)holder.data.get("j"),
																				  "", "", 0);
				holder.chongfuView.setText(newNextRingLabel + chongfu2);
		    	holder.chongfuView.setTextColor(adapter.grayColor); 
			}
	    	/* [END] enabling a reminder */
    	} 
	}
}
