package com.nortevel.aigo.worldcup2014;

import static com.nortevel.aigo.worldcup2014.TestApp.text;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;

import scoreserver.ScoreServer;

/**
 * Not a test: the README's start. Brings up the score server stand-in with a scores file, starts
 * the app as Android would (the manifest's Application, then MainActivity from the launcher
 * intent), lets its refresh loop pull the scores once and prints the match rows and the standings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ScoreServer server = new ScoreServer(Paths.get(System.getProperty("scores", "stubs/server/scores.json")),
				Integer.getInteger("http.proxyPort"));
		try {
			MainActivity main = TestApp.startMain();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

			ListView list = TestApp.list(main);
			System.out.println("== " + main.getTitle() + ": matches");
			for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
				View row = TestApp.row(main, pos);
				String alarm = row.findViewById(R.id.alarm_container).getVisibility() == View.VISIBLE
						? " | alarm " + text(row, R.id.txt_alarm) : "";
				System.out.println(text(row, R.id.match_datetime) + " | " + text(row, R.id.txt_general_info) + " | "
						+ text(row, R.id.txt_match_place) + " | " + text(row, R.id.team_1_name) + " "
						+ text(row, R.id.match_score) + " " + text(row, R.id.team_2_name) + alarm);
			}

			ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.score_expandable_list))
					.getExpandableListAdapter();
			System.out.println("== standings: team MP W D L GF GA PTS");
			for (int group = 0; group < adapter.getGroupCount(); group++) {
				System.out.println(adapter.getGroup(group));
				for (int row = 0; row < adapter.getChildrenCount(group); row++) {
					System.out.println("  " + TestApp.standing(main, group, row));
				}
			}
		} finally {
			server.stop();
		}
	}
}
