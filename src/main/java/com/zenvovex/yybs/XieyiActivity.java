/*
 * Portrait page that shows text from its layout, with a back image that closes it. On KitKat and
 * later the status and navigation bars are made translucent.
 */
package com.zenvovex.yybs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.TouchFeedbackListener;

public class XieyiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieyi_activity_layout);

		// The page is locked to portrait whatever the device's rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
		ImageView backButton = (ImageView) findViewById(R.id.backview);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The touch listener gives visual feedback on press; the click listener above does the
		// closing.
		backButton.setOnTouchListener(new TouchFeedbackListener(backButton));
		TextView xieyi = (TextView) findViewById(R.id.center_content);
		// Without a movement method a plain TextView does not scroll, so text taller than the view
		// could not be reached.
		xieyi.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

}
