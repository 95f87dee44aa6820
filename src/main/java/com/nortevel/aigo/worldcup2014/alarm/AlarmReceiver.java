/*
 * Handles the app's match alarm broadcast. It turns the match extras into a status-bar
 * notification whose tap opens the match detail screen above MainActivity. It then starts
 * AlarmActivity to ring and show the dialog. Finally it rewrites the stored league JSON so that
 * match no longer has an alarm, and sends a local broadcast when the save succeeds. A wake lock is
 * taken only if the screen was off: first a partial lock, then a full lock that wakes the screen,
 * released when the work ends.
 */
package com.nortevel.aigo.worldcup2014.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortevel.aigo.worldcup2014.Constant;
import com.nortevel.aigo.worldcup2014.MainActivity;
import com.nortevel.aigo.worldcup2014.MatchDetailActivity;
import com.nortevel.aigo.worldcup2014.R;
import com.nortevel.aigo.worldcup2014.Utils;
import com.nortevel.aigo.worldcup2014.WorldCupApplication;
import com.nortevel.aigo.worldcup2014.gsonparser.DatetimeDeserializer;
import com.nortevel.aigo.worldcup2014.gsonparser.DatetimeSerializer;
import com.nortevel.aigo.worldcup2014.model.LeagueModel;
import com.nortevel.aigo.worldcup2014.model.MatchModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra keys the sender of the alarm intent must use; the receiver reads each of them below.
     */
    public static final String KEY_MATCH_ID = "alarms_match_id";
    public static final String KEY_TIME = "alarms_time";
    public static final String KEY_STAGE = "alarms_stage";
    public static final String KEY_GROUP = "alarms_group";
    public static final String KEY_STADIUM = "alarms_stadium";
    public static final String KEY_PLACE = "alarms_place";
    public static final String KEY_TEAM1_FULL = "alarms_team1_full";
    public static final String KEY_TEAM2_FULL = "alarms_team2_full";
    public static final String KEY_TEAM1_ABBREV = "alarms_team1_abbrev";
    public static final String KEY_TEAM2_ABBREV = "alarms_team2_abbrev";
    public static final String KEY_TEAM1_SCORE = "alarms_team1_score";
    public static final String KEY_TEAM2_SCORE = "alarms_team2_score";
    public static final String KEY_ALARM_TYPE = "alarms_alarm_type";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions are ignored. A null action would make this comparison throw.
        if (intent.getAction().equals("com.nortevel.worldcup.ALARM")) {
            boolean isNeedToReleaseWakelock = false;

            // A partial lock keeps the CPU running while a dark device builds the notification and
            // edits the file.
            if (!WakeLocker.isScreenTurnOn(context)) {
                WakeLocker.doAccquirePartial(context);
                isNeedToReleaseWakelock = true;
            }

            // Missing numeric extras default to -1.
            int matchId = intent.getIntExtra(KEY_MATCH_ID, -1);
            long matchTime = intent.getLongExtra(KEY_TIME, -1);
            String stage = intent.getStringExtra(KEY_STAGE);
            String group = intent.getStringExtra(KEY_GROUP);
            String stadium = intent.getStringExtra(KEY_STADIUM);
            String place = intent.getStringExtra(KEY_PLACE);
            String team1_full = intent.getStringExtra(KEY_TEAM1_FULL);
            String team1_abbrev = intent.getStringExtra(KEY_TEAM1_ABBREV);
            int team1_score = intent.getIntExtra(KEY_TEAM1_SCORE, -1);
            String team2_full = intent.getStringExtra(KEY_TEAM2_FULL);
            String team2_abbrev = intent.getStringExtra(KEY_TEAM2_ABBREV);
            int team2_score = intent.getIntExtra(KEY_TEAM2_SCORE, -1);
            int alarm_type = intent.getIntExtra(KEY_ALARM_TYPE, -1);

            // Title example: team abbreviations "BRA" and "CRO" give "BRA - CRO", then the txt_on
            // string between spaces, then the match time formatted in the application locale.
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(team1_abbrev);
            strBuilder.append(" - ");
            strBuilder.append(team2_abbrev);
            strBuilder.append(" " + context.getString(R.string.txt_on) + " ");
            Date date = new Date(matchTime);
            SimpleDateFormat formatter = new SimpleDateFormat(
                    Constant.FULL_DATETIME_FORMAT_DISP,
                    Utils.getApplicationLocale(context));
            strBuilder.append(formatter.format(date));
            String strTitle = strBuilder.toString();
            // Body text is "stadium, place"; a missing extra appears as "null".
            String strText = new StringBuilder().append(stadium).append(", ")
                    .append(place).toString();

            // construct notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context);
            builder.setContentTitle(strTitle);
            builder.setContentText(strText);
            Bitmap largeIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.app_icon);
            builder.setLargeIcon(largeIcon);
            builder.setSmallIcon(R.drawable.app_icon);
            // The notification disappears once it is tapped.
            builder.setAutoCancel(true);

            // create intent when notification clicked
            Intent notifClickIntent = new Intent(context,
                    MatchDetailActivity.class);
            // MatchDetailActivity's own keys; the origin flag marks a launch from the notification.
            notifClickIntent.putExtra(MatchDetailActivity.KEY_MATCH_ID,
                    matchId);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_MATCH_DATETIME,
                    matchTime);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_STAGE,
                    stage);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_GROUP,
                    group);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_STADIUM,
                    stadium);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_PLACE,
                    place);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_TEAM1_FULL,
                    team1_full);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_TEAM1_ABBREV,
                    team1_abbrev);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_TEAM1_SCORE,
                    team1_score);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_TEAM2_FULL,
                    team2_full);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_TEAM2_ABBREV,
                    team2_abbrev);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_TEAM2_SCORE,
                    team2_score);
            notifClickIntent.putExtra(MatchDetailActivity.KEY_ALARM_TYPE,
                    alarm_type);
            notifClickIntent.putExtra(
                    MatchDetailActivity.KEY_ORIGIN_NOTI, true);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(MainActivity.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(notifClickIntent);
            // The match id as request code keeps each match's pending intent apart, so a later
            // alarm's extras do not replace those of an earlier one still on screen.
            PendingIntent resultPendingIntent = stackBuilder
                    .getPendingIntent(matchId, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            // The screen was off, so a full lock is taken to turn it on. doAccquireFull first
            // releases the partial lock held in WakeLocker.
            if (isNeedToReleaseWakelock) {
                WakeLocker.doAccquireFull(context);
            }

            // show notification
            NotificationManager notifMan = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notif = builder.build();
            // The notification id comes from WorldCupApplication.getNotificationId.
            notifMan.notify(WorldCupApplication.getNotificationId(), notif);

            // start alarm activity and dialog
            Intent alarmIntent = new Intent(context, AlarmActivity.class);
            // NEW_TASK is needed because the activity is started from a receiver context rather
            // than from an activity.
            alarmIntent.setFlags(alarmIntent.getFlags()
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmIntent.putExtra(AlarmActivity.KEY_MATCH_DATETIME, matchTime);
            alarmIntent.putExtra(AlarmActivity.KEY_TEAM1_ABBREV, team1_abbrev);
            alarmIntent.putExtra(AlarmActivity.KEY_TEAM2_ABBREV, team2_abbrev);
            context.startActivity(alarmIntent);

            // now edit json to set alarm = false and send broadcast if it set
            // successfully
            String jsonPath = Utils.getJsonPath();
            File jsonFile = new File(jsonPath);
            if (jsonFile.exists()) {
                try {
                    String jsonContent = Utils
                            .getJSONContentFromFile(new FileInputStream(
                                    jsonFile));

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Date fields are read and written through the app's own datetime adapters, so
                    // the rewritten file keeps their format.
                    gsonBuilder.registerTypeAdapter(Date.class,
                            new DatetimeSerializer());
                    gsonBuilder.registerTypeAdapter(Date.class,
                            new DatetimeDeserializer());
                    Gson gsonParser = gsonBuilder.create();
                    LeagueModel leagueModel = gsonParser.fromJson(jsonContent,
                            LeagueModel.class);
                    // Every match with this id has its alarm cleared, including duplicates. If no
                    // match has the id, the file is still written back unchanged.
                    for (MatchModel matchModel : leagueModel.matches) {
                        if (matchModel.matchId == matchId) {
                            matchModel.isAlarm = false;
                            // Resets the stored type to the NONE code, -1, together with the flag.
                            matchModel.alarmType = AlarmType.NONE.value();
                        }
                    }
                    jsonContent = gsonParser.toJson(leagueModel,
                            LeagueModel.class);
                    // Listeners hear ACTION_ALARM_GO_OFF, with the match id, only after the
                    // cleared state is on disk.
                    if (Utils.saveJSONToFile(jsonContent, jsonPath)) {
                        LocalBroadcastManager localBrMan = LocalBroadcastManager
                                .getInstance(context);
                        Intent brIntent = new Intent(
                                Constant.ACTION_ALARM_GO_OFF);
                        brIntent.putExtra(KEY_MATCH_ID, matchId);
                        localBrMan.sendBroadcast(brIntent);
                    }
                } catch (FileNotFoundException e) {
                    // Only a missing file is caught here; in that case nothing is saved and no
                    // broadcast is sent.
                    e.printStackTrace();
                }
            }

            // This releases whatever lock WakeLocker now holds, which is the full lock taken
            // above.
            if (isNeedToReleaseWakelock) {
                WakeLocker.doRelease();
            }
        }
    }

}
