package com.zenvovex.yybs.rili;

import com.zenvovex.yybs.CustomApplication;
import com.zenvovex.yybs.HostTestBase;
import com.zenvovex.yybs.unit.AdHelper;
import android.os.SystemClock;
import org.junit.Test;
import java.util.Date;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class) public class T3ScratchTest   {
	@Test public void a() { p(); }
	@Test public void b() { SystemClock.setCurrentTimeMillis(1900000000000L); p(); }
	void p() {
		System.out.println("DIR " + AdHelper.getAppDir() + " files " + CustomApplication.instance.getFilesDir()
			+ " now " + System.currentTimeMillis() + " date " + new Date() + " formatDate " + AddRiliTimeActivity.formatDate(new Date())
			+ " exists " + new java.io.File(AdHelper.getAppDir()).exists() + java.util.Arrays.toString(new java.io.File(AdHelper.getAppDir()).list()) + " real " + java.time.Instant.now() + " tz " + java.util.TimeZone.getDefault().getID());
	}
}
