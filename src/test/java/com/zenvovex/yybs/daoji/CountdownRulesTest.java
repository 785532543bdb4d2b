package com.zenvovex.yybs.daoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.NongliActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** The rules around a running preset: its loop end, and no saving over it. */
@Config(qualifiers = "w360dp-h780dp")
public class CountdownRulesTest extends HostTestBase {
	NongliActivity main;

	@After
	public void leave() {
		main.finish(); // stops the dial's timer
	}

	/** Scrolls the list to a row and returns its view. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		CountdownJobTest.idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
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
