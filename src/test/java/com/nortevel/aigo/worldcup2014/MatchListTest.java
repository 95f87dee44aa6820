/*
 * Tests the match list screen with the device zone set to America/Sao_Paulo, so local kickoff
 * times, day boundaries and date order are Brazil's. The zone is set before each test and restored
 * after it. Tests start MainActivity on the bundled or a saved schedule and read rows, the
 * standings adapter, search, sort and filter dialogs, the rate intent, the ad banners and
 * analytics hits.
 */
package com.nortevel.aigo.worldcup2014;

import static com.nortevel.aigo.worldcup2014.TestApp.choose;
import static com.nortevel.aigo.worldcup2014.TestApp.press;
import static com.nortevel.aigo.worldcup2014.TestApp.shownIds;
import static com.nortevel.aigo.worldcup2014.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.nortevel.aigo.worldcup2014.model.LeagueModel;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/** Jobs 1-5, 13 and 14: the match list, standings, search, sort, filters, rating, ads. */
@RunWith(RobolectricTestRunner.class)
public class MatchListTest {

	/**
	 * The default zone found before the test. TimeZone.setDefault is global to the JVM, so the old
	 * zone is put back afterwards or it would leak into later tests.
	 */
	private TimeZone mZone;

	@Before
	public void deviceInBrazil() {
		mZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	@Test
	public void firstRunCopiesTheBundledDataAndListsAllMatchesByDate() {
		// The data file must be absent, so this start takes the first-run path that copies the
		// bundled data.
		assertFalse(new File(Utils.getJsonPath()).exists());
		MainActivity main = TestApp.startMain();

		assertTrue(new File(Utils.getJsonPath()).exists());
		List<Integer> ids = shownIds(main);
		assertEquals(64, ids.size());
		// Match 6 kicked off at 22:00 local time, after matches 7 and 8.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 8, 6), ids.subList(0, 8));
		assertEquals(Arrays.asList(63, 64), ids.subList(62, 64));

		View row = TestApp.row(main, 0);
		// 17:00 is the São Paulo time of the first kickoff. Another default zone would change this
		// text and the order above.
		assertEquals("12 Jun 2014 - 17:00", text(row, R.id.match_datetime));
		assertEquals("Match 1, Group stage, Group A", text(row, R.id.txt_general_info));
		assertEquals("Arena de São Paulo, São Paulo", text(row, R.id.txt_match_place));
		assertEquals("bra", text(row, R.id.team_1_name));
		assertEquals("cro", text(row, R.id.team_2_name));
		assertEquals("-:-", text(row, R.id.match_score));
		assertEquals(R.drawable.bra, flag(row, R.id.team_1_img));
		assertEquals(R.drawable.cro, flag(row, R.id.team_2_img));
		// A match in the past offers no alarm.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.alarm_container).getVisibility());

		View finalRow = TestApp.row(main, 63);
		assertEquals("Match 64, Final", text(finalRow, R.id.txt_general_info));
		assertEquals("(W61)", text(finalRow, R.id.team_1_name));
		// A knockout slot name such as (W61) shows the brazuca image instead of a team flag.
		assertEquals(R.drawable.brazuca, flag(finalRow, R.id.team_1_img));
	}

	@Test
	public void laterRunsReadTheDataFileAndScrollToTheNextMatch() throws Exception {
		// Match 1 kicked off two hours ago, so match 2 is the next one.
		LeagueModel league = TestApp.ahead(-120);
		// The stored score must show in the row, which proves the data file was read and not the
		// bundled copy.
		TestApp.match(league, 1).scores = new int[] {3, 1};
		TestApp.save(league);

		MainActivity main = TestApp.startMain();
		// Lets delayed main-looper work, such as the scroll, run before the position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("3:1", text(TestApp.row(main, 0), R.id.match_score));
		// Position 1 is match 2, the first match not yet kicked off. Its alarm control shows,
		// unlike match 1's.
		assertEquals(1, TestApp.list(main).getFirstVisiblePosition());
		View next = TestApp.row(main, 1);
		assertEquals(View.VISIBLE, next.findViewById(R.id.alarm_container).getVisibility());
		assertEquals("None", text(next, R.id.txt_alarm));
	}

	@Test
	public void standingsCountTheStoredScoresAndRankByPointsThenGoalDifference() throws Exception {
		LeagueModel league = TestApp.asset();
		TestApp.match(league, 1).scores = new int[] {3, 1}; // bra-cro
		TestApp.match(league, 2).scores = new int[] {1, 0}; // mex-cmr
		TestApp.match(league, 17).scores = new int[] {0, 0}; // bra-mex
		TestApp.match(league, 18).scores = new int[] {0, 4}; // cmr-cro
		TestApp.save(league);

		MainActivity main = TestApp.startMain();
		ExpandableListView tables = (ExpandableListView) main.findViewById(R.id.score_expandable_list);
		ExpandableListAdapter adapter = tables.getExpandableListAdapter();

		assertEquals(8, adapter.getGroupCount());
		assertEquals("A", adapter.getGroup(0));
		assertEquals("H", adapter.getGroup(7));
		// Columns are team, played, won, drawn, lost, for, against, points. bra won 3-1 and drew
		// 0-0: 3 for, 1 against, 4 points. mex also has 4 points from 1-0 and 0-0, but goal
		// difference +1 against bra's +2, so it ranks second. cro has 3 points and 5-3, cmr none
		// and 0-5.
		assertEquals(Arrays.asList("bra 2 1 1 0 3 1 4", "mex 2 1 1 0 1 0 4", "cro 2 1 0 1 5 3 3",
				"cmr 2 0 0 2 0 5 0"), Arrays.asList(TestApp.standing(main, 0, 0), TestApp.standing(main, 0, 1),
				TestApp.standing(main, 0, 2), TestApp.standing(main, 0, 3)));
		// Group B has no stored scores, so its first row is all zeros.
		assertEquals("esp 0 0 0 0 0 0 0", TestApp.standing(main, 1, 0));
		// Only each group's first row carries the column captions.
		assertEquals(View.VISIBLE, adapter.getChildView(0, 0, false, null, tables).findViewById(R.id.header).getVisibility());
		assertEquals(View.GONE, adapter.getChildView(0, 1, false, null, tables).findViewById(R.id.header).getVisibility());
	}

	@Test
	public void searchFindsTeamsByNameOrAbbreviationIgnoringCase() {
		MainActivity main = TestApp.startMain();
		SearchView search = (SearchView) TestApp.menu(main).findItem(R.id.action_search).getActionView();

		// Matching ignores case: COSTA finds three matches by team name, Ned three by the
		// abbreviation ned.
		search.setQuery("COSTA", false);
		assertEquals(Arrays.asList(7, 24, 40), shownIds(main));
		search.setQuery("Ned", false);
		assertEquals(Arrays.asList(3, 20, 36), shownIds(main));
		// An empty query brings back all 64 matches.
		search.setQuery("", false);
		assertEquals(64, shownIds(main).size());
	}

	@Test
	public void sortOrdersTheListAndLaterFilters() {
		MainActivity main = TestApp.startMain();
		Menu menu = TestApp.menu(main);

		TestApp.select(main, menu, R.id.action_sort);
		choose(MainActivity.SORT_GROUP);
		// Knockout matches have the group with an empty name, so they come first, by date.
		assertEquals(Arrays.asList(49, 50), shownIds(main).subList(0, 2));
		// The 16 knockout matches fill indexes 0 to 15, ending with the final, 64. Group A's match
		// 1 follows at index 16.
		assertEquals(Arrays.asList(64, 1, 2, 17), shownIds(main).subList(15, 19));

		TestApp.select(main, menu, R.id.action_sort);
		choose(MainActivity.SORT_TEAM);
		// Knockout slots start with '(', then the first teams from "alg" on.
		assertEquals(48, (int) shownIds(main).get(16));
		assertEquals(45, (int) shownIds(main).get(63));

		TestApp.select(main, menu, R.id.action_sort);
		choose(MainActivity.SORT_MATCH_NUM);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), shownIds(main).subList(0, 8));

		// A later filter keeps the chosen order: groups A and B by match number, then by date.
		TestApp.select(main, menu, R.id.action_filter);
		// Item 2 of the filter dialog is groups. Items 0 and 1 then tick A and B, and the positive
		// button applies them.
		choose(2);
		choose(0);
		choose(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(1, 2, 3, 4, 17, 18, 19, 20, 33, 34, 35, 36), shownIds(main));

		TestApp.select(main, menu, R.id.action_sort);
		choose(MainActivity.SORT_DATE);
		// Date order keeps the same twelve matches but reorders them by kickoff within each round,
		// for example 20 before 19 and 18.
		assertEquals(Arrays.asList(1, 2, 3, 4, 17, 20, 19, 18, 35, 36, 33, 34), shownIds(main));
	}

	@Test
	public void filtersByDatesTeamsGroupsAndStagesAndClears() {
		MainActivity main = TestApp.startMain();
		Menu menu = TestApp.menu(main);

		TestApp.select(main, menu, R.id.action_filter);
		choose(0);
		CalendarPickerView calendar = (CalendarPickerView) shadowOf(TestApp.dialog()).getView();
		// Calendar months start at 0, so 5 is June. selectDate is called for 12 and 14 June.
		calendar.selectDate(new GregorianCalendar(2014, 5, 12).getTime());
		calendar.selectDate(new GregorianCalendar(2014, 5, 14).getTime());
		press(AlertDialog.BUTTON_NEUTRAL);
		// 14 June local time: matches 5, 7, 8 and 6 (22:00 in Recife).
		assertEquals(Arrays.asList(1, 5, 7, 8, 6), shownIds(main));

		TestApp.select(main, menu, R.id.action_filter);
		choose(1);
		ListAdapter teams = TestApp.dialog().getListView().getAdapter();
		// Teams are ticked through each row's check view, found by display name and not by index.
		for (int i = 0; i < teams.getCount(); i++) {
			String name = teams.getItem(i).toString();
			if (name.equals("Brazil") || name.equals("Spain")) {
				teams.getView(i, null, TestApp.dialog().getListView()).findViewById(R.id.check).performClick();
			}
		}
		press(AlertDialog.BUTTON_POSITIVE);
		// Brazil's and Spain's group matches, in date order.
		assertEquals(Arrays.asList(1, 3, 17, 19, 35, 33), shownIds(main));

		TestApp.select(main, menu, R.id.action_filter);
		// Groups again, this time ticking items 0 and 7, A and H.
		choose(2);
		choose(0);
		choose(7);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(1, 2, 15, 17, 16, 18, 31, 32, 33, 34, 47, 48), shownIds(main));

		// The last stage option covers the third place match and the final.
		TestApp.select(main, menu, R.id.action_filter);
		// Item 3 is stages. Stage items 2 and 4 give matches 57-60 and 63-64.
		choose(3);
		choose(2);
		choose(4);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(57, 58, 59, 60, 63, 64), shownIds(main));

		TestApp.select(main, menu, R.id.action_filter);
		// Item 4 brings back all 64 matches with no confirmation press.
		choose(4);
		assertEquals(64, shownIds(main).size());
	}

	@Test
	public void rateOpensTheStoreListing() {
		MainActivity main = TestApp.startMain();
		TestApp.select(main, TestApp.menu(main), R.id.action_rate_this_app);

		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.nortevel.aigo.worldcup2014",
				store.getDataString());
	}

	@Test
	public void bannersFollowTheConnectionAndEachScreenSendsItsHit() {
		MainActivity main = TestApp.startMain();
		// Each page has its own banner, reached through its list's parent.
		View matchBanner = ((View) TestApp.list(main).getParent()).findViewById(R.id.adView);
		View scoreBanner = ((View) main.findViewById(R.id.score_expandable_list).getParent()).findViewById(R.id.adView);
		assertEquals(View.VISIBLE, matchBanner.getVisibility());
		assertEquals(View.VISIBLE, scoreBanner.getVisibility());
		assertTrue(TestApp.hits().contains("screenview Wc_HomeScreen"));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, 30 seconds of looper time let the app's connection check hide
		// both banners. A connected network shows them again.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(View.GONE, matchBanner.getVisibility());
		assertEquals(View.GONE, scoreBanner.getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(View.VISIBLE, matchBanner.getVisibility());
		assertEquals(View.VISIBLE, scoreBanner.getVisibility());
	}


	/**
	 * The resource id the ImageView's drawable was created from, which identifies the flag shown.
	 */
	private static int flag(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

}
