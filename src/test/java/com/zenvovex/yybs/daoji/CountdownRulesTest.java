package com.zenvovex.yybs.daoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;
import com.zenvovex.yybs.SpokenClips;
import com.zenvovex.yybs.custom.AddTimeActivity;
import com.zenvovex.yybs.rili.AddRiliTimeActivity;
import com.zenvovex.yybs.unit.AdHelper;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The rules around a running preset: its loop end, no saving over it, its label on its own row;
 * an edit that cannot be saved keeps the old preset; previews play at the chosen volume and put it
 * back.
 */
@Config(qualifiers = "w360dp-h780dp")
public class CountdownRulesTest extends HostTestBase {
	NongliActivity main;

	@After
	public void leave() {
		if (main != null)
			main.finish(); // stops the dial's timer
	}

	/** Scrolls the list to a row and returns its view. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		CountdownJobTest.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Picks a custom sound on a countdown screen and previews it; returns the playing dialog. */
	static Dialog preview(Activity screen, String file) {
		screen.findViewById(R.id.music2).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("file", file));
		screen.findViewById(R.id.shitingbutton).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void previewsPlayAtTheChosenVolumeAndAFailedOnePutsItBack() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		AudioManager audio = (AudioManager) CustomApplication.instance.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		File broken = new File(AdHelper.getAppDir() + "amrs/broken.amr");
		broken.getParentFile().mkdirs();
		CustomApplication.writeLines(new String[]{"not audio"}, broken);
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(broken.getPath()))
				? null : new ShadowMediaPlayer.MediaInfo(300, 0));
		List<String> opened = SpokenClips.record();

		// Default settings before any are saved: moving the bar turns independent volume on. A
		// sound that cannot be played ends its preview and puts the volume back; one that plays
		// plays at the chosen volume, on both screens.
		CustomApplication.instance.getDefaultCountdownFile().delete();
		AddDaojiActivity defaults = Robolectric.buildActivity(AddDaojiActivity.class).setup().get();
		((SeekBar) defaults.findViewById(R.id.voibutton)).setProgress(3);
		assertTrue(((CheckBox) defaults.findViewById(R.id.duliylbutton)).isChecked());
		AddDaojiActivity2 preset = Robolectric.buildActivity(AddDaojiActivity2.class).setup().get();
		((SeekBar) preset.findViewById(R.id.voibutton)).setProgress(4);
		// The custom alarm and calendar entry screens preview the same way.
		AddTimeActivity alarm = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
		((SeekBar) alarm.findViewById(R.id.voibutton)).setProgress(5);
		AddRiliTimeActivity entry = Robolectric.buildActivity(AddRiliTimeActivity.class, new Intent().putExtra("dirtime", "2030-1-2")).setup().get();
		((SeekBar) entry.findViewById(R.id.voibutton)).setProgress(6);
		for (Activity screen : new Activity[]{defaults, preset, alarm, entry}) {
			Dialog failed = preview(screen, broken.getPath());
			assertTrue(SpokenClips.until(() -> !failed.isShowing()));
			assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			Dialog playing = preview(screen, "naoling.mp3");
			assertEquals(Arrays.asList("naoling.mp3"), SpokenClips.await(opened, 1));
			assertEquals(((SeekBar) screen.findViewById(R.id.voibutton)).getProgress(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			playing.findViewById(R.id.okbutton).performClick();
			assertTrue(SpokenClips.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 10));
		}
	}

	@Test
	public void anEditThatCannotBeSavedKeepsTheOldPreset() {
		CustomApplication.instance.checkAgreement(true);
		File old = new File(CustomApplication.getCountdownListDir() + "00-00-30");
		List<String> before = Arrays.asList(CustomApplication.readAllLines(old));
		new File(CustomApplication.getCountdownListDir() + "00-02-00").mkdirs(); // the new record cannot be created
		AddDaojiActivity2 edit = Robolectric.buildActivity(AddDaojiActivity2.class, new Intent()
				.putExtra("filename", old.getName()).putExtra("filepath", old.getAbsolutePath())).setup().get();
		((NumberPicker) edit.findViewById(R.id.minutetext)).setValue(2);
		((NumberPicker) edit.findViewById(R.id.secondtext)).setValue(0);
		edit.findViewById(R.id.okbutton).performClick();
		assertEquals(before, Arrays.asList(CustomApplication.readAllLines(old)));
		assertFalse(edit.isFinishing());
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRunningLabelStaysOnItsRowWhenTheListScrolls() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.radio2).performClick();
		main.findViewById(R.id.liebiaobutton).performClick();
		ListView list = main.findViewById(R.id.daojilistview);
		row(list, 0).findViewById(R.id.openbutton).performClick();
		row(list, list.getCount() - 1);
		Thread.sleep(300); // the dial ticks every 80 ms
		CountdownJobTest.idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			DaojiViewHolder holder = (DaojiViewHolder) list.getChildAt(i).getTag();
			if (!holder.name.equals("00-00-30"))
				assertEquals(holder.name, "未开启", holder.timeInfoView.getText().toString());
		}
	}

	@Test
	public void aRunningPresetKeepsItsLongLoopAndBlocksEditsOfItsDuration() {
		CustomApplication.instance.checkAgreement(true);
		// The hourly preset, looped 600 times: the loop ends 599 hours after the first firing.
		CustomApplication.writeLines(new String[]{"1", "naoling.mp3", "10", "5", "dida1.mp3", "1", "600"},
				new File(CustomApplication.getCountdownListDir() + "01-00-00"));
		main = Robolectric.buildActivity(NongliActivity.class).setup().get();
		main.findViewById(R.id.radio2).performClick();
		main.findViewById(R.id.liebiaobutton).performClick();
		ListView list = main.findViewById(R.id.daojilistview);
		View hourly = row(list, 5);
		assertEquals("01-00-00", ((DaojiViewHolder) hourly.getTag()).name);
		hourly.findViewById(R.id.openbutton).performClick();
		long next = Long.parseLong(CountdownJobTest.lines("daojitime/0-0").get(0));
		assertEquals(Arrays.asList(String.valueOf(next + 599 * 3600000L)), CountdownJobTest.lines("daojitime/0-1"));

		// Neither the running preset nor another one set to its duration can be saved.
		list.performItemClick(hourly, 5, 5);
		AddDaojiActivity2 running = Robolectric.buildActivity(AddDaojiActivity2.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		assertFalse(running.findViewById(R.id.okbutton).isEnabled());
		list.performItemClick(row(list, 0), 0, 0);
		AddDaojiActivity2 other = Robolectric.buildActivity(AddDaojiActivity2.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		assertTrue(other.findViewById(R.id.okbutton).isEnabled());
		NumberPicker hours = other.findViewById(R.id.hourtext);
		((NumberPicker) other.findViewById(R.id.secondtext)).setValue(0);
		hours.setValue(1);
		other.onValueChange(hours, 0, 1);
		assertFalse(other.findViewById(R.id.okbutton).isEnabled());
	}
}
