/*
 * Pins down App.isNight: night needs both low light and an hour in the night window, with
 * different lux thresholds for entering and leaving. Each probe zeroes App's last change time
 * first, so that only lux and hour decide the result.
 */
package com.brivilio.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class NightTest extends AppTestBase {
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	/** Sets the default zone so that the local hour is now the given one. */
	private static void hour(int hour) {
		// Example: for hour 22 at 03 UTC, (22-3+24)%24 = 19, which maps to GMT-5.
		int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
	}

	private static boolean night(long lux) throws Exception {
		setStatic(App.class, "mNightLastChangeTime", 0L);
		App.mLux = lux;
		return App.isNight();
	}

	@Test
	public void nightNeedsDarkAndLateWithHysteresis() throws Exception {
		hour(22);
		assertFalse(night(5));
		assertTrue(night(4));
		assertTrue(night(14));
		assertFalse(night(15));
		for (int h : new int[] { 20, 23, 0, 8 }) {
			hour(h);
			assertTrue("hour " + h, night(0));
			// Lux 100 brings the state back to day, so each hour starts from day.
			night(100);
		}
		for (int h : new int[] { 9, 12, 19 }) {
			hour(h);
			assertFalse("hour " + h, night(0));
		}
	}

	@Test
	public void aChangeHoldsForAMinuteAndOtherTypesStayDay() throws Exception {
		hour(22);
		assertTrue(night(1));
		// Without zeroing the change time, bright light does not switch back yet; under the
		// chengyu type, night never applies.
		App.mLux = 100;
		assertTrue(App.isNight());
		App.UrlList.setType("chengyu");
		assertEquals(false, night(1));
	}
}
