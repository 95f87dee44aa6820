/*
 * Checks three rules with plain JUnit. Every alarm option maps to its AlarmType by index and rings
 * its lead time before kickoff. Sorting by group puts group-less matches after grouped ones in
 * either input order. TestApp's Gson parser reads and writes kickoff times as UTC text whatever
 * the default zone.
 */
package com.nortevel.aigo.worldcup2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortevel.aigo.worldcup2014.alarm.AlarmType;
import com.nortevel.aigo.worldcup2014.model.MatchModel;
import com.nortevel.aigo.worldcup2014.object.Group;
import com.nortevel.aigo.worldcup2014.object.Match;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The rules the alarm, sort and data file jobs rest on. */
public class RulesTest {

	private static final long MINUTE = 60000L;

	@Test
	public void eachAlarmOptionIsItsAlarmTypeAndRingsItsLeadBeforeKickoff() {
		// Lead of each option in minutes, in option order. There are 19 entries, so stored values
		// run 0 to 18. Option 3, for example, expects kickoff minus 10 × 60000 ms.
		long[] leadMinutes = {0, 1, 5, 10, 15, 20, 25, 30, 45, 60, 120, 180, 360, 720, 1440, 2880, 4320, 10080, 20160};
		Match match = new Match();
		match.setDate(new Date(1402603200000L));
		for (int option = 0; option < leadMinutes.length; option++) {
			// The list offers the types after NONE, in order; the stored value is the option index.
			AlarmType type = AlarmType.values()[option + 1];
			assertEquals(option, type.value());
			assertEquals(type, AlarmType.fromValue(option));
			assertEquals(1402603200000L - leadMinutes[option] * MINUTE, Utils.calculateAlarmMiliSecond(match, type));
		}
		assertEquals(AlarmType.NONE, AlarmType.fromValue(-1));
		// 19 is one past the last option, so like -1 it falls back to NONE.
		assertEquals(AlarmType.NONE, AlarmType.fromValue(19));
	}

	@Test
	public void sortingByGroupPutsMatchesWithNoGroupLastWhateverTheirPlace() {
		Group groupA = new Group();
		groupA.setName("A");
		Match grouped = new Match();
		grouped.setGroup(groupA);
		Match knockout = new Match();
		// Runs once with each match first, so a pass can't come from the sort merely keeping input
		// order.
		for (Match first : new Match[] {grouped, knockout}) {
			List<Match> matches = new ArrayList<Match>(Arrays.asList(first, first == grouped ? knockout : grouped));
			Utils.sortMatchsByGroup(matches);
			assertEquals(Arrays.asList(grouped, knockout), matches);
		}
	}

	@Test
	public void theDataFileKeepsKickoffsInUtcWhateverTheDeviceZone() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// The default zone is JVM-wide, so a non-UTC one shows whether parsing or formatting
			// drifts by the device offset.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
			MatchModel match = TestApp.PARSER.fromJson("{\"date_time\":\"2014-06-12 20:00\"}", MatchModel.class);
			assertEquals(1402603200000L, match.dateTime.getTime());
			String json = TestApp.PARSER.toJson(match);
			assertTrue(json.contains("\"date_time\":\"2014-06-12 20:00\""));
			assertEquals(match.dateTime, TestApp.PARSER.fromJson(json, MatchModel.class).dateTime);
		} finally {
			// Restores the zone the test started with, even on failure, so later tests are
			// unaffected.
			TimeZone.setDefault(zone);
		}
	}
}
