/*
 * Application subclass that runs before any activity, service or receiver. It records the app's
 * data directory in a static field for Utils.getJsonPath, prepares AlarmMediaPlayer and resets the
 * notification counter. It also holds process-wide state: lazily built analytics trackers, a
 * string-keyed scratch map for passing objects between components, and an increasing notification
 * id.
 */
package com.nortevel.aigo.worldcup2014;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nortevel.aigo.worldcup2014.alarm.AlarmMediaPlayer;

import java.util.HashMap;

public class WorldCupApplication extends Application{
	public static final String MAIN_ACTIVITY_REF = "com.nortevel.worldcup.MainActivity";
	/**
	 * Stays null if the package lookup in onCreate fails.
	 */
	public static String APP_DATA_DIR;
	
	private static int notificationId;
	
	//Analytics
	public static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	public enum TrackerName {
	    APP_TRACKER, // Tracker used only in this app.
	}
	/**
	 * Holds one tracker per TrackerName, created on first request in getTracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	HashMap<String, Object> mTemporaryZone = new HashMap<String, Object>();
	
	@Override
	public void onCreate(){
		super.onCreate();
		//Initialize APP_DATA_DIR
		PackageManager pMan = getPackageManager();
		String pName = getPackageName();
		PackageInfo pInfo = null;
		try {
			pInfo = pMan.getPackageInfo(pName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(pInfo != null){
			WorldCupApplication.APP_DATA_DIR = pInfo.applicationInfo.dataDir;
		}
		
		//Initialize AlarmMediaPlayer
		AlarmMediaPlayer.initialize(getApplicationContext());
		
		//Initialize notificationId number
		notificationId = 0;
	}
	
	//Analytics
	synchronized Tracker getTracker(TrackerName trackerId){
		// Synchronized, so two callers cannot each create a tracker for the same name.
		if(!mTrackers.containsKey(trackerId)){
			GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
			Tracker t = googleAnalytics.newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
	
	// Temporary zone
	synchronized void putTemporary(String key, Object obj){
		mTemporaryZone.put(key, obj);
	}
	
	synchronized Object getTemporary(String key){
		return mTemporaryZone.get(key);
	}
	
	synchronized void removeTemporary(String key){
		mTemporaryZone.remove(key);
	}
	
	public static synchronized int getNotificationId() {
		// Post-increment hands out 0, 1, 2 in order. The lock here is the class, separate from the
		// instance lock held by the other synchronized methods.
		return notificationId++;
	}

}
