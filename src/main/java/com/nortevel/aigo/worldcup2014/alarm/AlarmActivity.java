/*
 * Shows the alarm screen for one match. onCreate starts the shared alarm sound, then copies the
 * two team abbreviations and the match time from its launching intent into the arguments of an
 * AlarmDialog. When that dialog closes, it calls back through onAlarmDismiss, which stops the
 * sound and finishes the activity.
 */
package com.nortevel.aigo.worldcup2014.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AlarmActivity extends Activity implements
        AlarmDialog.IAlarmDialog {

    public static final String KEY_TEAM1_ABBREV = "key_alact_team1_abbrev";
    public static final String KEY_TEAM2_ABBREV = "key_alact_team2_abbrev";
    public static final String KEY_MATCH_DATETIME = "key_alact_match_datetime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlarmMediaPlayer.play();

        Intent intent = this.getIntent();
        String team1_abbrev = intent.getStringExtra(KEY_TEAM1_ABBREV);
        String team2_abbrev = intent.getStringExtra(KEY_TEAM2_ABBREV);
        // A missing time extra falls back to -1, so the dialog would show one millisecond before
        // the epoch.
        long matchTime = intent.getLongExtra(KEY_MATCH_DATETIME, -1);

        Bundle args = new Bundle();
        args.putString(AlarmDialog.KEY_TEAM_HOME, team1_abbrev);
        args.putString(AlarmDialog.KEY_TEAM_AWAY, team2_abbrev);
        args.putLong(AlarmDialog.KEY_TIME, matchTime);

        AlarmDialog alarmDialog = new AlarmDialog();
        alarmDialog.setArguments(args);
        alarmDialog.show(getFragmentManager(), "alarm_dialog");
    }

    @Override
    public void onAlarmDismiss() {
        AlarmMediaPlayer.stop();
        // finish() closes this otherwise empty host screen once the dialog is gone.
        finish();
    }

}
