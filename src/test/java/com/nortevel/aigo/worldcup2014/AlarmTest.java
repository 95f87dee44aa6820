/*
 * Drives match alarms through Robolectric. Each test saves a schedule of future matches, starts
 * MainActivity, taps a row's alarm control and picks dialog items, then checks the toast, the row
 * text, the AlarmManager shadow and the saved data file. The before-method fills mAlarms and
 * mLeague, which kickoff and onlyAlarm read, so every test depends on it. Other tests fire the
 * scheduled alarms to check the notification and AlarmActivity's dialog, work through the detail
 * screen, and replay a boot broadcast.
 */
package com.nortevel.aigo.worldcup2014;

import static com.nortevel.aigo.worldcup2014.TestApp.choose;
import static com.nortevel.aigo.worldcup2014.TestApp.press;
import static com.nortevel.aigo.worldcup2014.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nortevel.aigo.worldcup2014.alarm.AlarmActivity;
import com.nortevel.aigo.worldcup2014.livescore.AigoLiveScoreService;
import com.nortevel.aigo.worldcup2014.model.LeagueModel;
import com.nortevel.aigo.worldcup2014.model.MatchModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 6-9: alarms from the list and the detail screen, the alarm going off, and a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * One hour in milliseconds, the amount the 1h choice takes off the kickoff time.
	 */
	private static final long HOUR = 3600000L;

	private Application mApp;
	private ShadowAlarmManager mAlarms;
	private LeagueModel mLeague;

	@Before
	public void matchesAhead() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// Shadow of the system AlarmManager; its scheduled list is what the tests treat as the
		// alarms the app really set.
		mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		// Match 1 kicks off in three days, the rest later.
		mLeague = TestApp.ahead(3 * 24 * 60);
		// Written before any activity starts, so MainActivity reads this schedule from the data
		// file.
		TestApp.save(mLeague);
	}

	@Test
	public void alarmsAreSetEditedRemovedFromTheListAndKeptInTheDataFile() throws Exception {
		MainActivity main = TestApp.startMain();

		clickAlarm(main, 0);
		// Item 9 of the alarm choice list is one hour before: the row shows 1h, and the alarm is
		// set for kickoff minus HOUR.
		choose(9);
		assertEquals("The alarm was set", ShadowToast.getTextOfLatestToast());
		assertEquals("1h", text(TestApp.row(main, 0), R.id.txt_alarm));
		assertEquals(kickoff(1) - HOUR, onlyAlarm().getTriggerAtMs());

		clickAlarm(main, 0);
		// On a match that already has an alarm, item 0 opens the time list again; there, item 14
		// is 24 hours before.
		choose(0);
		choose(14);
		assertEquals(kickoff(1) - 24 * HOUR, onlyAlarm().getTriggerAtMs());
		assertEquals(14, TestApp.match(TestApp.saved(), 1).alarmType);
		assertTrue(TestApp.match(TestApp.saved(), 1).isAlarm);

		// A new start shows the saved alarm.
		MainActivity again = TestApp.startMain();
		assertEquals("24h", text(TestApp.row(again, 0), R.id.txt_alarm));

		// Match 2 has no alarm yet, so item 0 here is the on-time choice, set for its kickoff.
		// That makes two alarms.
		clickAlarm(main, 1);
		choose(0);
		assertEquals(2, mAlarms.getScheduledAlarms().size());

		// Item 1 asks to remove the alarm and the positive button confirms. Only match 2's on-time
		// alarm is left.
		clickAlarm(main, 0);
		choose(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("The alarm was removed", ShadowToast.getTextOfLatestToast());
		assertEquals("None", text(TestApp.row(main, 0), R.id.txt_alarm));
		assertEquals(kickoff(2), onlyAlarm().getTriggerAtMs());
		assertFalse(TestApp.match(TestApp.saved(), 1).isAlarm);

		// Item 2 removes every alarm after confirmation. Each saved match goes back to isAlarm
		// false and alarmType -1.
		clickAlarm(main, 1);
		choose(2);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("All alarms were removed", ShadowToast.getTextOfLatestToast());
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
		for (MatchModel match : TestApp.saved().matches) {
			assertFalse(match.isAlarm);
			assertEquals(-1, match.alarmType);
		}
	}

	@Test
	public void theDetailScreenShowsTheMatchAndSetsAlarmsThroughTheList() {
		MainActivity main = TestApp.startMain();
		MatchDetailActivity detail = openDetail(main, 1);

		assertEquals("mex - cmr", detail.getTitle().toString());
		assertEquals("Match 2, Group stage, Group A", text(detail, R.id.txt_match_info));
		assertEquals("Arena das Dunas, Natal", text(detail, R.id.txt_match_place));
		assertEquals("Mexico", text(detail, R.id.txt_team1));
		assertEquals("Cameroon", text(detail, R.id.txt_team2));
		assertEquals("-:-", text(detail, R.id.txt_score));
		assertEquals("None", text(detail, R.id.txt_alarm));
		assertTrue(TestApp.hits().contains("WC_MatchDetail"));

		// The detail screen's alarm area opens the same choices as the list row.
		detail.findViewById(R.id.alarm_container).performClick();
		choose(9);
		assertEquals("1 hour before", text(detail, R.id.txt_alarm));
		assertEquals(kickoff(2) - HOUR, onlyAlarm().getTriggerAtMs());

		// Up goes back, and the list redraws the changed alarm.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(detail.isFinishing());
		// Robolectric runs the two activities apart, so returnTo hands the detail screen's result
		// to MainActivity before the row is read again.
		returnTo(main, detail);
		assertEquals("1h", text(shownRow(main, 1), R.id.txt_alarm));

		// Removing it there, then Home.
		detail = openDetail(main, 1);
		assertEquals("1 hour before", text(detail, R.id.txt_alarm));
		// The alarm text itself also opens the dialog.
		detail.findViewById(R.id.txt_alarm).performClick();
		choose(1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("None", text(detail, R.id.txt_alarm));
		assertTrue(mAlarms.getScheduledAlarms().isEmpty());
		detail.findViewById(R.id.btn_home).performClick();
		assertTrue(detail.isFinishing());
		returnTo(main, detail);
		assertEquals("None", text(shownRow(main, 1), R.id.txt_alarm));
	}

	@Test
	public void anAlarmGoingOffNotifiesShowsTheDialogAndClearsTheAlarm() throws Exception {
		MainActivity main = TestApp.startMain();
		clickAlarm(main, 1);
		choose(0);
		MatchDetailActivity detail = openDetail(main, 1);
		assertEquals("On time", text(detail, R.id.txt_alarm));
		// Drops the activities started so far, so the next one read is the alarm screen started by
		// the fired alarm.
		shadowOf(mApp).clearNextStartedActivities();

		mAlarms.fireAlarm(onlyAlarm());
		TestApp.idle();

		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(shadowOf(notification).getContentTitle().toString().startsWith("mex - cmr on "));
		assertEquals("Arena das Dunas, Natal", shadowOf(notification).getContentText());
		// A pending intent can hold several intents; the last one is the screen the tap opens.
		Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
		Intent tapped = tap[tap.length - 1];
		assertEquals(MatchDetailActivity.class.getName(), tapped.getComponent().getClassName());
		assertEquals(2, tapped.getIntExtra(MatchDetailActivity.KEY_MATCH_ID, -1));
		assertTrue(tapped.getBooleanExtra(MatchDetailActivity.KEY_ORIGIN_NOTI, false));

		Intent alarmScreen = shadowOf(mApp).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), alarmScreen.getComponent().getClassName());
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, alarmScreen).setup().get();
		TestApp.idle();
		// The dialog fragment is looked up by its tag, so the activity must keep using
		// "alarm_dialog".
		View dialog = ((android.app.DialogFragment) alarm.getFragmentManager().findFragmentByTag("alarm_dialog")).getView();
		assertEquals("mex - cmr", text(dialog, R.id.txt_team));
		assertFalse(text(dialog, R.id.txt_time).isEmpty());
		dialog.findViewById(R.id.btn_ok).performClick();
		TestApp.idle();
		assertTrue(alarm.isFinishing());

		// After OK, the alarm is cleared in the data file and both open screens redraw it as None.
		assertFalse(TestApp.match(TestApp.saved(), 2).isAlarm);
		assertEquals("An alarm went off", ShadowToast.getTextOfLatestToast());
		assertEquals("None", text(TestApp.row(main, 1), R.id.txt_alarm));
		assertEquals("None", text(detail, R.id.txt_alarm));

		// Opened from the notification, the detail screen offers no alarm.
		MatchDetailActivity fromNotification = Robolectric.buildActivity(MatchDetailActivity.class, tapped).setup().get();
		assertEquals(View.GONE, fromNotification.findViewById(R.id.alarm_container).getVisibility());
	}

	@Test
	public void eachAlarmGoesOffWithItsLatestSettingAndItsNotificationOpensItsOwnMatch() {
		MainActivity main = TestApp.startMain();
		clickAlarm(main, 0);
		choose(9);
		clickAlarm(main, 0);
		choose(0);
		choose(14);
		clickAlarm(main, 1);
		choose(0);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(
				mAlarms.getScheduledAlarms());
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			mAlarms.fireAlarm(alarm);
		}
		TestApp.idle();

		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(notifications).size());
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
			Intent tapped = tap[tap.length - 1];
			String title = shadowOf(notification).getContentTitle().toString();
			// Titles start with the teams, so bra - cro means match 1 and any other title means
			// match 2. Match 1 must carry its edited type 14, not its first choice, 9.
			int matchId = title.startsWith("bra - cro") ? 1 : 2;
			assertEquals(title, matchId, tapped.getIntExtra(MatchDetailActivity.KEY_MATCH_ID, -1));
			assertEquals(title, matchId == 1 ? 14 : 0, tapped.getIntExtra(MatchDetailActivity.KEY_ALARM_TYPE, -1));
		}
	}

	@Test
	public void afterARebootSavedAlarmsAreScheduledAgainAndLiveScoreRestarts() {
		// Alarm flags are written straight into the data file, as if an earlier run had set them:
		// type 9 on match 2 and type 0 on match 5.
		TestApp.match(mLeague, 2).isAlarm = true;
		TestApp.match(mLeague, 2).alarmType = 9;
		TestApp.match(mLeague, 5).isAlarm = true;
		TestApp.match(mLeague, 5).alarmType = 0;
		TestApp.save(mLeague);
		// Marks the live score service as enabled, so boot handling is expected to start it again.
		Utils.setLiveScoreServiceStatus(mApp, true);
		// Background tasks run at once on the calling thread, so the boot work is done by the end
		// of idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// No activity is started, so any rescheduling comes from boot handling alone.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestApp.idle();

		List<Long> times = new ArrayList<Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
			times.add(alarm.getTriggerAtMs());
		}
		assertEquals(2, times.size());
		// Type 9 gives kickoff minus one hour; type 0 gives the kickoff itself.
		assertTrue(times.contains(kickoff(2) - HOUR));
		assertTrue(times.contains(kickoff(5)));
		assertEquals(AigoLiveScoreService.class.getName(),
				shadowOf(mApp).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Kickoff in milliseconds, taken from the schedule saved in the before-method.
	 */
	private long kickoff(int matchId) {
		return TestApp.match(mLeague, matchId).dateTime.getTime();
	}

	/**
	 * Asserts that exactly one alarm is scheduled before returning it, so a stray or lost alarm
	 * fails here.
	 */
	private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		assertEquals(1, mAlarms.getScheduledAlarms().size());
		return mAlarms.getScheduledAlarms().get(0);
	}

	/**
	 * Idles the main looper so the work the tap posts has run before the next choose.
	 */
	private static void clickAlarm(MainActivity main, int pos) {
		TestApp.row(main, pos).findViewById(R.id.alarm_container).performClick();
		TestApp.idle();
	}

	/**
	 * A ListView has children only for visible rows, so the adapter position is offset by the
	 * first visible one. A row scrolled out of view gives null.
	 */
	private static View shownRow(MainActivity main, int pos) {
		ListView list = TestApp.list(main);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/**
	 * Clicks the row and checks that MainActivity started the detail screen for a result with
	 * DETAIL_ACTIVITY. It then builds that screen from the same intent.
	 */
	private static MatchDetailActivity openDetail(MainActivity main, int pos) {
		ListView list = TestApp.list(main);
		list.performItemClick(shownRow(main, pos), pos, pos);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.DETAIL_ACTIVITY, started.requestCode);
		MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, started.intent).setup().get();
		TestApp.idle();
		return detail;
	}

	/**
	 * Passes the detail screen's result code and data to MainActivity's result handler.
	 */
	private static void returnTo(MainActivity main, Activity detail) {
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		TestApp.idle();
	}

}
