/*
 * Implements a settings screen that mirrors values kept on CustomApplication.instance: five groups
 * of four check boxes, several toggles, six seek bars, a press counter, a colour button and three
 * music pickers. onCreate looks up every view and wires its listener, and onStart copies the
 * stored values back into those views while the shared loading flag is true, so the listeners do
 * not write them back. After that, each user change is written straight to CustomApplication.
 * Changes to the colour, the "w" box group and the dianjibaoshi toggle also refresh the widget
 * through AlarmWidgetProvider.updateWidget. The colour picker returns its result through request
 * code 99, while the music pickers are started without a result.
 */
package com.zenvovex.yybs.kuai;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.AtTimePlayService;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.tool.ColorPickerActivity;
import com.zenvovex.yybs.tool.MusicSelectActivity;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.MyAdActivity;
import com.zenvovex.yybs.zhi.AlarmWidgetProvider;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class YaoyaoSetActivity extends MyAdActivity implements OnClickListener, OnCheckedChangeListener {
	/**
	 * Each line is one group of four boxes backing one stored flag array: the unsuffixed boxes
	 * (ids ending in "s") feed the suoping flags, _a the dianyuan flags, _y the yaoyao flags, _w
	 * the zhuo-shows flags and _b the zhuo-plays flags.
	 */
	private CheckBox nongBox, yangBox, xingqiBox, jieqiBox;
	private CheckBox nongBox_a, yangBox_a, xingqiBox_a, jieqiBox_a;
	private CheckBox nongBox_y, yangBox_y, xingqiBox_y, jieqiBox_y;
	private CheckBox nongBox_w, yangBox_w, xingqiBox_w, jieqiBox_w;
	private CheckBox nongBox_b, yangBox_b, xingqiBox_b, jieqiBox_b;
	/**
	 * meizhengshu shows the zhengshu counter, and yuandianshu shows the seconds label derived from
	 * yuandianseekbar.
	 */
	private TextView meizhengshu, yuandianshu;
	private Button yansebutton;
	private SeekBar dengseekbar, yuandianseekbar;
	private ToggleButton suopingshow, dianjibaoshi, dianyuanbutton, yaobutton, zidongliangbutton;
	/**
	 * Each box says whether the seek bar under it in the next line has its own stored volume; an
	 * unchecked box stores an empty string instead of a number.
	 */
	private CheckBox yaoyines, suoyines, yuandinges, buttonges;
	private SeekBar yaoyinseekbar, suoyinseekbar, yuandingseekbar, buttonseekbar;
	private ToggleButton suopingsen;
	// Set while the views are filled from the settings, so listeners don't write back
	private boolean loading = false;
	/**
	 * Kept between 2 and 8 by the plus and minus handlers in onClick, and overwritten in onStart
	 * from the stored count.
	 */
	private int zhengshu = 2;
	/**
	 * Resource strings loaded in onCreate and used only to build the seconds label.
	 */
	private String dianyuansu = "";
	private String miao = "";
	/**
	 * Reads the count from zhengnumtext, so it must run after meizhengshu has been given its new
	 * text.
	 */
	private void refreshZhengnumDescription() {
		setCountDescriptions(this, findViewById(R.id.zhengnumjia), findViewById(R.id.zhengnumjian),
				findViewById(R.id.zhengnumtext), R.string.des_anjiancishu);
	}
	/**
	 * Takes the text after the last "/". A path with no "/" gives index -1 + 1 = 0, so the whole
	 * string is kept. An empty result, such as a path ending in "/", becomes the wubeijing string.
	 * Names over 25 characters keep their first 25 and gain "...", so a 30-character name becomes
	 * 28 characters. A null path would throw.
	 */
	private String shortFileName(String path) {
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (name.isEmpty())
			name = getResources().getString(R.string.wubeijing);
		if (name.length() > 25)
			name = name.substring(0, 25) + "...";
		return name;
	}
	/**
	 * Builds each music button's accessibility text as its label, the "current" word and the name
	 * currently shown, so it must run after onStart has filled the three text views.
	 */
	private void refreshMusicDescriptions() {
		findViewById(R.id.yaobeijingbutton).setContentDescription(
				getResources().getString(R.string.des_beijingyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue)
						+ " " + ((TextView) findViewById(R.id.yaobjtext)).getText());
		findViewById(R.id.yaoqianzoubutton).setContentDescription(
				getResources().getString(R.string.des_qianzouyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue)
						+ " " + ((TextView) findViewById(R.id.yaoqztext)).getText());
		findViewById(R.id.yaohouzoubutton).setContentDescription(
				getResources().getString(R.string.des_houzouyinyue) + " "
						+ getResources().getString(R.string.des_dangqianyinyue)
						+ " " + ((TextView) findViewById(R.id.yaohztext)).getText());
	}
	/**
	 * Gives both counter buttons a spoken description of the form label, add or minus word, the
	 * "current count" word and then the count, with no space before the count. countText must be a
	 * TextView or the cast throws.
	 */
	public static void setCountDescriptions(Activity activity,
			View addButton, View minusButton,
			View countText, int labelId) {
		String label = activity.getResources().getString(
				labelId);
		String addWord = activity.getResources().getString(
				R.string.des_jiayi);
		String currentWord = activity.getResources().getString(
				R.string.des_dangqiancishu);
		String count = ((TextView) countText).getText().toString();
		addButton.setContentDescription(label + " " + addWord + " " + currentWord + count);
		String minusWord = activity.getResources().getString(
				R.string.des_jianyi);
		minusButton.setContentDescription(label + " " + minusWord + " " + currentWord + count);
	}
	@Override
	public void finish() {
		super.finish();
	}
/**
 * Only the colour picker's request code 99 with RESULT_OK and non-null data is handled. A missing
 * extra falls back to white. The colour is stored, shown on the button and pushed to the widget,
 * and super is always called afterwards.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK && requestCode == 99) {
        if (data != null) {
            int color = data.getIntExtra("SelectedColor", Color.WHITE);
            CustomApplication.instance.setZhuoColor(color);
            yansebutton.setTextColor(color);

            AlarmWidgetProvider.updateWidget(this);
        }
    }
    super.onActivityResult(requestCode, resultCode, data);
}
	/**
	 * Rebuilds the whole five-element array for the group that owns the changed box, in the order
	 * nong, xingqi, yang, jieqi and then a constant false. onStart reads indices 0 to 3 in that
	 * same order. For example, ticking only yanglitexty stores {false, false, true, false, false}
	 * through setYaoyaoFlags.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (loading)
			return;
		if (buttonView.getId() == R.id.nonglitexty
				|| (buttonView.getId() == R.id.yanglitexty
						|| buttonView.getId() == R.id.xingqitexty || buttonView
						.getId() == R.id.jieqitexty)) {
			CustomApplication.instance.setYaoyaoFlags(new Boolean[] { nongBox_y.isChecked(),
					xingqiBox_y.isChecked(), yangBox_y.isChecked(),
					jieqiBox_y.isChecked(), false });
		} else if (buttonView.getId() == R.id.nonglitexts
				|| (buttonView.getId() == R.id.yanglitexts || buttonView
						.getId() == R.id.xingqitexts)
				|| buttonView.getId() == R.id.jieqitexts) {
			CustomApplication.instance.setSuopingFlags(new Boolean[] { nongBox.isChecked(),
					xingqiBox.isChecked(), yangBox.isChecked(),
					jieqiBox.isChecked(), false });
		} else if (buttonView.getId() == R.id.nonglitexta
				|| (buttonView.getId() == R.id.yanglitexta
						|| buttonView.getId() == R.id.xingqitexta || buttonView
						.getId() == R.id.jieqitexta)) {
			CustomApplication.instance.setDianyuanFlags(
					new Boolean[] { nongBox_a.isChecked(),
							xingqiBox_a.isChecked(), yangBox_a.isChecked(),
							jieqiBox_a.isChecked(), false });
		} else if (buttonView.getId() == R.id.nonglitextw
				|| (buttonView.getId() == R.id.yanglitextw
						|| buttonView.getId() == R.id.xingqitextw || buttonView
						.getId() == R.id.jieqitextw)) {
			// Only this group also refreshes the widget after saving.
			CustomApplication.instance.setZhuoShowsFlags(
					new Boolean[] { nongBox_w.isChecked(),
							xingqiBox_w.isChecked(), yangBox_w.isChecked(),
							jieqiBox_w.isChecked(), false });

			AlarmWidgetProvider.updateWidget(this);
		} else if (buttonView.getId() == R.id.nonglitextb
				|| buttonView.getId() == R.id.yanglitextb
				|| (buttonView.getId() == R.id.xingqitextb || buttonView
						.getId() == R.id.jieqitextb)) {
			CustomApplication.instance.setZhuoPlaysFlags(
					new Boolean[] { nongBox_b.isChecked(),
							xingqiBox_b.isChecked(), yangBox_b.isChecked(),
							jieqiBox_b.isChecked(), false });
		}
	}
	/**
	 * Each music button passes the absolute path of its current file as the "file" extra. These
	 * are plain starts with no result, and the names on screen are only re-read in onStart.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.yaobeijingbutton) {
			final Intent intent = new Intent(this, MusicSelectActivity.class);

			intent.putExtra("file", CustomApplication.instance.getYaobjFile().getAbsolutePath());

			this.startActivity(intent);
		} else if (view.getId() == R.id.yaoqianzoubutton) {
			final Intent intent = new Intent(this, MusicSelectActivity.class);

			intent.putExtra("file", CustomApplication.instance.getYaoqzFile().getAbsolutePath());

			this.startActivity(intent);
		} else if (view.getId() == R.id.yaohouzoubutton) {
			final Intent intent = new Intent(this, MusicSelectActivity.class);

			intent.putExtra("file", CustomApplication.instance.getYaohzFile().getAbsolutePath());

			this.startActivity(intent);
		} else if (view.getId() == R.id.yansebutton) {
			Intent openintent = new Intent(YaoyaoSetActivity.this,
					ColorPickerActivity.class);
			openintent.putExtra("SelectedColor",
					CustomApplication.instance.getZhuoColor());
			// The 99 here must match the request code checked in onActivityResult.
			startActivityForResult(openintent, 99);

		} else if (view.getId() == R.id.zhengnumjia) {
			// Adds one and caps the count at 8, so pressing at 8 leaves 8. The stored value is the
			// displayed text, not the int.
			zhengshu++;
			if (zhengshu > 8)
				zhengshu = 8;
			meizhengshu.setText(String.valueOf(zhengshu));
			String countText = meizhengshu.getText().toString();

			CustomApplication.instance.setDianyuanNum(countText);
			refreshZhengnumDescription();
		} else if (view.getId() == R.id.zhengnumjian) {
			// Subtracts one with a floor of 2, so pressing at 2 leaves 2.
			zhengshu--;
			if (zhengshu < 2)
				zhengshu = 2;
			meizhengshu.setText(String.valueOf(zhengshu));
			String countText = meizhengshu.getText().toString();

			CustomApplication.instance.setDianyuanNum(countText);
			refreshZhengnumDescription();
		} else if (view.getId() == R.id.duliylbuttony) {
			// These four volume boxes use click listeners, so only real taps reach here, not
			// setChecked from onStart or the seek bars. A checked box stores the bar's current
			// progress, and an unchecked one stores an empty string, which onStart reads as
			// unchecked.
			String value = "";

			if (yaoyines.isChecked()) {
				value = String.valueOf(yaoyinseekbar.getProgress());
			}

			CustomApplication.instance.writeYaoyinLiang(value);
		} else if (view.getId() == R.id.duliylbuttons) {
			String value = "";

			if (suoyines.isChecked()) {
				value = String.valueOf(suoyinseekbar.getProgress());
			}

			CustomApplication.instance.writeSuopingYinLiang(value);
		} else if (view.getId() == R.id.duliylbuttonz) {
			String value = "";

			if (yuandinges.isChecked()) {
				value = String.valueOf(yuandingseekbar.getProgress());
			}

			CustomApplication.instance.writeZhuoVolume(value);
		} else if (view.getId() == R.id.duliylbuttona) {
			String value = "";

			if (buttonges.isChecked()) {
				value = String.valueOf(buttonseekbar.getProgress());
			}

			CustomApplication.instance.writeAnyYinLiang(value);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below.
		setContentView(R.layout.yaoyaoset);

		dianyuansu = getResources().getString(R.string.lianjisudu);
		miao = getResources().getString(R.string.miao);

		// Shut the app down when the app check fails
		if (!CustomApplication.isHuaweiAllowed(this)) {
			// System.exit ends the process after the service stop, so the rest of onCreate does
			// not run in that case.
			finish();
			stopService(new Intent(this, AtTimePlayService.class));
			System.exit(0);
		}
		// Locks this screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// KITKAT is the first level with the translucent status and navigation flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		ImageView backView = (ImageView) findViewById(R.id.backview);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backView.setOnTouchListener(new TouchFeedbackListener(backView));
		// The four per-feature volume boxes, paired by suffix with the seek bars below: y with y,
		// s with s, a with a, z with z.
		yaoyines = (CheckBox) findViewById(R.id.duliylbuttony);
		suoyines = (CheckBox) findViewById(R.id.duliylbuttons);
		buttonges = (CheckBox) findViewById(R.id.duliylbuttona);
		yuandinges = (CheckBox) findViewById(R.id.duliylbuttonz);

		yaoyines.setOnClickListener(this);
		suoyines.setOnClickListener(this);
		buttonges.setOnClickListener(this);
		yuandinges.setOnClickListener(this);

		yaoyinseekbar = (SeekBar) findViewById(R.id.voibuttony);
		suoyinseekbar = (SeekBar) findViewById(R.id.voibuttons);
		buttonseekbar = (SeekBar) findViewById(R.id.voibuttona);
		yuandingseekbar = (SeekBar) findViewById(R.id.voibuttonz);
		// Seek bar ranges are not set here; onStart sets each max to the music stream's maximum
		// before setting its progress.
		yaoyinseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The fromUser flag is not checked, so programmatic setProgress lands here too, and
				// only loading keeps onStart from saving. Dragging the bar turns the separate volume
				// on.
				// The value is saved directly here, because setChecked on the box does not go
				// through onClick.
				if (!loading) {
					CustomApplication.instance.writeYaoyinLiang(String.valueOf(progress));
					yaoyines.setChecked(true);
				}
			}
		});
		suoyinseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!loading) {
					// Same pattern as the bar above: save the progress directly, then tick the
					// matching box.
					CustomApplication.instance.writeSuopingYinLiang(String.valueOf(progress));
					suoyines.setChecked(true);
				}
			}
		});
		yuandingseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!loading) {
					CustomApplication.instance.writeZhuoVolume(String.valueOf(progress));
					yuandinges.setChecked(true);
				}
			}
		});
		buttonseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!loading) {
					CustomApplication.instance.writeAnyYinLiang(String.valueOf(progress));
					buttonges.setChecked(true);
				}
			}
		});
		// The twenty group boxes are looked up here and all share this activity's
		// onCheckedChanged, which tells them apart by id.
		nongBox = (CheckBox) findViewById(R.id.nonglitexts);
		yangBox = (CheckBox) findViewById(R.id.yanglitexts);
		xingqiBox = (CheckBox) findViewById(R.id.xingqitexts);
		jieqiBox = (CheckBox) findViewById(R.id.jieqitexts);
		nongBox_a = (CheckBox) findViewById(R.id.nonglitexta);
		yangBox_a = (CheckBox) findViewById(R.id.yanglitexta);
		xingqiBox_a = (CheckBox) findViewById(R.id.xingqitexta);
		jieqiBox_a = (CheckBox) findViewById(R.id.jieqitexta);
		nongBox_y = (CheckBox) findViewById(R.id.nonglitexty);
		yangBox_y = (CheckBox) findViewById(R.id.yanglitexty);
		xingqiBox_y = (CheckBox) findViewById(R.id.xingqitexty);
		jieqiBox_y = (CheckBox) findViewById(R.id.jieqitexty);
		nongBox_w = (CheckBox) findViewById(R.id.nonglitextw);
		yangBox_w = (CheckBox) findViewById(R.id.yanglitextw);
		xingqiBox_w = (CheckBox) findViewById(R.id.xingqitextw);
		jieqiBox_w = (CheckBox) findViewById(R.id.jieqitextw);
		nongBox_b = (CheckBox) findViewById(R.id.nonglitextb);
		yangBox_b = (CheckBox) findViewById(R.id.yanglitextb);
		xingqiBox_b = (CheckBox) findViewById(R.id.xingqitextb);
		jieqiBox_b = (CheckBox) findViewById(R.id.jieqitextb);

		yansebutton = (Button) findViewById(R.id.yansebutton);

		suopingshow = (ToggleButton) findViewById(R.id.suopingshowbutton);
		dianyuanbutton = (ToggleButton) findViewById(R.id.dianyuanbutton);
		yaobutton = (ToggleButton) findViewById(R.id.yaoyaobutton);
		meizhengshu = (TextView) findViewById(R.id.zhengnumtext);

		View zhengnumjian = findViewById(R.id.zhengnumjian);
		zhengnumjian.setOnClickListener(this);
		zhengnumjian.setOnTouchListener(new TouchFeedbackListener(zhengnumjian));
		View zhengnumjia = findViewById(R.id.zhengnumjia);
		zhengnumjia.setOnClickListener(this);
		zhengnumjia.setOnTouchListener(new TouchFeedbackListener(zhengnumjia));

		dengseekbar = (SeekBar) findViewById(R.id.senseekbar);
		yuandianseekbar = (SeekBar) findViewById(R.id.dianyuansenseekbar);
		yuandianshu = (TextView) findViewById(R.id.dianyuansentext);
		zidongliangbutton = (ToggleButton) findViewById(R.id.yautoliangbutton);

		// Listeners are attached in onCreate, before onStart calls setChecked on these boxes; the
		// loading flag is what stops those calls from being saved.
		nongBox.setOnCheckedChangeListener(this);
		xingqiBox.setOnCheckedChangeListener(this);
		yangBox.setOnCheckedChangeListener(this);
		jieqiBox.setOnCheckedChangeListener(this);

		nongBox_a.setOnCheckedChangeListener(this);
		xingqiBox_a.setOnCheckedChangeListener(this);
		yangBox_a.setOnCheckedChangeListener(this);
		jieqiBox_a.setOnCheckedChangeListener(this);

		nongBox_y.setOnCheckedChangeListener(this);
		yangBox_y.setOnCheckedChangeListener(this);
		xingqiBox_y.setOnCheckedChangeListener(this);
		jieqiBox_y.setOnCheckedChangeListener(this);

		nongBox_w.setOnCheckedChangeListener(this);
		xingqiBox_w.setOnCheckedChangeListener(this);
		yangBox_w.setOnCheckedChangeListener(this);
		jieqiBox_w.setOnCheckedChangeListener(this);

		nongBox_b.setOnCheckedChangeListener(this);
		xingqiBox_b.setOnCheckedChangeListener(this);
		yangBox_b.setOnCheckedChangeListener(this);
		jieqiBox_b.setOnCheckedChangeListener(this);

		yansebutton.setOnClickListener(this);
		findViewById(R.id.yaobeijingbutton).setOnClickListener(this);
		findViewById(R.id.yaoqianzoubutton).setOnClickListener(this);
		findViewById(R.id.yaohouzoubutton).setOnClickListener(this);

		suopingsen = (ToggleButton) findViewById(R.id.suopingbutton);
		dianjibaoshi = (ToggleButton) findViewById(R.id.dianjibaoshibutton);
		// Each toggle below stores its own state unless loading is set. Reading the field gives
		// the same value as the isChecked argument.
		suopingsen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!loading) {
					CustomApplication.instance.setSuopingYaoEnabled(suopingsen.isChecked());
				}

			}
		});

		yaobutton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!loading) {
					CustomApplication.instance.setYaoyaoEnabled(yaobutton.isChecked());
				}
			}
		});
		suopingshow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!loading) {
					CustomApplication.instance.setSuopingEnabled(suopingshow.isChecked());
				}
			}
		});
		dianyuanbutton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!loading) {
					CustomApplication.instance.setDianyuanEnabled(dianyuanbutton.isChecked());
				}

			}
		});
		zidongliangbutton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!loading) {
					CustomApplication.instance.setYaoAutoVolume(zidongliangbutton.isChecked());
				}

			}
		});
		dianjibaoshi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!loading) {
					CustomApplication.instance.setZhuodianEnabled(dianjibaoshi.isChecked());
					// This toggle, like the colour and the "w" boxes, also refreshes the widget.
					AlarmWidgetProvider.updateWidget(YaoyaoSetActivity.this);
				}

			}
		});
		// onStart gives this bar a max of 9, so the stored value runs from 0 to 9.
		dengseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!loading) {
					CustomApplication.instance.setYaoyaoSen(progress);
				}

			}
		});
		yuandianseekbar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (!loading) {
							CustomApplication.instance.setDianyuanSen(progress);
							// This uses the same seconds formula as onStart. The label is only
							// updated here while loading is false, so onStart writes it itself.
							yuandianshu.setText(dianyuansu
									+ "("
									+ ((float) progress / 10 + 0.5f)
									+ miao
									+ ")");
						}

					}
				});

	}

	/**
	 * Nothing is put into the bundle and super is not called; every view is refilled from the
	 * stored settings in onStart instead.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hands this activity to CustomApplication on every resume.
		CustomApplication.instance.resumeFromBackground(this);
	}
	@Override
	protected void onStart() {

		// The banner is loaded into the hengfu1 container each time the screen starts.
		AdHelper.loadBanner(this, AdHelper.getExpressBannerCodeId(),
				(LinearLayout) findViewById(R.id.hengfu1)
		);

		// Set before any setChecked or setProgress below and cleared at the end, so the listeners
		// skip all of these programmatic changes.
		loading = true;
		AudioManager am = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);

		// All four volume bars use the music stream's maximum as their range.
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		String yaoVolume = CustomApplication.instance.readYaoyinLiang();
		// An empty stored value means no separate volume, so the box is unchecked.
		if (yaoVolume.isEmpty()) {
			yaoyines.setChecked(false);
		} else
			yaoyines.setChecked(true);
		// The max is set before the progress so the stored value is not clamped to the bar's
		// previous range.
		yaoyinseekbar.setMax(maxVolume);

		// An empty value makes Integer.valueOf throw, and the catch leaves the bar where it was;
		// "7" sets progress 7.
		try {
			yaoyinseekbar.setProgress(Integer.valueOf(yaoVolume));
		} catch (Exception e) {

		}
		String suoVolume = CustomApplication.instance.readSuopingYinLiang();
		if (suoVolume.isEmpty()) {

			suoyines.setChecked(false);
		} else
			suoyines.setChecked(true);
		suoyinseekbar.setMax(maxVolume);

		try {
			suoyinseekbar.setProgress(Integer.valueOf(suoVolume));
		} catch (Exception e) {

		}
		String zhuoVolume = CustomApplication.instance.readZhuoVolume();
		if (zhuoVolume.isEmpty()) {

			yuandinges.setChecked(false);
		} else
			yuandinges.setChecked(true);
		yuandingseekbar.setMax(maxVolume);
		try {
			yuandingseekbar.setProgress(Integer.valueOf(zhuoVolume));
		} catch (Exception e) {

		}
		String anyVolume = CustomApplication.instance.readAnyYinLiang();
		if (anyVolume.isEmpty()) {

			buttonges.setChecked(false);
		} else
			buttonges.setChecked(true);

		buttonseekbar.setMax(maxVolume);
		try {
			buttonseekbar.setProgress(Integer.valueOf(anyVolume));
		} catch (Exception e) {

		}
		// Each array must hold at least four non-null entries, or indexing or unboxing throws.
		// Index 4, always written as false, is not read.
		Boolean[] suopingFlags = CustomApplication.instance.getSuopingFlags();
		nongBox.setChecked(suopingFlags[0]);
		xingqiBox.setChecked(suopingFlags[1]);
		yangBox.setChecked(suopingFlags[2]);
		jieqiBox.setChecked(suopingFlags[3]);
		Boolean[] dianyuanFlags = CustomApplication.instance.getDianyuanFlags();
		nongBox_a.setChecked(dianyuanFlags[0]);
		xingqiBox_a.setChecked(dianyuanFlags[1]);
		yangBox_a.setChecked(dianyuanFlags[2]);
		jieqiBox_a.setChecked(dianyuanFlags[3]);
		Boolean[] yaoyaoFlags = CustomApplication.instance.getYaoyaoFlags();
		nongBox_y.setChecked(yaoyaoFlags[0]);
		xingqiBox_y.setChecked(yaoyaoFlags[1]);
		yangBox_y.setChecked(yaoyaoFlags[2]);
		jieqiBox_y.setChecked(yaoyaoFlags[3]);

		Boolean[] zhuoShowsFlags = CustomApplication.instance.getZhuoShowsFlags();
		nongBox_w.setChecked(zhuoShowsFlags[0]);
		xingqiBox_w.setChecked(zhuoShowsFlags[1]);
		yangBox_w.setChecked(zhuoShowsFlags[2]);
		jieqiBox_w.setChecked(zhuoShowsFlags[3]);
		Boolean[] zhuoPlaysFlags = CustomApplication.instance.getZhuoPlaysFlags();
		nongBox_b.setChecked(zhuoPlaysFlags[0]);
		xingqiBox_b.setChecked(zhuoPlaysFlags[1]);
		yangBox_b.setChecked(zhuoPlaysFlags[2]);
		jieqiBox_b.setChecked(zhuoPlaysFlags[3]);
		yansebutton.setTextColor(CustomApplication.instance.getZhuoColor());
		dianjibaoshi.setChecked(CustomApplication.instance.getZhuodianEnabled());
		yaobutton.setChecked(CustomApplication.instance.getYaoyaoEnabled());
		suopingshow.setChecked(CustomApplication.instance.getSuopingEnabled());
		dianyuanbutton.setChecked(CustomApplication.instance.getDianyuanEnabled());
		// The stored count is turned into a string and parsed back, so zhengshu and the displayed
		// text start from the same value.
		String dianyuanNum = String.valueOf(CustomApplication.instance.getDianyuanNum());
		zhengshu = Integer.valueOf(dianyuanNum);
		meizhengshu.setText(dianyuanNum);

		// Called after the text is set, because it reads the count from the view.
		refreshZhengnumDescription();
		suopingsen.setChecked(CustomApplication.instance.hasSuopingYao());
		zidongliangbutton
				.setChecked(CustomApplication.instance.getYaoAutoVolume());
		// The max is set before the progress, as with the volume bars.
		dengseekbar.setMax(9);
		dengseekbar.setProgress(CustomApplication.instance
				.getYaoyaoSen());

		// The power-button setting runs from 0 to 35 and is shown as progress / 10 + 0.5 seconds.
		// For example, 0 shows 0.5, 12 shows 1.7 and 35 shows 4.0.
		yuandianseekbar.setMax(35);
		yuandianseekbar.setProgress(CustomApplication.instance
				.getDianyuanSen());
		yuandianshu.setText(dianyuansu
				+ "("
				+ ((float) CustomApplication.instance
						.getDianyuanSen() / 10 + 0.5f)
				+ miao + ")");
		TextView yaobj = (TextView) findViewById(R.id.yaobjtext);
		TextView yaoqz = (TextView) findViewById(R.id.yaoqztext);
		TextView yaohz = (TextView) findViewById(R.id.yaohztext);
		// The three stored music paths are cut down to short display names before being shown.
		String yaobjName = CustomApplication.instance.readYaoBj(), yaoqzName = CustomApplication.instance.readYaoqz(), yaohzName = CustomApplication.instance.readYaohz();
		yaobjName = shortFileName(yaobjName);
		yaoqzName = shortFileName(yaoqzName);
		yaohzName = shortFileName(yaohzName);
		yaobj.setText(yaobjName);
		yaoqz.setText(yaoqzName);
		yaohz.setText(yaohzName);
		// Runs after the three names are set, since the descriptions are built from them.
		refreshMusicDescriptions();
		// Cleared last, so only changes made after this point are saved.
		loading = false;

		// super.onStart runs only after every view has been filled.
		super.onStart();
	}

}
