/*
 * After the device finishes booting, reloads the saved league JSON on a background task and
 * registers the alarm again for every match flagged as alarmed, using that match's stored alarm
 * type. On the calling thread it also restarts the live score service if the user has enabled it.
 * The task is started without waiting for it, so the service start does not depend on the alarms
 * being restored.
 */
package com.nortevel.aigo.worldcup2014.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortevel.aigo.worldcup2014.Constant;
import com.nortevel.aigo.worldcup2014.Utils;
import com.nortevel.aigo.worldcup2014.WorldCupApplication;
import com.nortevel.aigo.worldcup2014.gsonparser.DatetimeDeserializer;
import com.nortevel.aigo.worldcup2014.gsonparser.DatetimeSerializer;
import com.nortevel.aigo.worldcup2014.model.LeagueModel;
import com.nortevel.aigo.worldcup2014.object.League;
import com.nortevel.aigo.worldcup2014.object.Match;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Other actions are ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Reading and parsing the file runs off the main thread, away from the receiver's
            // onReceive.
            AsyncTask<Void, Void, Void> alarmTask = new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // Path is the app data directory, the platform separator and the JSON file
                    // name.
                    String json_path = new StringBuilder()
                            .append(WorldCupApplication.APP_DATA_DIR)
                            .append(File.separator)
                            .append(Constant.JSON_FILENAME).toString();

                    File jsonFile = new File(json_path);
                    if (jsonFile.exists()) {
                        String jsonContent = "";
                        try {
                            // If the file cannot be opened, the error is logged and parsing goes
                            // on with the empty content.
                            jsonContent = Utils
                                    .getJSONContentFromFile(new FileInputStream(
                                            jsonFile));
                        } catch (FileNotFoundException fnf) {
                            Log.d(Constant.APP_NAME, "Error of loading json " + fnf);
                        }
                        // The same Date serializer and deserializer are registered as in
                        // AlarmReceiver, so stored datetimes parse the same way.
                        final GsonBuilder builder = new GsonBuilder();
                        builder.registerTypeAdapter(Date.class,
                                new DatetimeSerializer());
                        builder.registerTypeAdapter(Date.class,
                                new DatetimeDeserializer());
                        Gson parser = builder.create();
                        LeagueModel leagueModel = parser.fromJson(jsonContent,
                                LeagueModel.class);
                        // The parsed model is converted into League objects, whose Match entries
                        // carry the alarm flag and type.
                        League league = League.fromModel(leagueModel);
                        List<Match> matches = league.getMatchList();
                        for (Match match : matches) {
                            // Alarms set with the system alarm service do not survive a reboot, so
                            // every flagged match is scheduled again through Utils.setAlarm.
                            if (match.isAlarm()) {
                                // set alarm again
                                Utils.setAlarm(context, match,
                                        match.getAlarmType());
                            }
                        }
                    }
                    return null;
                }
            };
            // execute returns at once; the live score check below does not wait for it.
            alarmTask.execute();
            if (Utils.isLiveScoreServiceEnabled(context)) {
                Utils.startLiveScoreService(context);
            }
        }
    }

}
