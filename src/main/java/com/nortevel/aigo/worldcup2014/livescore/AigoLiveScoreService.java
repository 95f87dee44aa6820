package com.nortevel.aigo.worldcup2014.livescore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.nortevel.aigo.worldcup2014.Constant;
import com.nortevel.aigo.worldcup2014.MainActivity;
import com.nortevel.aigo.worldcup2014.R;
import com.nortevel.aigo.worldcup2014.WorldCupApplication;
import com.nortevel.aigo.worldcup2014.model.ScoreModel;
import com.nortevel.aigo.worldcup2014.server.ServerManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Service for getting live score from Internet (App Server)
 * 
 */
public class AigoLiveScoreService extends Service {

	/**
	 * Time duration for each Server refreshing time
	 */
	private static final long REFRESH_RATE_MILLI = 30 * 1000; // 30 seconds

	/**
	 * Runnable for refreshing score from Internet (App Server)
	 */
	static class UpdateScoreRunnable implements Runnable {

		/**
		 * Held weakly so a pending post on the handler does not keep a destroyed service alive;
		 * run() becomes a no-op once the service is collected.
		 */
		WeakReference<AigoLiveScoreService> mRef;

		public UpdateScoreRunnable(AigoLiveScoreService instance) {
			mRef = new WeakReference<AigoLiveScoreService>(instance);
		}

		@Override
		public void run() {
			if (mRef != null) {
				AigoLiveScoreService instance = mRef.get();
				if (instance != null) {
					instance.updateScoresFromServer();
				}
			}
		}
	}

	/**
	 * Handler for trigger refreshing
	 */
	private Handler mUpdateScoreHandler;

	/**
	 * Runnable for refreshing task
	 */
	private UpdateScoreRunnable mUpdateScoreRunnable;

	/**
	 * Notification ID, used for de-registering
	 */
	private int mNotiId;

	/**
	 * Variables for displaying time
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat(Constant.SHORT_TIME_FORMAT,
			Locale.US);

	/**
	 * Parse json string into Java object
	 */
	Gson mParser;

	/**
	 * Track all score of matches in current time
	 */
	private ScoreModel[] mScoreModels;

	/**
	 * Current index for starting intent
	 */
	private int mIntentId;

	/**
	 * True from the first start command until destroy, while the one refresh chain runs
	 */
	private boolean mIsRefreshing;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Init ID for opening activity intent
		mIntentId = 0;

		// Init runnable instance
		mUpdateScoreRunnable = new UpdateScoreRunnable(this);

		// Init handler instance
		mUpdateScoreHandler = new Handler();

		// Init parser
		mParser = new Gson();

		// Notification builder
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setContentTitle(getString(R.string.title_aigo_live_score_service))
				.setContentText(getString(R.string.desc_aigo_live_score_service));

		// Init for header icon
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.app_icon);
		builder.setLargeIcon(largeIcon).setSmallIcon(R.drawable.app_icon);

		// Init for content intent (click intent)
		Intent notiIntent = new Intent(this, MainActivity.class);
		builder.setContentIntent(PendingIntent.getActivity(this, 0, notiIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));

		// Start to badge
		Notification noti = builder.build();

		// Notification is ongoing and can not be cleared
		// Ongoing plus no-clear keeps this status notification until onDestroy cancels it by
		// mNotiId.
		noti.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		// Display notification
		NotificationManager notiMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Get ID for unregister
		mNotiId = WorldCupApplication.getNotificationId();

		// Register notification
		notiMan.notify(mNotiId, noti);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Only the first start command posts a refresh; each finished task reschedules itself, so
		// repeated starts keep the one refresh chain.
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			mUpdateScoreHandler.post(mUpdateScoreRunnable);
		}
		// Sticky: the system restarts the service after killing it, and onCreate then shows the
		// ongoing notification again.
		return START_STICKY;
	}

	// Destruction job
	@Override
	public void onDestroy() {

		super.onDestroy();

		// Stops callbacks already queued; a task in flight still reaches onPostExecute, which
		// then posts no more refresh.
		mIsRefreshing = false;
		mUpdateScoreHandler.removeCallbacks(mUpdateScoreRunnable);
		NotificationManager notiMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notiMan.cancel(mNotiId);

	}

	private void updateScoresFromServer() {
		AsyncTask<Void, Void, Void> updateScoreTask = new AsyncTask<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... obj) {

				// A failed or null response falls into the catch or into processServerResponse's
				// null check, and the next refresh is still scheduled.
				String serverResponse = ServerManager.getScoresFromServer();

				try {

					// Parse response to java object
					ScoreModel[] scores = mParser.fromJson(serverResponse,
							ScoreModel[].class);

					// We also need to check if current score is changed
					processServerResponse(scores);
					
				} catch (Exception ex) {
					// Catching everything keeps one bad payload from stopping the polling loop.
					Log.e(Constant.APP_NAME, "Error of parse response from server: " + ex);
				}

				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				// The next poll is scheduled only after this one finishes, so polls never overlap;
				// the interval is 30 s plus request time. None is scheduled after destroy.
				if (mIsRefreshing) {
					mUpdateScoreHandler.postDelayed(mUpdateScoreRunnable,
							REFRESH_RATE_MILLI);
				}
			}
		};

		updateScoreTask.execute();
	}

	/**
	 * Func to process server response : Compare and find score which is changed
	 * to show to user
	 * 
	 * @param scores
	 *            : Server response scores
	 */
	private void processServerResponse(ScoreModel[] scores) {
		
		// A null or empty response leaves the cache untouched, so the next non-empty response is
		// compared against older scores.
		if (scores != null && scores.length != 0) {
			if (mScoreModels != null) {
				
				// we will compare with old scores
				List<ScoreModel> listUpdatedScores = new ArrayList<ScoreModel>();
				for (int i = 0 ; i < scores.length ; i++) {
					ScoreModel newScore = scores[i];
					
					// Entries without both home and away scores are skipped and never notified.
					if (newScore.scores == null || newScore.scores.length < 2) {
						continue;
					}
					
					boolean isUpdated = false;
					boolean isCached = false;
					for (int j = 0 ; j < mScoreModels.length ; j++) {
						ScoreModel oldScore = mScoreModels[j];
						// Matching is by the string _id; a new entry with no cached counterpart is
						// added to the cache and notified below.
						if (oldScore.id.equals(newScore.id)) {
							isCached = true;
							// We found score of the same match between olds and news
							if (oldScore.scores == null || oldScore.scores.length < 2) {
								// Score of this match contains one element,
								// We will consider it as changed score
								mScoreModels[j] = newScore;
								isUpdated = true;
								break;
							} else {
								// Comparing scores
								if (oldScore.scores[0] != newScore.scores[0]
										|| oldScore.scores[1] != newScore.scores[1]) {
									// Modified
									mScoreModels[j] = newScore;
									isUpdated = true;
									break;
								}
							}
						}
					}
					
					if (!isCached) {
						// A match new to the cache has a score now, which counts as a change
						mScoreModels = Arrays.copyOf(mScoreModels, mScoreModels.length + 1);
						mScoreModels[mScoreModels.length - 1] = newScore;
						isUpdated = true;
					}
					
					// Notifications are sent after the scan so the cache is fully updated first.
					if (isUpdated) {
						// If score is update, we will add to list for notification after this loop
						listUpdatedScores.add(newScore);
					}
				}
				
				// OK, now we will notification score one by one
				for (ScoreModel updatedScore : listUpdatedScores) {
					// notifyScore will check for null score
					notifyScore(updatedScore);
				}
			} else {
				// First time, we need to save to cache
				mScoreModels = scores;
			}
		}
	}
	
	/**
	 * This function will notification when a score's match is changed
	 * 
	 * @param score
	 *            : Score detail of the changed match
	 */
	private void notifyScore(ScoreModel score) {
		
		if (score != null) {
			// For example home "BRA", away "CRO", scores [3,1] gives "(BRA) 3 - 1 (CRO)".
			String notiTitle = "(" + score.teamHomeAbbrev + ") "
					+ score.scores[0] + " - " + score.scores[1] + " ("
					+ score.teamAwayAbbrev + ")";

			// Date format
			Date current = new Date();
			// The shared formatter is not thread-safe; it is used here only from the background
			// task.
			String notiText = formatter.format(current);

			// Content intent
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.KEY_MATCH_ID, score.matchId);
			// A distinct request code per notification keeps each PendingIntent separate, so
			// FLAG_UPDATE_CURRENT does not overwrite the match id of an earlier one.
			PendingIntent notiIntent = PendingIntent.getActivity(this, mIntentId++, 
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Init for large icon
			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.app_icon);

			// Alert with sound
			Uri defaultNotiSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Init notification
			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
					this);
			notiBuilder.setContentTitle(notiTitle).setContentText(notiText)
					.setContentIntent(notiIntent).setLargeIcon(largeIcon)
					.setSmallIcon(R.drawable.app_icon).setAutoCancel(true)
					.setSound(defaultNotiSound);

			// Start to badge
			Notification noti = notiBuilder.build();
			noti.defaults |= Notification.DEFAULT_VIBRATE
					| Notification.DEFAULT_LIGHTS;

			// Show up
			NotificationManager notiMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// A fresh id per score change means each goal shows as its own notification rather
			// than replacing the last.
			notiMan.notify(WorldCupApplication.getNotificationId(), noti);
		}
	}
}
