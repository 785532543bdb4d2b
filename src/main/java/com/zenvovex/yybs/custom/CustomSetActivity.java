/*
 * A settings screen that writes each change straight to CustomApplication: four calendar
 * checkboxes, an auto-volume toggle, and three buttons that each open MusicSelectActivity with the
 * path of one track file. onStart reloads every control and track label from the application. It
 * does this inside the restoringState guard, so the reload does not write the values back. Leaving
 * through finish makes the application reload its schedules.
 */
package com.zenvovex.yybs.custom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.tool.MusicSelectActivity;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.MyAdActivity;

public class CustomSetActivity extends MyAdActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private CustomApplication app ;
	
	private CheckBox nongliCheckBox;
	private CheckBox yangliCheckBox;
	private CheckBox xingqiCheckBox;
	private CheckBox jieqiCheckBox;
	
	private ToggleButton autoVolumeToggle ;
	
	/**
	 * Takes the text after the last '/', falls back to the wubeijing string when that text is
	 * empty, and truncates anything over 25 characters to 25 plus "...". For example,
	 * "/music/a.mp3" gives "a.mp3", "/music/" gives the fallback, and a path with no '/' is kept
	 * whole, because lastIndexOf returns -1.
	 */
	private String getFileName(String path){
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (name.isEmpty())
			name = this.getResources().getString(R.string.wubeijing);
		if(name.length()>25) name = name.substring(0,25) + "...";
		return name ;
	}
	
	/**
	 * setChecked fires the change listeners, so restoring without this flag would write every
	 * value back to the application.
	 */
	private boolean restoringState = false; // 关键：恢复中=true，进入onCheckedChanged里面最顶部先return;

	/**
	 * Builds each button's accessibility description from the current label text, so it must run
	 * after the labels are set.
	 */
	private void updateContentDescriptions() {
		View btnBgm = findViewById(R.id.naobeijingbutton);
		TextView tBgm = (TextView) findViewById(R.id.naobjtext);
		btnBgm.setContentDescription(
				getResources().getString(R.string.des_beijingyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue) + " " + tBgm.getText());
		View btnPre = findViewById(R.id.naoqianzoubutton);
		TextView tPre = (TextView) findViewById(R.id.naoqztext);
		btnPre.setContentDescription(
				getResources().getString(R.string.des_qianzouyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue) + " " + tPre.getText());
		View btnPost = findViewById(R.id.naohouzoubutton);
		TextView tPost = (TextView) findViewById(R.id.naohztext);
		btnPost.setContentDescription(
				getResources().getString(R.string.des_houzouyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue) + " " + tPost.getText());
	}

	private void saveSettings(){
		((CustomApplication)getApplication()).reloadSchedules(true);
				
	}


	@Override
	public void finish() {
		// Every exit path that calls finish, including the back arrow, triggers the schedule
		// reload first.
		saveSettings();
		super.finish();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (restoringState) return;
		// The array order is nongli, xingqi, yangli, jieqi, then a fixed false. This differs from
		// the field order and must match the indexes 0 to 3 that onStart reads.
		if(buttonView.getId() == R.id.nonglitextc || buttonView.getId() == R.id.yanglitextc || buttonView.getId() == R.id.xingqitextc || buttonView.getId() == R.id.jieqitextc)
			app.setCustomFlags(new Boolean[]{nongliCheckBox.isChecked(),xingqiCheckBox.isChecked(),yangliCheckBox.isChecked(),jieqiCheckBox.isChecked(),false});
	}

	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.naobeijingbutton){
			Intent i = new Intent(this,
					MusicSelectActivity.class);
			// No result is read from the picker here; the labels are refreshed when onStart runs
			// again on return to this screen.
			i.putExtra("file", CustomApplication.instance.getNaozhongBjFile().getAbsolutePath());
			startActivity(i);
		}else if (view.getId() == R.id.naoqianzoubutton){
			Intent i = new Intent(this,
					MusicSelectActivity.class);
			i.putExtra("file", CustomApplication.instance.getNaozhongqzFile().getAbsolutePath());
			startActivity(i);		
		}else if (view.getId() == R.id.naohouzoubutton ){
			Intent i = new Intent(this,
					MusicSelectActivity.class);
			i.putExtra("file", CustomApplication.instance.getNaozhonghzFile().getAbsolutePath());
			startActivity(i);		
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customset);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		app = (CustomApplication)getApplication();     
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Translucent status and navigation bars are requested only on KITKAT and above.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        ImageView back = (ImageView) findViewById(R.id.backview);
        back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        back.setOnTouchListener(new TouchFeedbackListener(back));
        
        nongliCheckBox = (CheckBox) this.findViewById(R.id.nonglitextc);
		yangliCheckBox = (CheckBox) this.findViewById(R.id.yanglitextc);
		xingqiCheckBox = (CheckBox) this.findViewById(R.id.xingqitextc);
		jieqiCheckBox = (CheckBox) this.findViewById(R.id.jieqitextc);
		
		autoVolumeToggle = (ToggleButton) this.findViewById(R.id.cautoliangbutton);
		
		nongliCheckBox.setOnCheckedChangeListener(this);
		xingqiCheckBox.setOnCheckedChangeListener(this);
		yangliCheckBox.setOnCheckedChangeListener(this);
		jieqiCheckBox.setOnCheckedChangeListener(this);
		
		this.findViewById(R.id.naobeijingbutton).setOnClickListener(this);
		this.findViewById(R.id.naoqianzoubutton).setOnClickListener(this);
		this.findViewById(R.id.naohouzoubutton).setOnClickListener(this);
		
		autoVolumeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (restoringState) return;
				// Saves the toggle state at once, unless onStart is restoring the controls.
				app.setCAutoVolume(autoVolumeToggle.isChecked());
			}
		});

	}


	@Override
	protected void onStart() {
		// Raised before any setChecked call and lowered only after all controls are filled, so
		// neither change listener writes during the restore.
		restoringState = true;
		Boolean []flags = app.getCustomFlags();
		nongliCheckBox.setChecked(flags[0]);
		xingqiCheckBox.setChecked(flags[1]);
		yangliCheckBox.setChecked(flags[2]);
		jieqiCheckBox.setChecked(flags[3]);
		
		autoVolumeToggle.setChecked(app.getCAutoVolume());
		
		((TextView)this.findViewById(R.id.naobjtext)).setText(getFileName(CustomApplication.instance.readNaozhongBj()));
		((TextView)this.findViewById(R.id.naoqztext)).setText(getFileName(CustomApplication.instance.readNaozhongqz()));
		((TextView)this.findViewById(R.id.naohztext)).setText(getFileName(CustomApplication.instance.readNaozhonghz()));

		restoringState = false;
		// Runs after the track labels are refreshed, so the descriptions name the current files.
		updateContentDescriptions();
		super.onStart();
	}


	/**
	 * super is not called, so no view state is saved; onStart rebuilds all controls from the
	 * application anyway.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}

}
