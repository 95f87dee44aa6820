/*
 * Collects static helpers that screens and services call directly: locale switching, preference
 * reads and writes, starting and stopping the live-score service, reading and writing the JSON
 * data file, building a simple dialog, scheduling and cancelling match alarms, sorting match, team
 * and standings lists, and mapping team abbreviations to flag drawables. The language and
 * live-score helpers share one private preferences file, so getPrefLanguage feeds updateLanguage
 * and isLiveScoreServiceEnabled pairs with the service start and stop calls. setAlarm and
 * cancelAlarm build matching broadcast intents keyed by match id, which is how a cancel reaches a
 * set alarm. getJsonPath relies on WorldCupApplication.onCreate having set the data directory
 * first.
 */
package com.nortevel.aigo.worldcup2014;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nortevel.aigo.worldcup2014.alarm.AlarmReceiver;
import com.nortevel.aigo.worldcup2014.alarm.AlarmType;
import com.nortevel.aigo.worldcup2014.livescore.AigoLiveScoreService;
import com.nortevel.aigo.worldcup2014.model.ScoreItem;
import com.nortevel.aigo.worldcup2014.object.Group;
import com.nortevel.aigo.worldcup2014.object.Match;
import com.nortevel.aigo.worldcup2014.object.StageEnum;
import com.nortevel.aigo.worldcup2014.object.Team;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Utils {
	
	//Language
	public static Locale getApplicationLocale(Context context){
		// Falls back to the JVM default when no context is given; otherwise reads the locale of
		// the context's current resource configuration.
		Locale result = Locale.getDefault();
		if(context != null){
			result = context.getResources().getConfiguration().locale;	
		}

		return result;
	}
	
	public static void updateLanguage(Context activity, String langCode) {
		// An empty code, which getPrefLanguage returns when nothing was stored, leaves the current
		// locale untouched.
		if (langCode.equals("")) {
			return;
		}
		
		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Only a language is set, with no country, so a code like "pt" gives a Locale with an
		// empty country. The configuration object taken from the resources is changed in place and
		// then applied with the current display metrics.
		conf.locale = new Locale(langCode);
		res.updateConfiguration(conf, dm);
	}
	
	//App
	public static String getJsonPath(){
		// Valid only after WorldCupApplication.onCreate has filled APP_DATA_DIR; the file sits
		// directly in the app's data directory.
		return WorldCupApplication.APP_DATA_DIR + File.separator + Constant.JSON_FILENAME;
	}
	
	public static boolean hasInternetConnection(Context context){
		ConnectivityManager connectivityMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as offline, as does a network that exists but
		// is not connected.
		NetworkInfo networkInfo = connectivityMan.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else{
			return false;
		}
	}
	
	public static boolean isLiveScoreServiceEnabled(Context context){
		final boolean DEFAULT_LIVE_SCORE_SERVICE = false;
		// Reads false until setLiveScoreServiceStatus stores true in the same preferences file.
		SharedPreferences prefMan = context.getSharedPreferences(Constant.AIGO_PREFERENCES, Context.MODE_PRIVATE);
		return prefMan.getBoolean(Constant.PREF_LIVE_SCORE_SERVICE, DEFAULT_LIVE_SCORE_SERVICE);
	}
	
	public static void setLiveScoreServiceStatus(Context context, boolean status){
		SharedPreferences prefMan = context.getSharedPreferences(Constant.AIGO_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefMan.edit();
		editor.putBoolean(Constant.PREF_LIVE_SCORE_SERVICE, status);
		// commit writes the preference synchronously before returning.
		editor.commit();
	}
	
	public static String getPrefLanguage(Context context){
		final String DEFAULT_LANGUAGE_CODE = "";
		SharedPreferences prefMan = context.getSharedPreferences(Constant.AIGO_PREFERENCES, Context.MODE_PRIVATE);
		// Returns the empty code when no language was saved, which updateLanguage treats as a
		// no-op.
		return prefMan.getString(Constant.PREF_LANGUAGE, DEFAULT_LANGUAGE_CODE);
	}
	
	public static void setPrefLanguage(Context context, String langCode){
		SharedPreferences prefMan = context.getSharedPreferences(Constant.AIGO_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefMan.edit();
		editor.putString(Constant.PREF_LANGUAGE, langCode);
		editor.commit();
	}
	
	public static void startLiveScoreService(Context context){
		Intent liveScoreService = new Intent(context, AigoLiveScoreService.class);
		// Uses an explicit intent for the service class; the stored live-score flag is not changed
		// here.
		context.startService(liveScoreService);
	}
	
	public static void stopLiveScoreService(Context context){
		Intent liveScoreService = new Intent(context, AigoLiveScoreService.class);
		context.stopService(liveScoreService);
	}
	
	public static String getJSONContentFromFile(InputStream inpStream) {
		// Reads the stream as UTF-8 line by line and appends a newline after every line, including
		// the last, so "a\nb" comes back as "a\nb\n". On an IOException the text read so far is
		// returned; an empty stream yields an empty string.
		StringBuilder strBuilder = new StringBuilder();

		try {
			InputStreamReader isr = new InputStreamReader(inpStream, "UTF-8");
			BufferedReader buff = new BufferedReader(isr);
			String line;

			while ((line = buff.readLine()) != null) {
				strBuilder.append(line);
				strBuilder.append("\n");
			}

			// On the success path, closing the reader also closes the stream passed in.
			buff.close();
		} catch (IOException io_expt) {
			io_expt.printStackTrace();
		}

		return strBuilder.toString();
	}
	
	public static boolean saveJSONToFile(String jSONContent, String path){
		// Bytes are written in blocks of at most this many; for example 2500 UTF-8 bytes go out as
		// 1000, 1000 and 500.
		final int MAXIMUM_WRITE_CHAR = 1000;
		
		try {
			byte[] jSonCharArray = jSONContent.getBytes("UTF-8");
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
			int index = 0, length = jSonCharArray.length, nbWriteChar = 0;
			while(index < length){
				nbWriteChar = MAXIMUM_WRITE_CHAR;
				// The last block is shortened to the bytes left, so the write never runs past the
				// end of the array.
				if(index + MAXIMUM_WRITE_CHAR > jSonCharArray.length){
					nbWriteChar = jSonCharArray.length - index;
				}
				bos.write(jSonCharArray, index, nbWriteChar);
				index += nbWriteChar;
			}
			bos.close();
			
			if(index != jSonCharArray.length){
				Log.d(Constant.APP_NAME, "Error of write file: index != length");
				return false;
			}else{
				return true;
			}
			
		} catch (IOException io_expt) {
			// Any encoding, open or write failure is logged and reported as false.
			Log.d(Constant.APP_NAME, "Error of write file: " + io_expt);
		}
		return false;
    }

	//UI
	public static AlertDialog buildAlertDialog(Context context, String title, String msg){
		// The positive button has no listener, so pressing it only dismisses the dialog; the
		// dialog is returned without being shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(context.getResources().getDrawable(R.drawable.app_icon))
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(context.getString(R.string.btn_ok), null);
		return builder.create();
	}
	
	//ALARM
	public static long setAlarm(Context context, Match match, AlarmType alarmType){
		// A result below zero would be a time before the epoch; it is reported as -1 and no alarm
		// is scheduled.
		long alarmTime = calculateAlarmMiliSecond(match, alarmType);
		
		if(alarmTime < 0){
			alarmTime = -1L;
		}else{
			Intent alarmIntent = new Intent(context, AlarmReceiver.class);
			// The component, action and request code are what cancelAlarm rebuilds to find this
			// alarm; extras play no part in that match.
			alarmIntent.setAction("com.nortevel.worldcup.ALARM");
			alarmIntent.putExtra(AlarmReceiver.KEY_MATCH_ID, match.getMatchId());
			alarmIntent.putExtra(AlarmReceiver.KEY_TIME, match.getDate().getTime());
			alarmIntent.putExtra(AlarmReceiver.KEY_STAGE, match.getStage().toDisplayString(context));
			// Only group-stage matches carry a group; all others get an empty string, so the group
			// key is always present.
			if(match.getStage() == StageEnum.GROUP_STAGE){
				alarmIntent.putExtra(AlarmReceiver.KEY_GROUP, match.getGroup().getName());	
			}else{
				alarmIntent.putExtra(AlarmReceiver.KEY_GROUP, "");
			}
			alarmIntent.putExtra(AlarmReceiver.KEY_STADIUM, match.getStadiumName());
			alarmIntent.putExtra(AlarmReceiver.KEY_PLACE, match.getPlace());
			// Indexes 0 and 1 of teams and scores are the two sides; the receiver gets their
			// values as they stand when the alarm is set.
			alarmIntent.putExtra(AlarmReceiver.KEY_TEAM1_FULL, match.getTeams()[0].getName());
			alarmIntent.putExtra(AlarmReceiver.KEY_TEAM1_ABBREV, match.getTeams()[0].getAbbrev());
			alarmIntent.putExtra(AlarmReceiver.KEY_TEAM1_SCORE , match.getScores()[0]);
			alarmIntent.putExtra(AlarmReceiver.KEY_TEAM2_FULL, match.getTeams()[1].getName());
			alarmIntent.putExtra(AlarmReceiver.KEY_TEAM2_ABBREV, match.getTeams()[1].getAbbrev());
			alarmIntent.putExtra(AlarmReceiver.KEY_TEAM2_SCORE , match.getScores()[1]);
			alarmIntent.putExtra(AlarmReceiver.KEY_ALARM_TYPE, alarmType.value());//alarm type
			//set alarm
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, match.getMatchId(), alarmIntent , PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmMan = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when it fires.
			alarmMan.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		}
		return alarmTime;
	}
	
	public static void cancelAlarm(Context context, Match match){
		Intent alarmIntent = new Intent(context, AlarmReceiver.class);
		alarmIntent.setAction("com.nortevel.worldcup.ALARM");
		AlarmManager alarmMan = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Same component, action and match id as in setAlarm, so getBroadcast yields a
		// PendingIntent equal to the registered one, and cancel removes that alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,match.getMatchId(), alarmIntent, 0);
		alarmMan.cancel(pendingIntent);
	}
	
	public static long calculateAlarmMiliSecond(Match match, AlarmType alarmType){
		// Subtracts the chosen lead time from the match start in epoch milliseconds; for example
		// TEN_MINUTE gives 10 * 60 * 1000 = 600000 ms earlier, and ONE_WEEK gives 7 * 86400000 =
		// 604800000 ms earlier.
		long matchTime = match.getDate().getTime();
		
		long second = 1000;
		long minute = second * 60;
		long hour = minute * 60;
		long day = hour * 24;
		long timeBefore = 0;
		
		switch (alarmType) {
		case ON_TIME:
			timeBefore = 0;
			break;
		case ONE_MINUTE:
			timeBefore = minute;
			break;
		case FIVE_MINUTE:
			timeBefore = 5 * minute;
			break;
		case TEN_MINUTE:
			timeBefore = 10 * minute;
			break;
		case FIFTEEN_MINUTE:
			timeBefore = 15 * minute;
			break;
		case TWENTY_MINUTE:
			timeBefore = 20 * minute;
			break;
		case TWENTYFIVE_MINUTE:
			timeBefore = 25 * minute;
			break;
		case THIRTY_MINUTE:
			timeBefore = 30 * minute;
			break;
		case FOURTYFIVE_MINUTE:
			timeBefore = 45 * minute;
			break;
		case ONE_HOUR:
			timeBefore = hour;
			break;
		case TWO_HOUR:
			timeBefore = 2 * hour;
			break;
		case THREE_HOUR:
			timeBefore = 3 * hour;
			break;
		case SIX_HOUR:
			timeBefore = 6 * hour;
			break;
		case TWELVE_HOUR:
			timeBefore = 12 * hour;
			break;
		case TWENTYFOUR_HOUR:
			timeBefore = day;
			break;
		case TWO_DAY:
			timeBefore = 2 * day;
			break;
		case THREE_DAY:
			timeBefore = 3 * day;
			break;
		case ONE_WEEK:
			timeBefore = 7 * day;
			break;
		case TWO_WEEK:
			timeBefore = 14 * day;
			break;
		// ON_TIME and any unlisted type both fire at the match start.
		default:
			timeBefore = 0;
			break;
		}
		
		return (matchTime - timeBefore);
	}
	
	//SORT FUNCTION
	public static void sortMatchsByDate(List<Match> inpMatches){
		final Comparator<Match> dateComparator = new Comparator<Match>(){

			@Override
			public int compare(Match lhs, Match rhs) {
				if(lhs.getDate() == null || rhs.getDate() == null){
					return -1;
				}
				// Ascending by start time, earliest first.
				long lhsMilli = lhs.getDate().getTime();
				long rhsMilli = rhs.getDate().getTime();
				
				if( lhsMilli > rhsMilli)
					return 1;
				else if ( lhsMilli < rhsMilli)
					return -1;
				else
					return 0;
			}
			
		};
		Collections.sort(inpMatches, dateComparator);
	}
	
	public static void sortMatchsByTeam1Abbrev(List<Match> inpMatches){
		final Comparator<Match> team1Comparator = new Comparator<Match>(){

			@Override
			public int compare(Match lhs, Match rhs) {
				if(lhs.getTeams() == null || rhs.getTeams() == null){
					return -1;
				}
				Team lhsTeam1 = lhs.getTeams()[0];
				Team rhsTeam1 = rhs.getTeams()[0];
				// Ascending by the first team's abbreviation in case-sensitive String order.
				return lhsTeam1.getAbbrev().compareTo(rhsTeam1.getAbbrev());
			}
			
		};
		
		Collections.sort(inpMatches, team1Comparator);
	}
	
	public static void sortMatchsByGroup(List<Match> inpMatches){
		final Comparator<Match> groupComparator = new Comparator<Match>(){

			@Override
			public int compare(Match lhs, Match rhs) {
				// Knockout matches may lack a group; they sort after all grouped matches.
				if(lhs.getGroup() == null || rhs.getGroup() == null){
					// Worked values: lhs without a group and rhs with one gives 1 - 0 = 1, the
					// reverse gives 0 - 1 = -1, and two group-less matches give 0, so the stable
					// sort keeps their order.
					return (lhs.getGroup() == null ? 1 : 0) - (rhs.getGroup() == null ? 1 : 0);
				}
				Group lhsGroup = lhs.getGroup();
				Group rhsGroup = rhs.getGroup();
				// Grouped matches order by group name in String order.
				return lhsGroup.getName().compareTo(rhsGroup.getName());
			}
			
		};
		
		Collections.sort(inpMatches, groupComparator);
	}
	
	public static void sortMatchsByMatchNum(List<Match> inpMatches){
		final Comparator<Match> matchNumComparator = new Comparator<Match>(){

			@Override
			public int compare(Match lhs, Match rhs) {
				// Ascending by match id.
				int lhsId = lhs.getMatchId();
				int rhsId = rhs.getMatchId();
				if( lhsId > rhsId )
					return 1;
				else if (lhsId < rhsId)
					return -1;
				else
					return 0;
			}
			
		};
		
		Collections.sort(inpMatches, matchNumComparator);
	}
	
	public static void sortScore(List<ScoreItem> inpScores){
		final Comparator<ScoreItem> scoreComparator = new Comparator<ScoreItem>(){

			@Override
			public int compare(ScoreItem lhs, ScoreItem rhs) {
				// Standings order: more points first, then larger goal difference. For example,
				// two teams on 6 points with goals 5-2 and 4-3 give +3 and +1, so the +3 team
				// ranks higher.
				if(lhs.getPTS() > rhs.getPTS()){
					return -1;
				}else if ( lhs.getPTS() < rhs.getPTS()){
					return 1;
				}else{
					int diffLhs = lhs.getGF() - lhs.getGA();
					int diffRhs = rhs.getGF() - rhs.getGA();
					if(diffLhs > diffRhs){
						return -1;
					}else if (diffLhs < diffRhs){
						return 1;
					}else{
						// Equal points and difference return 0, and since Collections.sort is
						// stable, such entries keep their incoming order.
						return 0;
					}
				}
			}
			
		};
		
		Collections.sort(inpScores, scoreComparator);
	}
	
	public static void sortTeamsByName(List<Team> inpTeams){
		final Comparator<Team> teamComparator = new Comparator<Team>(){

			@Override
			public int compare(Team lhs, Team rhs) {
				if(lhs == null || rhs == null){
					return -1;
				}
				
				// Ascending by team name, case-sensitive.
				return lhs.getName().compareTo(rhs.getName());
			}
			
		};
		
		Collections.sort(inpTeams, teamComparator);
	}

	//RESOURCE
	public static int getFlagResourceIdByAbbrev(String abbrev){
		// Matching ignores case, so "bra" and "BRA" give the same flag; an abbreviation with no
		// flag falls through to the brazuca drawable, and a null abbrev throws
		// NullPointerException.
		if(abbrev.equalsIgnoreCase(Constant.CTRY_ALG)){
			return R.drawable.alg;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_ARG)){
			return R.drawable.arg;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_AUS)){
			return R.drawable.aus;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_BEL)){
			return R.drawable.bel;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_BIH)){
			return R.drawable.bih;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_BRA)){
			return R.drawable.bra;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_CHI)){
			return R.drawable.chi;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_CIV)){
			return R.drawable.civ;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_CMR)){
			return R.drawable.cmr;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_COL)){
			return R.drawable.col;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_CRC)){
			return R.drawable.crc;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_CRO)){
			return R.drawable.cro;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_ECU)){
			return R.drawable.ecu;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_ENG)){
			return R.drawable.eng;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_ESP)){
			return R.drawable.esp;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_FRA)){
			return R.drawable.fra;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_GER)){
			return R.drawable.ger;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_GHA)){
			return R.drawable.gha;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_GRE)){
			return R.drawable.gre;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_HON)){
			return R.drawable.hon;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_IRN)){
			return R.drawable.irn;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_ITA)){
			return R.drawable.ita;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_JPN)){
			return R.drawable.jpn;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_KOR)){
			return R.drawable.kor;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_MEX)){
			return R.drawable.mex;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_NED)){
			return R.drawable.ned;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_NGA)){
			return R.drawable.nga;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_POR)){
			return R.drawable.por;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_RUS)){
			return R.drawable.rus;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_SUI)){
			return R.drawable.sui;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_URU)){
			return R.drawable.uru;
		}else if(abbrev.equalsIgnoreCase(Constant.CTRY_USA)){
			return R.drawable.usa;
		}else{
			return R.drawable.brazuca;
		}
	}

}
