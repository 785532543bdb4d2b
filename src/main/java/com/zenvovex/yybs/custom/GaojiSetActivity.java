/*
 * A screen opened for a result that edits a scope choice (public or single) and three track paths.
 * Initial values come from the intent extras gonggong, beijing, qianzou and houzou. Picker results
 * replace the paths as they arrive. finish returns the current values under the same extra keys
 * with RESULT_OK, so any exit through finish delivers the edits.
 */
package com.zenvovex.yybs.custom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.tool.MusicSelectCUSActivity;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.MyAdActivity;

public class GaojiSetActivity extends MyAdActivity implements View.OnClickListener {

	private RadioButton publicRadio, singleRadio;

	/**
	 * These paths start as the launching intent's extras and are replaced by picker results.
	 */
	private String qianzouPath = null;
	private String beijingPath = null;
	private String houzouPath = null;
	
	/**
	 * Records which path the pending picker result belongs to: 0 for beijingPath, 1 for
	 * qianzouPath, 2 for houzouPath. All three buttons share request code 798, so this field alone
	 * tells the results apart.
	 */
	private int pickerSlot = 0;
	
	/**
	 * Same rule as elsewhere: the last path segment, the wubeijing string when that segment is
	 * empty, and names over 25 characters cut to 25 plus "...".
	 */
	private String getFileName(String path){
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (name.isEmpty())
			name = this.getResources().getString(R.string.wubeijing);
		if(name.length()>25) name = name.substring(0,25) + "...";
		
		return name;
	}

	private void updateContentDescriptions() {
		View btnBgm = findViewById(R.id.zhengbeijingbutton);
		TextView tBgm = (TextView) findViewById(R.id.zhengbjtext);
		btnBgm.setContentDescription(
				getResources().getString(R.string.des_beijingyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue) + " " + tBgm.getText());
		View btnPre = findViewById(R.id.zhengqianzoubutton);
		TextView tPre = (TextView) findViewById(R.id.zhengqztext);
		btnPre.setContentDescription(
				getResources().getString(R.string.des_qianzouyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue) + " " + tPre.getText());
		View btnPost = findViewById(R.id.zhenghouzoubutton);
		TextView tPost = (TextView) findViewById(R.id.zhenghztext);
		btnPost.setContentDescription(
				getResources().getString(R.string.des_houzouyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue) + " " + tPost.getText());
	}

	/**
	 * Labels are written before the descriptions are rebuilt, because the descriptions copy the
	 * label text.
	 */
	private void refreshLabels() {
		((TextView) findViewById(R.id.zhengbjtext)).setText(getFileName(beijingPath));
		((TextView) findViewById(R.id.zhengqztext)).setText(getFileName(qianzouPath));
		((TextView) findViewById(R.id.zhenghztext)).setText(getFileName(houzouPath));
		updateContentDescriptions();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Only the public radio's state is returned; false means the single option was chosen.
		intent.putExtra("gonggong", publicRadio.isChecked());
		intent.putExtra("beijing", beijingPath);		
		intent.putExtra("qianzou", qianzouPath);
		intent.putExtra("houzou", houzouPath);

		// The result is RESULT_OK even when nothing changed, so the caller always receives all
		// four values.
		setResult(RESULT_OK, intent);

		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 798 must match the request code used in onClick. A missing intent or
		// file extra leaves the slot unchanged.
		if(resultCode == RESULT_OK && requestCode == 798){
			if (data != null) {
				final String filename = data.getStringExtra("file");
				if (filename != null){
					// For example, after the prelude button set pickerSlot to 1, the returned file
					// replaces qianzouPath and the labels are redrawn.
					if(pickerSlot == 0)beijingPath = filename;
					else if(pickerSlot == 1)qianzouPath = filename;
					else if(pickerSlot == 2)houzouPath = filename;
					refreshLabels();
				}
			}
		}
		// Called for every result, including ones this screen ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.zhengbeijingbutton) {
			// The slot is set before the picker starts, so onActivityResult can route the returned
			// file to the right path.
			pickerSlot = 0;
			Intent i = new Intent(this, MusicSelectCUSActivity.class);
			i.putExtra("file", beijingPath);
			// The picker is passed the current path and the wu flag set to true, for each of the
			// three slots.
			i.putExtra("wu", true);
			startActivityForResult(i,798);
		} else if (view.getId() == R.id.zhengqianzoubutton) {
			pickerSlot = 1;
			Intent i = new Intent(this, MusicSelectCUSActivity.class);
			i.putExtra("file", qianzouPath);
			i.putExtra("wu", true);
			startActivityForResult(i,798);
		} else if (view.getId() == R.id.zhenghouzoubutton) {
			pickerSlot = 2;
			Intent i = new Intent(this, MusicSelectCUSActivity.class);
			i.putExtra("file", houzouPath);
			i.putExtra("wu", true);
			startActivityForResult(i,798);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gaoji_activity_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		ImageView back = (ImageView) findViewById(R.id.backview);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		back.setOnTouchListener(new TouchFeedbackListener(back));
		
		this.findViewById(R.id.zhengbeijingbutton).setOnClickListener(this);
		this.findViewById(R.id.zhengqianzoubutton).setOnClickListener(this);
		this.findViewById(R.id.zhenghouzoubutton).setOnClickListener(this);
		// Defaults to the public option when the launching intent has no gonggong extra.
		boolean isPublic = getIntent().getBooleanExtra("gonggong", true);

		publicRadio = (RadioButton) this.findViewById(R.id.publicset);
		publicRadio.setChecked(isPublic);
		singleRadio = (RadioButton) this.findViewById(R.id.singleset);
		singleRadio.setChecked(!isPublic);

		beijingPath = getIntent().getStringExtra("beijing");
		qianzouPath = getIntent().getStringExtra("qianzou");
		houzouPath = getIntent().getStringExtra("houzou");
		// Labels are drawn only after all three paths are read from the intent.
		refreshLabels();
	}

}
