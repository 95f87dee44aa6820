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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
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

		// Group A: bra and mex win; group B unplayed keeps its order (esp, ned). Match 49 is won at home.
		serve(score(1, "bra", "cro", 3, 1), score(2, "mex", "cmr", 1, 0), score(49, "(1A)", "(2B)", 2, 0));
		idleFor(10);

		assertEquals("Scores were updated", ShadowToast.getTextOfLatestToast());
		assertEquals("3:1", text(TestApp.row(main, 0), R.id.match_score));
		MatchModel r16 = TestApp.match(TestApp.saved(), 49);
		assertEquals("bra ned 2 0", r16.teams[0] + " " + r16.teams[1] + " " + r16.scores[0] + " " + r16.scores[1]);
		assertEquals("esp mex", teams(TestApp.saved(), 51));
		assertEquals("bra (W50)", teams(TestApp.saved(), 58));
		assertEquals(3, TestApp.match(TestApp.saved(), 1).scores[0]);
		assertEquals("bra 1 1 0 0 3 1 3", TestApp.standing(main, 0, 0));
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
