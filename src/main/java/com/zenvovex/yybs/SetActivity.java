/*
 * Shows the stored settings on one portrait screen and writes each change straight back to the
 * CustomApplication instance: fourteen check boxes share onCheckedChanged, the volume bar writes
 * on release, and the voice radio group writes the index of the chosen button. onClick handles the
 * back view and six buttons, mostly by opening other screens. Restoring opens a file picker for a
 * result; onActivityResult unpacks the chosen zip on a worker thread and reports back on the UI
 * thread through a Handler, reading the application's data again only when it succeeded.
 */
package com.zenvovex.yybs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.file.HIMA_DirSelectActivity;
import com.zenvovex.yybs.file.HIMA_FileSelectActivity;
import com.zenvovex.yybs.tool.SelectApkActivity;
import com.zenvovex.yybs.tool.SelectTextActivity;
import com.zenvovex.yybs.tool.TouchFeedbackListener;
import com.zenvovex.yybs.tool.ZipUtil;
import com.zenvovex.yybs.unit.AdHelper;
import com.zenvovex.yybs.unit.MyAdActivity;
import com.zenvovex.yybs.zhi.DeviceLicense;
import com.zenvovex.yybs.zhi.VipAuthManager;

import java.io.File;

/**
 * General settings opened from the main screen. Each switch shows its stored value and writes it
 * back through the application's setter as soon as it changes.
 */
public class SetActivity extends MyAdActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Request code that marks the picker result handled in onActivityResult; a result under any
	 * other code is passed over there.
	 */
	private static final int RESTORE = 1;
	/**
	 * Check box ids in the same order as the values array built in onCreate, which pairs them by
	 * index; a new switch needs its id here, its getter at the same position there and a branch in
	 * onCheckedChanged.
	 */
	private static final int[] SWITCHES = { R.id.mohucheck, R.id.erjicheck, R.id.waifangcheck, R.id.alarmstreamcheck,
			R.id.banplaycheck, R.id.ersicheck, R.id.fencheck, R.id.jingyinplaycheck, R.id.yusucheck, R.id.xianzaishikecheck,
			R.id.powerstopcheck, R.id.savepowercheck, R.id.xiaoqiangcheck, R.id.riliautoliangcheck };
	/**
	 * Radio button ids indexed by voice type: the button at index i stands for setYuyinType(i),
	 * e.g. yuyin3 for type 3.
	 */
	private static final int[] VOICES = { R.id.yuyin0, R.id.yuyin1, R.id.yuyin2, R.id.yuyin3, R.id.yuyin4, R.id.yuyin5 };

	private CustomApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		app = (CustomApplication) getApplication();

		ImageView back = (ImageView) findViewById(R.id.backview);
		back.setOnClickListener(this);
		back.setOnTouchListener(new TouchFeedbackListener(back));

		boolean[] values = { app.getMohuEnabled(), app.isErjiEnabled(), app.getWaifangEnabled(), app.isAlarmStreamEnabled(),
				app.hasBanPlayFile(), app.hasErsiFile(), app.hasFenFile(), app.isJingyinPlayMissing(), app.isYusuEnabled(),
				app.isXianzaiShikeMissing(), app.getPowerStopEnabled(), app.getSavePowerEnabled(), app.getXiaoqiangEnabled(),
				app.getRiliAutoVolume() };
		for (int i = 0; i < SWITCHES.length; i++) {
			CheckBox box = (CheckBox) findViewById(SWITCHES[i]);
			// Checked before the listener is attached, so showing the stored value does not call a
			// setter and write it back.
			box.setChecked(values[i]);
			box.setOnCheckedChangeListener(this);
		}

		SeekBar volume = (SeekBar) findViewById(R.id.volumebar);
		// The bar runs from 0 to the music stream's maximum, e.g. 0..15 where that stream has 15
		// steps, so the stored volume is counted in that stream's steps.
		volume.setMax(((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volume.setProgress(app.getVolume());
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved only when the finger lifts, so a drag writes one value rather than every
				// step it passes.
				app.setVolume(seekBar.getProgress());
			}
		});

		RadioGroup voices = (RadioGroup) findViewById(R.id.yuyingroup);
		// A stored type outside 0..5 leaves every button unchecked instead of indexing past the
		// array.
		if (app.getYuyinType() >= 0 && app.getYuyinType() < VOICES.length)
			((RadioButton) findViewById(VOICES[app.getYuyinType()])).setChecked(true);
		// Attached after the stored choice is checked, so that first check is not written back; on
		// a change the loop finds the checked id's index and saves it.
		voices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < VOICES.length; i++)
					if (VOICES[i] == checkedId)
						app.setYuyinType(i);
			}
		});

		// Each button gets both the click handler and the dimming feedback; TouchFeedbackListener
		// returns false, so the click still arrives.
		for (int id : new int[] { R.id.sortbutton, R.id.beifenbutton, R.id.huifubutton, R.id.rizhibutton,
				R.id.fenxiangbutton, R.id.shengjibutton }) {
			View button = findViewById(id);
			button.setOnClickListener(this);
			button.setOnTouchListener(new TouchFeedbackListener(button));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		int id = button.getId();
		if (id == R.id.mohucheck) app.setMohuEnabled(checked);
		else if (id == R.id.erjicheck) app.setErjiEnabled(checked);
		else if (id == R.id.waifangcheck) app.setWaifangEnabled(checked);
		else if (id == R.id.alarmstreamcheck) app.setAlarmStreamEnabled(checked);
		else if (id == R.id.banplaycheck) app.setBanPlayEnabled(checked);
		else if (id == R.id.ersicheck) app.setErsiEnabled(checked);
		else if (id == R.id.fencheck) app.setFenEnabled(checked);
		else if (id == R.id.jingyinplaycheck) app.setJingyinPlay(checked);
		else if (id == R.id.yusucheck) app.setYusuEnabled(checked);
		else if (id == R.id.xianzaishikecheck) app.setXianzaiShikeMissing(checked);
		else if (id == R.id.powerstopcheck) app.setPowerStopEnabled(checked);
		else if (id == R.id.savepowercheck) app.setSavePowerEnabled(checked);
		else if (id == R.id.xiaoqiangcheck) app.setXiaoqiangEnabled(checked);
		else if (id == R.id.riliautoliangcheck) app.setRiliAutoVolume(checked);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.backview) {
			finish();
		} else if (id == R.id.sortbutton) {
			new SortDialog(this) {
				@Override
				protected void onSortSelected(int sort) {
				}

				@Override
				protected void onCancelClicked() {
				}
			}.show();
		} else if (id == R.id.beifenbutton) {
			startActivity(new Intent(this, HIMA_DirSelectActivity.class));
		} else if (id == R.id.huifubutton) {
			// The picked file comes back in onActivityResult under RESTORE.
			startActivityForResult(new Intent(this, HIMA_FileSelectActivity.class), RESTORE);
		} else if (id == R.id.rizhibutton) {
			startActivity(new Intent(this, SelectApkActivity.class));
		} else if (id == R.id.fenxiangbutton) {
			Intent intent = new Intent(this, SelectTextActivity.class);
			// The title and the text are passed under the keys title and fenxiang.
			intent.putExtra("title", getString(R.string.fenxiang));
			intent.putExtra("fenxiang", getString(R.string.fenxiangneirong));
			startActivity(intent);
		} else if (id == R.id.shengjibutton) {
			new AdHelper().checkVersion(this, true);
		}
	}

	/**
	 * A backup zip holds the data folder under its own name, so it is unpacked into the folder that
	 * holds the data folder; the persisted state and the schedules are then read again. The licence
	 * files are put back as they were, so a zip can't add, change or remove them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns on another request code, a cancelled pick or no result intent.
		if (requestCode != RESTORE || resultCode != Activity.RESULT_OK || data == null)
			return;
		final File zip = new File(data.getStringExtra("file"));
		// Made here on the UI thread, so the Runnable posted from the worker thread runs there,
		// where the toast and initData run.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				boolean ok, kept = false;
				File[] licence = { VipAuthManager.getTimeIdFile(), VipAuthManager.getWeekCacheFile(), DeviceLicense.getLicenseFile() };
				try {
					for (File file : licence) {
						File copy = new File(getCacheDir(), file.getName());
						// Clears a copy left from an earlier restore, so a licence file that is
						// absent now is not brought back from an old copy.
						copy.delete();
						if (file.exists()) {
							AdHelper.copyFile(file, copy);
							// The copy keeps the original's modification time, so the file put
							// back later carries that same time.
							copy.setLastModified(file.lastModified());
						}
					}
					// Set only after every copy is made; if copying throws, kept stays false and
					// the put-back loop runs over an empty array, leaving the licence files
					// untouched.
					kept = true;
					// A zip without a root folder is not unpacked and counts as a failed restore.
					ok = ZipUtil.hasRootFolder(zip);
					if (ok)
						ZipUtil.unzip(zip, new File(AdHelper.getCachePath()), false, handler);
				} catch (Exception e) {
					ok = false;
				}
				// Whatever the zip wrote over a licence file is deleted and the saved copy is
				// renamed into place; where no original existed there is no copy, the rename fails
				// and the file stays absent.
				for (File file : kept ? licence : new File[0]) {
					file.delete();
					new File(getCacheDir(), file.getName()).renameTo(file);
				}
				final boolean restored = ok;
				handler.post(new Runnable() {
					public void run() {
						// initData runs only on success, so after a refused or failed zip the
						// state already loaded is not read again.
						if (restored)
							app.initData();
						Toast.makeText(SetActivity.this, restored ? R.string.huifuchenggong : R.string.huifushibai,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
