/*
 * Tests the home-screen widget through the WidgetHost shadow. That shadow makes an update by
 * provider reach each created widget. The test checks the default date row and the solar-term
 * text, then a different play order and a single chosen part. Last, it turns the widget's chiming
 * off and checks that the listen button hides and that its broadcast rings nothing. The expected
 * texts come from DateConverter for the current day, so they hold on any date.
 */
package com.zenvovex.yybs.zhi;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dsocial.dzpq.all.R;
import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.tool.DateConverter;
import com.zenvovex.yybs.unit.AdHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The widget's date text per chosen parts and play order, and its listen button when turned off. */
@Config(shadows = WidgetHost.class)
public class AlarmWidgetRulesTest extends HostTestBase {
	@Test
	public void widgetTextFollowsPartsAndOrder() throws Exception {
		CustomApplication app = CustomApplication.instance;
		app.checkAgreement(true);
		// Creates one widget of the provider's layout. getViewFor returns its inflated view, whose
		// text views are read after each update.
		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AlarmWidgetProvider.class, R.layout.alarm_widget);
		View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
		TextView dates = view.findViewById(R.id.yltextView), terms = view.findViewById(R.id.jieqiView),
				whole = view.findViewById(R.id.zongtextView);
		String[] fields = new DateConverter(Calendar.getInstance()).getDateFields();
		// The expected solar text drops the first two characters of the fourth field.
		String lunar = fields[0], week = fields[2], solar = fields[3].substring(2);
		assertEquals(lunar + " " + week + " " + solar, dates.getText().toString());
		String term = terms.getText().toString();
		// The term row names the last solar term, then either the days left before the next one or
		// the term that falls today.
		assertTrue(term, term.matches("上一节气.+,(还有.+天|今天是).+"));

		// Play order 4 puts week, solar, lunar. The widget shows it without an explicit
		// updateWidget call, so the setter itself refreshes the widget.
		app.setPlaySort(4);
		assertEquals(week + " " + solar + " " + lunar, dates.getText().toString());
		// With only the fourth part on, the date row is hidden and the whole row carries just the
		// term text.
		app.setZhuoShowsFlags(new Boolean[]{false, false, false, true, false});
		AlarmWidgetProvider.updateWidget(app);
		assertEquals(View.INVISIBLE, dates.getVisibility());
		assertEquals(term, whole.getText().toString());
		app.setZhuoShowsFlags(new Boolean[]{false, true, false, false, false});
		AlarmWidgetProvider.updateWidget(app);
		// trim, because the single week part may carry spaces around it.
		assertEquals(week, whole.getText().toString().trim());

		app.setZhuodianEnabled(false);
		AlarmWidgetProvider.updateWidget(app);
		assertEquals(View.INVISIBLE, view.findViewById(R.id.shitingbutton).getVisibility());
		// Sends the listen button's action straight to the provider, since the hidden button
		// cannot be clicked.
		app.sendBroadcast(new Intent("com.zenvovex.yybs.dianjibaoshi").setClass(app, AlarmWidgetProvider.class));
		shadowOf(Looper.getMainLooper()).idle();
		File log = new File(AdHelper.getAppDir() + "log.log");
		// If the log exists, it must not record a ring for this action.
		assertFalse(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("响铃了7"));
	}
}
