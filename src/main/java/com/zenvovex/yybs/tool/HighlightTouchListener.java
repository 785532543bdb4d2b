/*
 * Gives a view a light grey background while it is pressed, then puts back its previous solid
 * color on release or cancel.
 */
package com.zenvovex.yybs.tool;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

public class HighlightTouchListener implements View.OnTouchListener {
	/**
	 * Opaque white is restored when no color was captured.
	 */
	private int lastBackground = Color.WHITE;
	private int pressedColor = Color.rgb(0xef, 0xef, 0xf0);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			ColorDrawable bg = (ColorDrawable)v.getBackground();
			if( bg != null )
				lastBackground = bg.getColor();
			v.setBackgroundColor(pressedColor);
			// Returning false for every action leaves the event unconsumed, so the view's own
			// click handling still runs.
			return false;
		} else if( action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP ) {
			v.setBackgroundColor(lastBackground);
			return false;
		}
		return false;
	}
}
