/*
 * Drives the app under Robolectric for UI tests. It builds league data from the bundled JSON
 * asset, can shift its schedule relative to now, and writes it to the path the app reads. It then
 * launches MainActivity with a launcher intent and reads list rows, dialogs, menus, standings and
 * logged analytics hits. Helpers that act on the app end with idle(), so the main looper has
 * drained before the caller checks the screen.
 */
package com.nortevel.aigo.worldcup2014;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortevel.aigo.worldcup2014.gsonparser.DatetimeDeserializer;
import com.nortevel.aigo.worldcup2014.gsonparser.DatetimeSerializer;
import com.nortevel.aigo.worldcup2014.model.LeagueModel;
import com.nortevel.aigo.worldcup2014.model.MatchModel;
import com.nortevel.aigo.worldcup2014.object.Match;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Starts the app as the launcher does and reads what its screens show. */
final class TestApp {

	/**
	 * The serializer writes Date and the deserializer reads it. RulesTest checks that they
	 * round-trip kickoffs as UTC text, so files saved here read back as the app reads them.
	 */
	static final Gson PARSER = new GsonBuilder()
			.registerTypeAdapter(Date.class, new DatetimeSerializer())
			.registerTypeAdapter(Date.class, new DatetimeDeserializer()).create();

	private TestApp() {
	}

	/** The bundled data file. */
	static LeagueModel asset() throws IOException {
		return PARSER.fromJson(Utils.getJSONContentFromFile(
				RuntimeEnvironment.getApplication().getAssets().open(Constant.JSON_FILENAME)), LeagueModel.class);
	}

	/** The bundled schedule moved so that match 1 kicks off the given minutes from now. */
	static LeagueModel ahead(long minutes) throws IOException {
		LeagueModel league = asset();
		// Match 1 is the anchor, so an asset without id 1 fails here through match().
		long first = match(league, 1).dateTime.getTime();
		// Now is rounded down to a whole minute plus the lead. For example, now = 125000 ms and
		// minutes = 5 gives (2 + 5) × 60000 = 420000.
		long start = (System.currentTimeMillis() / 60000 + minutes) * 60000;
		for (MatchModel m : league.matches) {
			// Every kickoff shifts by the same amount (start − first), so the gaps between matches
			// stay as in the asset.
			m.dateTime = new Date(m.dateTime.getTime() - first + start);
		}
		return league;
	}

	static void save(LeagueModel league) {
		Utils.saveJSONToFile(PARSER.toJson(league), Utils.getJsonPath());
	}

	static LeagueModel saved() throws IOException {
		return PARSER.fromJson(Utils.getJSONContentFromFile(
				new java.io.FileInputStream(Utils.getJsonPath())), LeagueModel.class);
	}

	static MatchModel match(LeagueModel league, int matchId) {
		for (MatchModel m : league.matches) {
			if (m.matchId == matchId) {
				return m;
			}
		}
		// An id not in the file fails the test rather than handing back null.
		throw new AssertionError("no match " + matchId);
	}

	static ActivityController<MainActivity> launch(android.os.Bundle extras) {
		// Background work runs in place, so each pull's result is there when the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (extras != null) {
			launch.putExtras(extras);
		}
		// setup() takes the activity through create, start and resume to visible. The idle() after
		// it lets work posted during startup finish.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		idle();
		return controller;
	}

	static MainActivity startMain() {
		return launch(null).get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.calendar_listview);
	}

	static List<Integer> shownIds(MainActivity activity) {
		List<Integer> ids = new ArrayList<Integer>();
		// The count is read each pass from whatever the adapter holds now. Its items are cast to
		// Match to get their ids.
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			ids.add(((Match) list(activity).getAdapter().getItem(i)).getMatchId());
		}
		return ids;
	}

	static View row(MainActivity activity, int pos) {
		ListView list = list(activity);
		// Passing no recycled view makes the adapter build a fresh row from its current data, even
		// if the list was never laid out.
		return list.getAdapter().getView(pos, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a row of the latest list dialog. */
	static void choose(int which) {
		// Taps by position in the latest AlertDialog's item list, then idles so the click's
		// effects land.
		shadowOf(dialog()).clickOnItem(which);
		idle();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** The options menu as the action bar builds it. */
	static Menu menu(MainActivity activity) {
		// onCreateOptionsMenu fills a bare MenuBuilder, giving items that select() can look up by
		// id.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static void select(MainActivity activity, Menu menu, int itemId) {
		// findItem returns null for an id the menu lacks. Feature id 0 is passed straight to
		// onMenuItemSelected.
		activity.onMenuItemSelected(0, menu.findItem(itemId));
		idle();
	}

	/** A standings row as shown: team, MP, W, D, L, GF, GA, PTS. */
	static String standing(MainActivity activity, int group, int row) {
		ExpandableListView tables = (ExpandableListView) activity.findViewById(R.id.score_expandable_list);
		// Builds the child view at that group and row with no recycled view, so its text reflects
		// the adapter's current data.
		View view = tables.getExpandableListAdapter().getChildView(group, row, false, null, tables);
		StringBuilder line = new StringBuilder(text(view, R.id.txt_team));
		for (int id : new int[] {R.id.txt_mp, R.id.txt_w, R.id.txt_d, R.id.txt_l, R.id.txt_gf, R.id.txt_ga, R.id.txt_pts}) {
			line.append(' ').append(text(view, id));
		}
		return line.toString();
	}

	/** The analytics hits the stand-in logged. */
	static String hits() {
		StringBuilder hits = new StringBuilder();
		// Tracker logs each hit under this tag as tracking id, hit type and screen name, one line
		// per hit in logged order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			hits.append(item.msg).append('\n');
		}
		return hits.toString();
	}
}
