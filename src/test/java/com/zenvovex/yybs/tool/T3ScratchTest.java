package com.zenvovex.yybs.tool;
import org.junit.Test;
import java.util.*;
import com.zenvovex.yybs.*;
import com.zenvovex.yybs.rili.*;
import org.robolectric.Robolectric;
@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp")
public class T3ScratchTest extends HostTestBase {
	@Test public void a() throws Exception {
		CustomApplication.instance.checkAgreement(true);
		for (int i = 0; i < 3; i++) {
			long t = System.nanoTime();
			for (int d = 1; d <= 31; d++) new DateConverter(new GregorianCalendar(2026, 0, d));
			System.out.println("TIME lunar31 " + (System.nanoTime()-t)/1000000);
			t = System.nanoTime();
			for (int d = 1; d <= 31; d++) SolarTermCalendar.termNameOn(new GregorianCalendar(2026, 0, d).getTime());
			System.out.println("TIME term31 " + (System.nanoTime()-t)/1000000);
			t = System.nanoTime();
			for (int d = 1; d <= 31; d++) HolidayCalendar.getHoliday(new GregorianCalendar(2026, 0, d).getTime());
			System.out.println("TIME hol31 " + (System.nanoTime()-t)/1000000);
			t = System.nanoTime();
			for (int d = 1; d <= 31; d++) { CustomApplication.readCustomNLabel(new GregorianCalendar(2026, 0, d).getTime()); CustomApplication.localizeRiliText(CustomApplication.instance, "农历"); }
			System.out.println("TIME label31 " + (System.nanoTime()-t)/1000000);
			t = System.nanoTime();
			CalendarAdapter a = new CalendarAdapter(CustomApplication.instance, new GregorianCalendar(2026, i, 1).getTime());
			a.buildMonth();
			System.out.println("TIME build " + (System.nanoTime()-t)/1000000);
			t = System.nanoTime();
			for (int k = 0; k < 42; k++) a.getView(k, null, null);
			System.out.println("TIME views " + (System.nanoTime()-t)/1000000);
		}
	}
}
