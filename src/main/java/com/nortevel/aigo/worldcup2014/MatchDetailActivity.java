/*
 * Shows one match's details, taken from Intent extras, and lets the user set, change or remove a
 * reminder through an IMatchDetailActivity listener fetched from the application's temporary
 * store. onCreate does its setup only when KEY_MATCH_ID is present. It fills in the date, info,
 * place, teams, flags and score, decides whether the alarm row shows, registers a local receiver
 * for alarm firings and starts a connection check that controls the ad. Alarm dialogs update
 * mCurrentAlarmType and the label only after the listener reports success, and finish turns such a
 * change into RESULT_ALARM_CHANGED.
 */
package com.nortevel.aigo.worldcup2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortevel.aigo.worldcup2014.alarm.AlarmReceiver;
import com.nortevel.aigo.worldcup2014.alarm.AlarmType;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MatchDetailActivity extends Activity {
	
	/**
	 * Keys for Intent
	 */
	public static final String KEY_MATCH_ID = "key_mda_match_id";
	public static final String KEY_MATCH_DATETIME = "key_mda_match_datetime";
	public static final String KEY_STAGE = "key_mda_stage";
	public static final String KEY_GROUP = "key_mda_group";
	public static final String KEY_STADIUM = "key_mda_stadium";
	public static final String KEY_PLACE = "key_mda_place";
	public static final String KEY_TEAM1_FULL = "key_mda_team1_full";
	public static final String KEY_TEAM1_ABBREV = "key_mda_team1_abbrev";
	public static final String KEY_TEAM1_SCORE = "key_mda_team1_score";
	public static final String KEY_TEAM2_FULL = "key_mda_team2_full";
	public static final String KEY_TEAM2_ABBREV = "key_mda_team2_abbrev";
	public static final String KEY_TEAM2_SCORE = "key_mda_team2_score";
	public static final String KEY_ALARM_TYPE = "key_mda_alarm_type";
	/**
	 * True when the screen was opened from a notification: the up arrow and alarm row are then
	 * hidden, and the Home button starts MainActivity before finishing.
	 */
	public static final String KEY_ORIGIN_NOTI = "key_mda_origin_noti";
	
	/**
	 * Result
	 */
	public static final int RESULT_ALARM_CHANGED = 1;

	/** 
	 * Interface use to communicate with MainActivity
	 */
	public interface IMatchDetailActivity {
		/**
		 * Both return whether the change took effect; only on true does this screen update its
		 * label and set mIsAlarmChanged. alarmType is the tapped index in R.array.alarm_options.
		 */
		public boolean doSetAlarmForDetail(int matchId, int alarmType);
		public boolean doRemoveAlarmForDetail(int matchId);
	}
	
	/**
	 * Set only in onCreate, when the alarm row is shown and the application holds a MainActivity
	 * reference. Otherwise it stays null, and the alarm click listeners then ignore taps, so the
	 * dialogs never reach a null listener.
	 */
	private IMatchDetailActivity mListener;
	
	private TextView mMatchDatetime;
	private TextView mMatchInfo;
	private TextView mMatchPlace;
	private TextView mScore;
	private TextView mTeam1;
	private TextView mTeam2;
	private TextView mAlarm;
	private ImageView mImgTeam1;
	private ImageView mImgTeam2;
	private ImageView mImgAlarm;
	private Button mBtnHome;
	private AdView mAdView;
	private View mAlarmContainer;
	/**
	 * True once an ad has been requested and made visible, so later successful checks don't
	 * request another.
	 */
	private boolean isAdsShown;
	
	/**
	 * Store the current alarm type and check if alarm changed
	 */
	private int mCurrentAlarmType;
	/**
	 * Set only after the listener confirms a change; finish reads it to choose the result code.
	 */
	private boolean mIsAlarmChanged;
	
	/**
	 * Store match of this Activity
	 */
	private int mMatchId;
	
	/**
	 * Store match-date-time
	 */
	private long mMatchTime;
	
	/**
	 * Re-check Internet connection each 30 seconds
	 */
	private static int REFRESH_RATE_MILLI = 30000;
	/**
	 * The Handler is created on the main thread in onCreate, so the runnable, and the views it
	 * touches, run on that thread.
	 */
	private CheckConnectionRunnable mCheckConnectionRunnable;
	private Handler mCheckConnectionHandler;
	
	/**
	 * Local Broadcast Manager
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.ACTION_ALARM_GO_OFF)) {
				int matchId = intent.getIntExtra(AlarmReceiver.KEY_MATCH_ID, -1);
				// Only firings for this screen's match matter; the -1 default can't equal
				// mMatchId, because setup and registration happen only for an id other than -1.
				if (matchId == mMatchId) {
					// If this Activity is open while alarm goes off
					if (mAlarmContainer.getVisibility() != View.GONE) {
						// Once kickoff time has passed, the row is hidden. Before that, the alarm
						// has been used up, so the type goes back to NONE and a later tap offers
						// to set a new alarm.
						if (mMatchTime < System.currentTimeMillis()) {
							mAlarmContainer.setVisibility(View.GONE);
						} else {
							mCurrentAlarmType = AlarmType.NONE.value();
							mAlarm.setText(getString(R.string.txt_none));
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.match_detail_activity);
		
		// Update locale
		String lang = Utils.getPrefLanguage(this);
		// Applied before the getString calls below, so match number, group and alarm texts come
		// out in the chosen language.
		Utils.updateLanguage(this, lang);
		
		Intent intent = getIntent();
		Locale loc = Utils.getApplicationLocale(this);
		
		int matchId = intent.getIntExtra(KEY_MATCH_ID, -1);
		// With no match id the screen stays unpopulated: no views are bound, no receiver is
		// registered and no connection check starts.
		if (matchId != -1) {
			// Get components
			mBtnHome = (Button) findViewById(R.id.btn_home);
			mMatchDatetime = (TextView) findViewById(R.id.txt_match_datetime);
			mMatchInfo = (TextView) findViewById(R.id.txt_match_info);
			mMatchPlace = (TextView) findViewById(R.id.txt_match_place);
			mScore = (TextView) findViewById(R.id.txt_score);
			mTeam1 = (TextView) findViewById(R.id.txt_team1);
			mTeam2 = (TextView) findViewById(R.id.txt_team2);
			mAlarm = (TextView) findViewById(R.id.txt_alarm);
			mImgTeam1 = (ImageView)findViewById(R.id.img_team1);
			mImgTeam2 = (ImageView)findViewById(R.id.img_team2);
			mAdView = (AdView) this.findViewById(R.id.adView);
			mImgAlarm = (ImageView) findViewById(R.id.img_alarm);
			mAlarmContainer = findViewById(R.id.alarm_container);
			
			// The row, its label and its icon all lead to doMatchAlarmClicked, and only while a
			// listener is set.
			mAlarmContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						doMatchAlarmClicked();
					}
				}
			});
			
			mAlarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						doMatchAlarmClicked();
					}
				}
			});
			
			mImgAlarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null) {
						doMatchAlarmClicked();
					}
				}
			});
			
			mBtnHome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// From a notification, MainActivity is started before finishing; otherwise
					// finishing just returns to the screen beneath this one.
					boolean origin_noti = getIntent().getBooleanExtra(KEY_ORIGIN_NOTI, false);
					if (origin_noti) {
						startActivity(new Intent(MatchDetailActivity.this, MainActivity.class));
						MatchDetailActivity.this.finish();
					} else {
						MatchDetailActivity.this.finish();
					}
				}
			});
			
			// Get data from Intent
			long matchDateTime = intent.getLongExtra(KEY_MATCH_DATETIME, -1);
			String stage = intent.getStringExtra(KEY_STAGE);
			String group = intent.getStringExtra(KEY_GROUP);
			String stadium = intent.getStringExtra(KEY_STADIUM);
			String place = intent.getStringExtra(KEY_PLACE);
			String team1Full = intent.getStringExtra(KEY_TEAM1_FULL);
			String team1Abbrev = intent.getStringExtra(KEY_TEAM1_ABBREV);
			// -1 is the fallback for a missing score and is drawn as a dash below.
			int team1_score = intent.getIntExtra(KEY_TEAM1_SCORE, -1);
			String team2Full = intent.getStringExtra(KEY_TEAM2_FULL);
			String team2Abbrev = intent.getStringExtra(KEY_TEAM2_ABBREV);
			int team2_score = intent.getIntExtra(KEY_TEAM2_SCORE, -1);
			
			// Get alarm type
			int alarm_type = intent.getIntExtra(KEY_ALARM_TYPE, -1);
			
			// Get kind of intent
			boolean origin_noti = intent.getBooleanExtra(KEY_ORIGIN_NOTI, false);
			
			// If Intent transported from Notification, disable home button
			if (!origin_noti) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
			
			// Assign values to local variables
			mMatchId = matchId;
			mCurrentAlarmType = alarm_type;
			mMatchTime = matchDateTime;
			
			
			// Set title
			setTitle(team1Abbrev + " - " + team2Abbrev);
			
			// Date Format
			if (matchDateTime != -1) {
				Date date = new Date(matchDateTime);
	    		SimpleDateFormat formatter = new SimpleDateFormat(Constant.FULL_DATETIME_FORMAT_DISP, loc);
	    		// Set date time text for TextView
	    		mMatchDatetime.setText(formatter.format(date));
			}
			
			// Create match info
			StringBuilder strInfo = new StringBuilder();
			String str = getString(R.string.txt_match_num);
			// txt_match_num is a format string filled with the match id. The info line is that
			// text, a comma and the stage, then, for a non-empty group, a comma, the group label
			// and the group value.
			strInfo.append(String.format(str, matchId));
			strInfo.append(", ");
			strInfo.append(stage); 
			if (!group.equals("")) {
				strInfo.append(", ");
				strInfo.append(getString(R.string.txt_group) + " " + group);
			}
			mMatchInfo.setText(strInfo);
			
			// Set place
			StringBuilder strMatchPlace = new StringBuilder();
			strMatchPlace.append(stadium);
			strMatchPlace.append(", ");
			strMatchPlace.append(place);
			mMatchPlace.setText(strMatchPlace);
			
			// Create score
			StringBuilder strScore = new StringBuilder();
			
			// Set team1
			mTeam1.setText(team1Full);
			int resId = Utils.getFlagResourceIdByAbbrev(team1Abbrev);
			mImgTeam1.setImageResource(resId);
			// With team 1 at 2 and team 2 missing, the score reads 2 : -. With both missing it
			// reads -:-, the same text as Constant.DEFAULT_MATCH_SCORE, and with 1 and 0 it reads
			// 1 : 0.
			if (team1_score == -1) {
				strScore.append("-:");
			} else {
				strScore.append(String.valueOf(team1_score) + " : ");
			}
			
			// Set team2
			mTeam2.setText(team2Full);
			resId = Utils.getFlagResourceIdByAbbrev(team2Abbrev);
			mImgTeam2.setImageResource(resId);
			if (team2_score == -1) {
				strScore.append("-");
			} else {
				strScore.append(String.valueOf(team2_score));
			}
			
			// Set score
			mScore.setText(strScore);
			
			// Get alarm and set listener
			if (!origin_noti && matchDateTime >= System.currentTimeMillis()) {
				AlarmType alarmType = AlarmType.fromValue(alarm_type);
				if (alarmType.value() == AlarmType.NONE.value()) { // No alarm
					mAlarm.setText(getResources().getString(R.string.txt_none));
				} else {
					// The AlarmType value indexes R.array.alarm_options, so the enum values and
					// the array order must line up.
					mAlarm.setText(getResources().getStringArray(R.array.alarm_options)[alarmType.value()]);
				}
				
				// Get reference of MainActivity
				Object mainActivityTmp = ((WorldCupApplication) getApplication()).getTemporary(WorldCupApplication.MAIN_ACTIVITY_REF);
				
				// The object stored under MAIN_ACTIVITY_REF is cast to the listener interface;
				// when absent, the row still shows its label but taps do nothing.
				if (mainActivityTmp != null) 
					mListener = (IMatchDetailActivity)mainActivityTmp;
				
			} else {
				// Not show alarm if this Activity is opened by Notification or the match has started
				mAlarmContainer.setVisibility(View.GONE);
			}
			
			// Register Receiver for Local Broadcast Manager
			LocalBroadcastManager localBrMan = LocalBroadcastManager.getInstance(this);
			// Registered only in this branch, and paired with the unregister call in onDestroy.
			localBrMan.registerReceiver(mBroadcastReceiver, Constant.FILTER_ALARM_GO_OFF);
			
			// Show advertisement if having internet connection
			if (Utils.hasInternetConnection(this)) {
				loadAds();
				isAdsShown = true;
			} else {
				// Not load if there is no Internet connection
				mAdView.setVisibility(View.GONE);
				isAdsShown = false;
			}
			// Runnable and Handler for check Internet again after that
			mCheckConnectionRunnable = new CheckConnectionRunnable(this);
			mCheckConnectionHandler = new Handler();
			// The first check runs once the looper reaches this post. It posts itself again every
			// REFRESH_RATE_MILLI only while offline, so the loop ends once a connection is seen.
			mCheckConnectionHandler.post(mCheckConnectionRunnable);
			
			// Google Analytics
			Tracker tracker = ((WorldCupApplication) getApplication()).getTracker(
					WorldCupApplication.TrackerName.APP_TRACKER);
			tracker.setScreenName(SCREEN_NAME);
			tracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // AdView resume, pause and destroy are forwarded from the matching Activity callbacks.
	    mAdView.resume();
	}
	
	@Override
	public void onPause() {
	    mAdView.pause();
	    super.onPause();
	}

	@Override
	public void onDestroy() {
	    mAdView.destroy();
	    // Unregister receiver
    	LocalBroadcastManager localBrMan = LocalBroadcastManager.getInstance(this);
    	// Unregistering keeps firings from reaching a destroyed screen, and removing the pending
    	// runnable keeps a delayed connection check from running after destroy.
    	localBrMan.unregisterReceiver(mBroadcastReceiver);
    	// Remove callback
    	mCheckConnectionHandler.removeCallbacks(mCheckConnectionRunnable);
	    super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home: {
	        	finish();
	        	// Passing 0, 0 turns off the exit animation for up navigation.
	        	overridePendingTransition(0, 0);
	            return true;
	        }
	        default:
	        	break;
		}
	
	    return false;
	}
	
	@Override
	public void finish() {
		// Without a change, the result stays the Activity default of RESULT_CANCELED.
		if (mIsAlarmChanged) {
			setResult(RESULT_ALARM_CHANGED);
		}
		super.finish();
	}
	
	/**
	 * Do actions when user click the alarm
	 */
	private void doMatchAlarmClicked() {
		// Get all available actions
		if (mCurrentAlarmType == AlarmType.NONE.value()) {
			// No alarm yet, so the action menu is skipped and the options list opens directly.
			doAskSetAlarm();
		} else {
			String[] full_actions = getResources().getStringArray(R.array.alarm_actions);
			// Only the first two entries of alarm_actions are offered; positions 0 and 1 map to
			// edit and remove in the click handler below.
			String[] my_actions = new String[] {full_actions[0], full_actions[1]};
			
			// Create custom dialog
			AlertDialog.Builder builder;
			AlertDialog dialog;
			builder = new AlertDialog.Builder(this);
			builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_choose_action))
				.setItems(my_actions, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0: {
								doAskEditAlarm();
								break;
								
							}
							case 1: {
								doAskRemoveAlarm();
								break;
							}
						}
					}
				});
			
			// Create dialog and show
			dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Ask user to choose alarm for this match
	 */
	private void doAskSetAlarm() {
		// Create custom dialog
		AlertDialog.Builder builder;
		AlertDialog dialog;
		builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
			.setTitle(getString(R.string.title_choose_alarm))
			.setItems(getResources().getStringArray(R.array.alarm_options), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// mListener is non-null here because this dialog opens only from click
							// listeners that check it. The tapped index is both the alarm type
							// sent and the alarm_options entry shown.
							if (mListener.doSetAlarmForDetail(mMatchId, which)) {
								Toast.makeText(MatchDetailActivity.this, 
										getString(R.string.msg_alarm_set), Toast.LENGTH_SHORT).show();
								mCurrentAlarmType = which;
								AlarmType alarmType = AlarmType.fromValue(mCurrentAlarmType);
								mAlarm.setText(getResources().getStringArray(R.array.alarm_options)[alarmType.value()]);
								mIsAlarmChanged = true;
							}
						}
			
		});
		
		// Create dialog and show
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Confirm to remove given alarm of this match
	 */
	private void doAskRemoveAlarm() {
		// Create custom dialog
		AlertDialog.Builder builder;
		AlertDialog dialog;
		builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
			.setTitle(getString(R.string.title_info))
			.setMessage(getString(R.string.msg_cancel_alarm))
			.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The label resets to None only if the listener confirms the removal.
					if (mListener.doRemoveAlarmForDetail(mMatchId)) {
						Toast.makeText(MatchDetailActivity.this, 
								getString(R.string.msg_alarm_removed), Toast.LENGTH_SHORT).show();
						mCurrentAlarmType = AlarmType.NONE.value();
						mAlarm.setText(getResources().getString(R.string.txt_none));
						mIsAlarmChanged = true;
					}
				}
			})
			.setNegativeButton(getString(R.string.btn_cancel), null); 
		
		
		// Create dialog and show
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Ask user to change alarm type
	 */
	private void doAskEditAlarm() {
		// Create custom dialog
		AlertDialog.Builder builder;
		AlertDialog dialog;
		builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
			.setTitle(getString(R.string.title_choose_alarm))
			.setSingleChoiceItems(getResources().getStringArray(R.array.alarm_options), mCurrentAlarmType, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tapping the type already preselected changes nothing; on this path
						// mCurrentAlarmType is never NONE, since NONE goes to doAskSetAlarm
						// instead.
						if (which != mCurrentAlarmType) {
							if (mListener.doSetAlarmForDetail(mMatchId, which)) {
								Toast.makeText(MatchDetailActivity.this, 
										getString(R.string.msg_alarm_set), Toast.LENGTH_SHORT).show();
								mCurrentAlarmType = which;
								AlarmType alarmType = AlarmType.fromValue(mCurrentAlarmType);
								mAlarm.setText(getResources().getStringArray(R.array.alarm_options)[alarmType.value()]);
								mIsAlarmChanged = true;
							}
						}
						// Single-choice lists stay open after a tap, so each tap closes the dialog
						// here.
						dialog.dismiss();
					}
			
		});
		
		// Create dialog and show
		dialog = builder.create();
		dialog.show();
		
	}
	
	
	private void loadAds() {
	    // The emulator is registered as a test device, so runs there get test ads.
	    AdRequest adRequest = new AdRequest.Builder()
	    		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
    			.build();
	    mAdView.setVisibility(View.VISIBLE);
	    mAdView.loadAd(adRequest);
	}

	/**
	 * Show advertisement when Internet is available, otherwise hide it and check again later.
	 */
	private void checkConnectionAndUpdateScore() {
		if (Utils.hasInternetConnection(this)) {
			// An ad already shown is not requested again on later checks.
			if (!isAdsShown) {
				loadAds();
				isAdsShown = true;
			}
		} else {
			mAdView.setVisibility(View.GONE);
			isAdsShown = false;
			// Check connection after 30 seconds
			mCheckConnectionHandler.postDelayed(mCheckConnectionRunnable, REFRESH_RATE_MILLI);
		}
	}
	
	/**
	 * A subclass of Runnable
	 */
	static class CheckConnectionRunnable implements Runnable {
		/**
		 * Held weakly so a pending post doesn't keep a finished Activity alive; once it has been
		 * collected, run only logs.
		 */
		WeakReference<MatchDetailActivity> mRef;
		
		public CheckConnectionRunnable(MatchDetailActivity activity) {
			mRef = new WeakReference<MatchDetailActivity>(activity);
		}
		
		@Override
		public void run() {
			if (mRef != null) {
				MatchDetailActivity instance = mRef.get();
				if (instance != null) {
					instance.checkConnectionAndUpdateScore();
				} else {
					Log.d(Constant.APP_NAME, "Check Connection Handler: Instance is null!");
				}
			}
		}
	};
	
	/**
	 * Screen name reported to the analytics tracker in onCreate.
	 */
	private static final String SCREEN_NAME = "WC_MatchDetail";

}
