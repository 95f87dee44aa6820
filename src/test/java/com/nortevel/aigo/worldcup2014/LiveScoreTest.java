package com.nortevel.aigo.worldcup2014;

import static com.nortevel.aigo.worldcup2014.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.nortevel.aigo.worldcup2014.livescore.AigoLiveScoreService;
import com.nortevel.aigo.worldcup2014.model.LeagueModel;
import com.nortevel.aigo.worldcup2014.model.MatchModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import scoreserver.ScoreServer;

/** Jobs 10 and 11: scores from the score server stand-in, in the app and in the live score service. */
@RunWith(RobolectricTestRunner.class)
public class LiveScoreTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private File mScores;
	private ScoreServer mServer;
	private LeagueModel mLeague;

	@Before
	public void startScoreServer() throws Exception {
		mScores = mFolder.newFile("scores.json");
		serve();
		// The app's HTTP requests reach the stand-in as their proxy (see pom.xml).
		mServer = new ScoreServer(mScores.toPath(), Integer.getInteger("http.proxyPort"));
		mLeague = TestApp.ahead(24 * 60);
		TestApp.save(mLeague);
	}

	@After
	public void stopScoreServer() {
		mServer.stop();
	}

	@Test
	public void theRefreshLoopMergesScoresFillsKnockoutSlotsAndSaves() throws Exception {
		MainActivity main = TestApp.startMain();
		assertEquals(1, mServer.requestCount(ScoreServer.FETCH_PATH));
		List<Runnable> pulls = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(pulls::add);

		// Group A half played, and match 49 won at home before anyone knows its teams.
		serve(score(1, "bra", "cro", 3, 1), score(2, "mex", "cmr", 1, 0), score(49, "(1A)", "(2B)", 2, 0));
		idleFor(10);
		// The pull runs in the background; the matches change only when its result is back on the
		// main thread.
		pulls.remove(0).run();
		assertEquals("-:-", text(TestApp.row(main, 0), R.id.match_score));
		TestApp.idle();
		assertEquals("Scores were updated", ShadowToast.getTextOfLatestToast());
		assertEquals("3:1", text(TestApp.row(main, 0), R.id.match_score));
		assertEquals(3, TestApp.match(TestApp.saved(), 1).scores[0]);
		// No group is finished, so no slot is filled, nor the one waiting for match 49's winner.
		assertEquals("(1A) (2B)", teams(TestApp.saved(), 49));
		assertEquals("(W49) (W50)", teams(TestApp.saved(), 58));

		// Group A finished: bra first, mex second on goal difference. Group B still waits.
		serve(score(1, "bra", "cro", 3, 1), score(2, "mex", "cmr", 1, 0), score(17, "bra", "mex", 0, 0),
				score(18, "cmr", "cro", 0, 4), score(33, "cmr", "bra", 1, 4), score(34, "cro", "mex", 1, 3),
				score(49, "(1A)", "(2B)", 2, 0));
		idleFor(30);
		pulls.remove(0).run();
		TestApp.idle();
		MatchModel r16 = TestApp.match(TestApp.saved(), 49);
		assertEquals("bra (2B) 2 0", r16.teams[0] + " " + r16.teams[1] + " " + r16.scores[0] + " " + r16.scores[1]);
		assertEquals("(1B) mex", teams(TestApp.saved(), 51));
		assertEquals("bra (W50)", teams(TestApp.saved(), 58));
		assertEquals("bra 3 2 1 0 7 2 7", TestApp.standing(main, 0, 0));
	}

	@Test
	public void mergeRules() throws Exception {
		TestApp.startMain();

		// A one-element score and an unknown team change nothing; a known team replaces the slot.
		serve(score(2, "mex", "cmr", 1), score(3, "xyz", "ned"), score(61, "bra", "ger"));
		idleFor(10);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("mex cmr", teams(TestApp.saved(), 2));
		assertEquals(-1, TestApp.match(TestApp.saved(), 2).scores[0]);
		assertEquals("esp ned", teams(TestApp.saved(), 3));
		assertEquals("bra ger", teams(TestApp.saved(), 61));

		// Winner and loser of match 61 fill the final and the third place match; a draw (62) and an
		// unplayed match (53) leave their slots as they are.
		serve(score(61, "bra", "ger", 1, 7), score(62, "ned", "arg", 0, 0));
		idleFor(30);
		assertEquals("Scores were updated", ShadowToast.getTextOfLatestToast());
		assertEquals("bra (L62)", teams(TestApp.saved(), 63));
		assertEquals("ger (W62)", teams(TestApp.saved(), 64));
		assertEquals("(W53) (W54)", teams(TestApp.saved(), 57));
	}

	@Test
	public void theLiveScoreServiceNotifiesChangedScoresAndFollowsTheMenu() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The 2014 schedule: nothing is upcoming, so only the tapped match decides the scroll.
		TestApp.save(TestApp.asset());
		ActivityController<MainActivity> controller = TestApp.launch(null);
		MainActivity main = controller.get();
		Menu menu = TestApp.menu(main);
		TestApp.select(main, menu, R.id.action_live_service);

		MenuItem live = menu.findItem(R.id.action_live_service);
		assertTrue(live.isChecked());
		assertTrue(Utils.isLiveScoreServiceEnabled(app));
		assertTrue(TestApp.menu(TestApp.startMain()).findItem(R.id.action_live_service).isChecked());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AigoLiveScoreService.class.getName(), started.getComponent().getClassName());

		serve(score(33, "cmr", "bra", 0, 0));
		ServiceController<AigoLiveScoreService> service = Robolectric.buildService(AigoLiveScoreService.class, started)
				.create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		idleFor(0);
		assertEquals(1, shadowOf(notifications).size());

		serve(score(33, "cmr", "bra", 1, 4));
		idleFor(30);
		List<Notification> all = shadowOf(notifications).getAllNotifications();
		assertEquals(2, all.size());
		Notification goal = all.get(1);
		assertEquals("(cmr) 1 - 4 (bra)", shadowOf(goal).getContentTitle());

		// Its tap opens the main screen on that match, running or not.
		Intent tap = shadowOf(goal.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		controller.newIntent(tap);
		TestApp.idle();
		int pos = ((MatchListAdapter) TestApp.list(main).getAdapter()).getMatchPosition(33);
		assertEquals(pos, TestApp.list(main).getFirstVisiblePosition());
		MainActivity opened = TestApp.launch(tap.getExtras()).get();
		assertEquals(pos, TestApp.list(opened).getFirstVisiblePosition());

		TestApp.select(main, menu, R.id.action_live_service);
		assertFalse(live.isChecked());
		assertFalse(Utils.isLiveScoreServiceEnabled(app));
		assertEquals(AigoLiveScoreService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(goal, shadowOf(notifications).getAllNotifications().get(0));
	}

	@Test
	public void theServiceRunsOneRefreshChainNotifiesNewMatchesAndStopsAtDestroy() throws Exception {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		serve(score(1, "bra", "cro", 0, 0));
		// A second start, as the menu and a reboot may both give, keeps the one chain.
		ServiceController<AigoLiveScoreService> service = Robolectric.buildService(AigoLiveScoreService.class)
				.create().startCommand(0, 1).startCommand(0, 2);
		idleFor(0);
		assertEquals(1, mServer.requestCount(ScoreServer.SCORES_PATH));

		// A match that was not in the first answer is followed from when it shows up, and an entry
		// with no score yet holds up no other.
		Files.write(mScores.toPath(), ("[{\"_id\":\"m3\",\"matchid\":3,\"team_home\":\"esp\",\"team_away\":\"ned\"},"
				+ score(1, "bra", "cro", 1, 0) + "," + score(2, "mex", "cmr", 0, 0) + "]").getBytes(StandardCharsets.UTF_8));
		idleFor(30);
		serve(score(1, "bra", "cro", 1, 0), score(2, "mex", "cmr", 1, 0));
		idleFor(30);
		assertEquals(3, mServer.requestCount(ScoreServer.SCORES_PATH));
		List<String> titles = new ArrayList<String>();
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			titles.add(shadowOf(notification).getContentTitle().toString());
		}
		Collections.sort(titles);
		assertEquals(Arrays.asList("(bra) 1 - 0 (cro)", "(mex) 0 - 0 (cmr)", "(mex) 1 - 0 (cmr)",
				RuntimeEnvironment.getApplication().getString(R.string.title_aigo_live_score_service)), titles);

		// Destroyed while a pull is on its way, the service schedules no other.
		List<Runnable> pulls = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(pulls::add);
		idleFor(30);
		service.destroy();
		pulls.remove(0).run();
		idleFor(60);
		assertTrue(pulls.isEmpty());
	}

	private void serve(String... scores) throws Exception {
		Files.write(mScores.toPath(), ("[" + String.join(",", scores) + "]").getBytes(StandardCharsets.UTF_8));
	}

	private static String score(int matchId, String home, String away, int... score) {
		StringBuilder scoreList = new StringBuilder();
		for (int goals : score) {
			scoreList.append(scoreList.length() == 0 ? "" : ",").append(goals);
		}
		return "{\"_id\":\"m" + matchId + "\",\"matchid\":" + matchId + ",\"score\":[" + scoreList
				+ "],\"team_home\":\"" + home + "\",\"team_away\":\"" + away + "\"}";
	}

	private static String teams(LeagueModel league, int matchId) {
		MatchModel match = TestApp.match(league, matchId);
		return match.teams[0] + " " + match.teams[1];
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
