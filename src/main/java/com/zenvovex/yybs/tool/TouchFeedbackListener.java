package com.zenvovex.yybs.tool;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the target view while the touched view is pressed and gives the target back the alpha it
 * had on down. The target may be another view than the touched one (a label dims its icon). It
 * always returns false, so click handling still runs.
 */
public class TouchFeedbackListener implements View.OnTouchListener {
	private View target;
	private float lastAlpha = 1f;

	public TouchFeedbackListener(View target) {
		this.target = target;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			lastAlpha = target.getAlpha();
			target.setAlpha(lastAlpha * 0.5f);
		} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			target.setAlpha(lastAlpha);
		}
		return false;
	}
}
