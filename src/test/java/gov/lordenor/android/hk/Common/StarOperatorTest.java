/*
 * Loads the bundled sky data once per test. The at helper then sets the operator's date and
 * recomputes its sidereal angles, and the tests check star, planet and moon positions against
 * known values.
 */
package gov.lordenor.android.hk.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarOperatorTest {
	StarOperator operator;

	@Before
	public void load() {
		operator = new StarOperator();
		operator.addListener(() -> { });
		operator.getContent(RuntimeEnvironment.getApplication());
	}

	void at(long utcMillis) {
		operator.CurrentDate = new Date(utcMillis);
		// Greenwich comes first because the local angle is the Greenwich angle shifted by the
		// longitude, as siderealAngleAtJ2000 checks.
		operator.updateTheta();
		operator.updateLocalTheta();
	}

	static double ra(HashMap<String, Object> body) {
		// Positions are stored as Double, with right ascension in hours: 1h10m is about 1.17.
		return (Double) body.get("ra");
	}

	static double dec(HashMap<String, Object> body) {
		return (Double) body.get("dec");
	}

	@Test
	public void loadsTheBundledSky() {
		assertTrue(operator.StarsInfo.length() > 50);
		assertEquals(5, operator.WesternConstellationsInfo.length());
		assertEquals(3, operator.ChineseConstellationsInfo.length());
		assertTrue(operator.WesternConlinesInfo.length() > 0 && operator.ChineseConlinesInfo.length() > 0);
		// Nine bodies: index 0 is the Sun, index 1 the Moon and index 8 Neptune.
		assertEquals(9, operator.PlanetsInfo.size());
		assertEquals("Neptune", operator.PlanetsInfo.get(8).get("name_en"));
		assertEquals(22.315014, operator.CurrentLocation.getLatitude(), 1e-9);
	}

	/** J2000.0 (2000-01-01 12:00 UT): Greenwich mean sidereal time 18h41m50s = 280.46 degrees. */
	@Test
	public void siderealAngleAtJ2000() {
		at(946728000000L);
		assertEquals(280.46, operator.GreenwichCurrentTheta, 0.15);
		// 280.46 + 114.219618 = 394.68, and 360 is taken off, so the local angle stays within one
		// turn at 34.68.
		assertEquals(280.46 + 114.219618 - 360, operator.LocalCurrentTheta, 0.15);
	}

	/**
	 * The total solar eclipse of 2024-04-08 18:18 UT: the Sun stood at RA 1h10m, Dec +7.5, the
	 * Moon on it, new.
	 */
	@Test
	public void sunMoonAndPhaseAtTheEclipseOf2024() {
		at(1712600280000L);
		HashMap<String, Object> sun = operator.PlanetsInfo.get(0), moon = operator.PlanetsInfo.get(1);
		assertEquals(1.17, ra(sun), 0.1);
		assertEquals(7.5, dec(sun), 1.0);
		assertEquals(ra(sun), ra(moon), 0.15);
		assertEquals(dec(sun), dec(moon), 2.0);
		// A new moon's age sits near 0 or just under a full cycle of about 29.5 days, so both ends
		// pass.
		assertTrue(operator.MoonPhase < 1.5 || operator.MoonPhase > 28);
	}

	/** Full moon of 2025-01-13 22:27 UT: the Moon's age is half a synodic month. */
	@Test
	public void moonPhaseAtFullMoon() {
		at(1736807220000L);
		assertEquals(14.77, operator.MoonPhase, 1.5);
	}
}
