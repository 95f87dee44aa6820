/*
 * Loads the full match, team and group data from a JSON file on disk, or from a bundled asset on
 * first run, and shows it as a match list plus per-group standings that the user can search,
 * filter, sort and attach alarms to. Gson turns the file into a model tree (mLeagueModel), and
 * League.fromModel builds a parallel object tree from it. The screens read the object tree, but
 * only the model tree is written back, so each change to a Match must be copied into its
 * MatchModel before saving. A main-thread Handler runs two loops that reschedule themselves: one
 * pulls scores, merges them, recomputes standings and fills knockout slots, and the other asks the
 * server to refresh. Alarm changes come from the list rows, from the detail screen callbacks and
 * from a local broadcast sent when an alarm goes off.
 */
package com.nortevel.aigo.worldcup2014;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortevel.aigo.worldcup2014.alarm.AlarmReceiver;
import com.nortevel.aigo.worldcup2014.alarm.AlarmType;
import com.nortevel.aigo.worldcup2014.gsonparser.DatetimeDeserializer;
import com.nortevel.aigo.worldcup2014.gsonparser.DatetimeSerializer;
import com.nortevel.aigo.worldcup2014.model.LeagueModel;
import com.nortevel.aigo.worldcup2014.model.MatchModel;
import com.nortevel.aigo.worldcup2014.model.ScoreItem;
import com.nortevel.aigo.worldcup2014.model.ScoreModel;
import com.nortevel.aigo.worldcup2014.object.Group;
import com.nortevel.aigo.worldcup2014.object.League;
import com.nortevel.aigo.worldcup2014.object.Match;
import com.nortevel.aigo.worldcup2014.object.StageEnum;
import com.nortevel.aigo.worldcup2014.object.Team;
import com.nortevel.aigo.worldcup2014.server.ServerManager;
import com.squareup.timessquare.CalendarPickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The default-locale lint warning is suppressed because team abbreviations are compared after
 * toUpperCase() with no locale. The activity is the listener for the match fragment, the list rows
 * and the detail screen, so all three kinds of callback end up in this class.
 */
@SuppressLint("DefaultLocale")
public class MainActivity extends FragmentActivity implements MatchFragment.IMatchFragment,
		MatchListAdapter.IMatchListItem, MatchDetailActivity.IMatchDetailActivity {
	
	/**
	 * Intent extra read by both onCreate and onNewIntent. A missing extra (-1) or an id the
	 * adapter cannot place leaves the list selection as it is.
	 */
	public static final String KEY_MATCH_ID = "aigo_worldcup.mainactivity.key.matchid";
	/**
	 * mSortOrder stores the row index picked in the sort dialog unchanged, so these four values
	 * must follow the order of the R.array.sort_options entries. Any other value makes
	 * doSortMatchList do nothing.
	 */
	public static final int SORT_DATE = 0;
	public static final int SORT_GROUP = 1;
	public static final int SORT_TEAM = 2;
	public static final int SORT_MATCH_NUM = 3;
	AigoViewPagerAdapter mPagerAdapter;
	ViewPager mViewPager;
	private MatchFragment mMatchFragment;
	private ScoreFragment mScoreFragment;
	/**
	 * Full, unfiltered match list from mLeague. Every filter starts from this list, while the
	 * adapter holds only the current filtered and sorted view.
	 */
	private List<Match> mListOfMatches;
	/**
	 * The same matches in serializable form, owned by mLeagueModel. They are paired with Match
	 * objects only by matchId.
	 */
	private List<MatchModel> mListOfMatchModels;
	private List<Team> mListOfTeams;
	private MatchListAdapter mMatchAdapter;
	private ScoreExpandableAdapter mScoreAdapter;
	/**
	 * Group names, sorted alphabetically after loading. Position i names the standings list stored
	 * at index i of mListScoreItems, so the two lists must keep the same order and size.
	 */
	private List<String> mListGroupsForScoreFragment;
	/**
	 * Each element is a List<ScoreItem> holding one group's standings rows. It is typed as Object
	 * and cast back wherever it is read.
	 */
	private List<Object> mListScoreItems;
	private LeagueModel mLeagueModel;
	private League mLeague;
	/**
	 * Carries the custom Date serializer and deserializer. One instance is used to read the league
	 * file, write it back and parse server score arrays.
	 */
	Gson mParser;
	/**
	 * Defaults to SORT_DATE and survives filtering, so every list the user filters or searches is
	 * re-sorted the same way.
	 */
	private int mSortOrder;
	private CheckConnectionAndUpdateScoreRunnable mCheckConnectionAndUpdateScoreRunnable;
	private CheckConnectionAndFetchScoreRunnable mCheckConnectionAndFetchScoreRunnable;
	private Handler mCheckConnectionHandler;
	/**
	 * 30,000 ms (30 s). Each score pull is scheduled this long after the previous pull finishes,
	 * or after an offline check.
	 */
	private static int REFRESH_RATE_MILLI = 30000;
	/**
	 * The delay is counted from the end of the previous fetch, not from its start.
	 */
	private static int FETCH_RATE_MILLI = 3000000; // rate of 50 minutes
	private SearchView mSearchView;
	private Date mStartTournamentDate;
	private Date mEndTournamentDate;
	/**
	 * Makes loadAdmob run once per online period. It is set back to false when the connection
	 * drops, so the banner loads again on reconnect.
	 */
	private boolean isAdsShown;
	/**
	 * Request code that onActivityResult checks for.
	 */
	public static final int DETAIL_ACTIVITY = 0;
	private static final String SCREEN_NAME = "Wc_HomeScreen";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The stored language preference is read and applied to this activity before any localized
        // strings are fetched below.
        String langCode = Utils.getPrefLanguage(this);
        Utils.updateLanguage(this, langCode);
        
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter gets the activity context before it is attached to the pager.
        mPagerAdapter = new AigoViewPagerAdapter(getSupportFragmentManager());
        mPagerAdapter.setContext(this);
        mViewPager.setAdapter(mPagerAdapter);
        
        // The pager adapter must return a MatchFragment at position 0 and a ScoreFragment at
        // position 1, or these casts fail. The list adapters are attached to these exact
        // instances.
        mMatchFragment = (MatchFragment) mPagerAdapter.getItem(AigoViewPagerAdapter.PAGE_MATCH_FRAGMENT);
        mScoreFragment = (ScoreFragment) mPagerAdapter.getItem(AigoViewPagerAdapter.PAGE_SCORE_FRAGMENT);
        
        // Create match adapter and attach to MatchFragment
        mMatchAdapter = new MatchListAdapter(this);
        // Row callbacks such as the alarm button are sent back to this activity through
        // IMatchListItem.
        mMatchAdapter.setListener(this);
        mMatchFragment.setMatchAdapter(mMatchAdapter);
        
        // Init score adapter for expandablelistview
        mListGroupsForScoreFragment = new ArrayList<String>();
		mListScoreItems = new ArrayList<Object>();
        // Both lists are still empty here and are filled further down. After that they are only
        // changed in place and never reassigned, so the adapter always sees the current contents.
        mScoreAdapter = new ScoreExpandableAdapter(mListGroupsForScoreFragment, mListScoreItems, getLayoutInflater());
        
        // Attach to ScoreFragment
        mScoreFragment.setScoreAdapter(mScoreAdapter);

        // Default
        mSortOrder = SORT_DATE;

        // Prepare the runnable of the Handler to check connection
        mCheckConnectionAndUpdateScoreRunnable = new CheckConnectionAndUpdateScoreRunnable(this);
        // Both runnables hold the activity only weakly, so posting them to the Handler does not
        // pin the activity in memory.
        mCheckConnectionAndFetchScoreRunnable = new CheckConnectionAndFetchScoreRunnable(this);


        /* Load match list from json file that saved at startup
         Steps:
         - Check existing of json file
         - exists: Load content of json from file
         - not exists: Load from backup(assets file )
         */
        String json_path = Utils.getJsonPath();
        String jsonContent = "";
        File jsonFile = new File(json_path);
        // On first run no saved file exists, so the bundled asset is read and copied to the JSON
        // path. All later alarm and score changes are saved to that path and read from there on
        // the next start.
        if (!jsonFile.exists()) {
            // Load from backup in assets folder
            try {
                jsonContent = Utils.getJSONContentFromFile(getAssets().open(Constant.JSON_FILENAME));
                // Save data to disk
                if (!Utils.saveJSONToFile(jsonContent, json_path)) {
                    // A failed save only shows a toast. The asset content is still used for this
                    // session, and the copy is tried again on the next start.
                    Toast.makeText(this, getString(R.string.err_unable_save_data), Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                Log.d(Constant.APP_NAME, "Error of loading json " + e);
            }
        } else {
            // Load content from the json file
            try {
                // A saved file that exists but cannot be opened is only logged. jsonContent keeps
                // its initial value in that case.
                jsonContent = Utils.getJSONContentFromFile(new FileInputStream(jsonFile));
            } catch (FileNotFoundException e) {
                Log.d(Constant.APP_NAME, "Error of loading json " + e);
            }
        }

        GsonBuilder builder = new GsonBuilder();
        // Registers both directions for Date, so dates written by setAlarm and the score merge
        // read back in the same format.
        builder.registerTypeAdapter(Date.class, new DatetimeSerializer());
        builder.registerTypeAdapter(Date.class, new DatetimeDeserializer());
        mParser = builder.create();
        // The model tree parsed here is the one serialized on every save, so mLeagueModel must
        // stay the same object for the whole life of the activity.
        mLeagueModel = mParser.fromJson(jsonContent, LeagueModel.class);
        mListOfMatchModels = mLeagueModel.matches;
        // Builds Match, Team and Group objects from the models. Edits to these objects do not
        // reach the models, which is why every save path copies fields across by hand.
        mLeague = League.fromModel(mLeagueModel);
        mListOfMatches = mLeague.getMatchList();
        mListOfTeams = mLeague.getTeams();
        // Sorting is done on a copy so that the display order does not reorder mListOfMatches,
        // which every filter iterates.
        ArrayList<Match> listOfMatches = new ArrayList<Match>(mListOfMatches);
        Utils.sortMatchsByDate(listOfMatches);
        mMatchAdapter.addAll(listOfMatches);
        
        // Load score and refresh data in Score Fragment
        List<Group> listGroups = mLeague.getGroups();
        // Takes exactly the first eight groups from the league, so the league must have at least
        // eight groups.
        for (int i = 0; i < Constant.NUMBER_GROUP; i++) {
        	Group group = listGroups.get(i);
        	mListGroupsForScoreFragment.add(group.getName());
        }
        
        // Init mListScoreItems as listgroups
        Collections.sort(mListGroupsForScoreFragment);
        for (int i = 0; i < mListGroupsForScoreFragment.size(); i++) {
        	mListScoreItems.add(new ArrayList<ScoreItem>());
        }
        
        //Create list score
		for (Team team : mListOfTeams) {
			// A team whose group name is not among the collected names gets no standings row and
			// is left out of the table.
			int index = mListGroupsForScoreFragment.indexOf(team.getGroup().getName());
			if (index >= 0) {
				ScoreItem scoreItem = new ScoreItem();
				scoreItem.setTeam(team.getAbbrev());
				// The row stores only the abbreviation. updateScore later matches rows to match
				// teams by that string.
				scoreItem.setFlag(Utils.getFlagResourceIdByAbbrev(team.getAbbrev()));
				((List<ScoreItem>)mListScoreItems.get(index)).add(scoreItem);
			}
		}
		
		//Update score
		updateScore();
        
		//Register the activity to application
		WorldCupApplication myApp = (WorldCupApplication) getApplication();
		// Stored under the key that MatchDetailActivity reads; onDestroy removes it again.
		myApp.putTemporary(WorldCupApplication.MAIN_ACTIVITY_REF, this);
		
		//Register broadcast listener
		LocalBroadcastManager localBrMan = LocalBroadcastManager.getInstance(this);
		// Listens for the alarm-went-off broadcast. It is paired with the unregister in onDestroy.
		localBrMan.registerReceiver(mBroadcastReceiver, Constant.FILTER_ALARM_GO_OFF);
		
		//Set start day and end day of Tournament
		Calendar cal = Calendar.getInstance();
		// Calendar months start at zero: 5 is June, and 6 (set below) is July. The picker range is
		// therefore 12 June to 15 July of 2014, at local midnight.
		cal.set(Calendar.YEAR, 2014);
		cal.set(Calendar.MONTH, 5);
		cal.set(Calendar.DAY_OF_MONTH, 12);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		mStartTournamentDate = cal.getTime();
		
		// The same Calendar is reused, so the year stays 2014 and only the month and day change
		// before the time fields are reset again.
		cal.set(Calendar.MONTH, 6);
		cal.set(Calendar.DAY_OF_MONTH, 15);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		mEndTournamentDate = cal.getTime();
		
        // An initial score pull when online. Like every pull, its completion in
        // onGetScoreCompleted posts the update runnable again.
        if (Utils.hasInternetConnection(this)) {
        	getScoresFromServer();
        }
        
        //Set tracker to measure app (screen)
        Tracker app_tracker = ((WorldCupApplication)getApplication())
				.getTracker(WorldCupApplication.TrackerName.APP_TRACKER);
		// The screen name is set on the tracker before the view hit is sent, so the hit is
		// credited to this screen.
		app_tracker.setScreenName(SCREEN_NAME);
		app_tracker.send(new HitBuilders.AppViewBuilder().build());
        
        // Use a check connectivity handler to display Ads and update scores
		// The first score update is delayed by 10 secs
		mCheckConnectionHandler = new Handler();
		// The fetch loop starts at once and the update loop after 10,000 ms. Each then posts
		// itself again from its own completion path.
		mCheckConnectionHandler.post(mCheckConnectionAndFetchScoreRunnable);
		mCheckConnectionHandler.postDelayed(mCheckConnectionAndUpdateScoreRunnable, 10000);
				
		//Get the match id in intent to set match selection (if there is)
		int matchId = getIntent().getIntExtra(KEY_MATCH_ID, -1);
		// Opening from a notification or similar can name a match to select. The position is taken
		// from the adapter's current date-sorted contents.
		if (matchId != -1) {
			int pos = mMatchAdapter.getMatchPosition(matchId);
			if (pos != -1) {
				mMatchFragment.setMatchSelection(pos);
			}
		}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	// Runs instead of onCreate when the activity already exists. It repeats the same match
    	// selection, but first redraws the rows.
    	super.onNewIntent(intent);
    	
    	//Get the match id in intent to set match selection (if there is)
		int matchId = intent.getIntExtra(KEY_MATCH_ID, -1);
		if (matchId != -1) {
			int pos = mMatchAdapter.getMatchPosition(matchId);
			if (pos != -1) {
				mMatchAdapter.notifyDataSetChanged();
				mMatchFragment.setMatchSelection(pos);
			}
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onPause() {
    	super.onPause();
    }
    

    @Override
    public void onDestroy() {
    	//Unregister broadcast listener
		LocalBroadcastManager localBrMan = LocalBroadcastManager.getInstance(this);
		// Must be balanced with the registerReceiver call in onCreate.
		localBrMan.unregisterReceiver(mBroadcastReceiver);
    	
		//Remove activity from application
    	WorldCupApplication myApp = (WorldCupApplication) getApplication();
		myApp.removeTemporary(WorldCupApplication.MAIN_ACTIVITY_REF);
		
    	//Remove handler
    	mCheckConnectionHandler.removeCallbacks(mCheckConnectionAndUpdateScoreRunnable);
    	mCheckConnectionHandler.removeCallbacks(mCheckConnectionAndFetchScoreRunnable);
    	
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // The view is kept in a field so setupSearchView can attach its listeners right after
        // inflation.
        mSearchView = (SearchView) searchMenuItem.getActionView();
        setupSearchView();
        
        //If live score service is running, mark menu live score as checked
        MenuItem liveScoreMenuItem = menu.findItem(R.id.action_live_service);
        // The checked state is restored from the stored service flag, which the toggle below keeps
        // in step with the service itself.
        if (Utils.isLiveScoreServiceEnabled(getApplicationContext())) {
        	liveScoreMenuItem.setChecked(true);
        }
        
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays true for every item handled below. Only the default branch returns false, which
    	// lets the framework handle the item.
    	boolean isHandled = true;
		switch (item.getItemId()) {
		case R.id.action_sort:
			doSortMenuClicked();
			break;

		case R.id.action_filter:
			doFilterItemClicked();
			break;
			
		case R.id.action_live_service:
			//Toggle status of live score service
			if (!item.isChecked()) {
				Utils.startLiveScoreService(getApplicationContext());
				item.setChecked(true);
				Utils.setLiveScoreServiceStatus(getApplicationContext(), true);
				Toast.makeText(this, getString(R.string.msg_live_score_service_enable), Toast.LENGTH_SHORT).show();
			} else {
				Utils.stopLiveScoreService(getApplicationContext());
				item.setChecked(false);
				Utils.setLiveScoreServiceStatus(getApplicationContext(), false);
				Toast.makeText(this, getString(R.string.msg_live_score_service_disable), Toast.LENGTH_SHORT).show();
			}
			break;
		
		case R.id.action_language:
			showAskLanguage();
			break;
			
		case R.id.action_rate_this_app:
			// Opens the app's store listing through a plain ACTION_VIEW intent with a web URI.
			Intent playIntent = new Intent(Intent.ACTION_VIEW);
			playIntent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.nortevel.aigo.worldcup2014"));
			startActivity(playIntent);
			break;


		default:
			isHandled = false;
			break;
		}

		return isHandled;
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case DETAIL_ACTIVITY:
			// Only RESULT_ALARM_CHANGED from the detail screen triggers a redraw, so the rows pick up
			// alarm changes made there.
			if (resultCode == MatchDetailActivity.RESULT_ALARM_CHANGED) {
				mMatchAdapter.notifyDataSetChanged();
			}
			break;

		}

	}

	@Override
	public void onMatchItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
		// The position indexes the adapter's current filtered and sorted contents, not
		// mListOfMatches.
		Match match = mMatchAdapter.getItem(pos);
		doMatchItemClicked(match);		
	}
	
	private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Searchable info is attached only when the search service is available. The query hint
        // and listeners are set either way.
        if (null != searchManager) {
        	mSearchView.setSearchableInfo(searchManager
                    .getSearchableInfo(getComponentName()));
        }
        mSearchView.setQueryHint(getString(R.string.txt_search_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
 
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling. All
                // filtering is done as the text changes.
                return false;
            }
 
            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke against the full match list, so deleting characters
                // widens the results again. Empty text matches every match, because contains("")
                // is always true.
                List<Match> filterList = filterMatchByName(newText);
                doSortMatchList(filterList);
                mMatchAdapter.clear();
                mMatchAdapter.addAll(filterList);
                mMatchAdapter.notifyDataSetChanged();
                // Returning true tells the SearchView the change was handled here.
                return true;
            }
        });
 
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
            	
            }
        });
 
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
 
            @Override
            public boolean onClose() {
                return false;
            }
        });
 
    }
	
	private void doFilterItemClicked() {
		// show a dialog to choose the kind of filters
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_choose_filter))
				.setItems(getResources().getStringArray(R.array.filter_actions),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Indices follow the order of R.array.filter_actions. Any index
								// past 3 clears the filter, so a clear option must come last in
								// that array.
								switch (which) {
								case 0:
									doCalendarItemClicked();
									break;
								case 1:
									doTeamItemClicked();
									break;
								case 2:
									doGroupItemClicked();
									break;
								case 3:
									doStageItemClicked();
									break;
								default:
									doClearFilterItemClicked();
									break;
								}
							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	private void doCalendarItemClicked() {
		// show a datepicker to choose the date
		final CalendarPickerView dialogView = (CalendarPickerView) getLayoutInflater()
				.inflate(R.layout.calendar_dialog, null, false);
		
		// Only days within the tournament range can be picked, and several days may be selected
		// together.
		dialogView.init(mStartTournamentDate, mEndTournamentDate)
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE);

		final AlertDialog theDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_choose_date))
				.setView(dialogView)
				.setNeutralButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								List<Date> listOfDates = dialogView
										.getSelectedDates();
								// With no day selected, the dialog just closes and the list is
								// left unchanged.
								if (listOfDates != null && listOfDates.size() > 0) {
									List<Match> filterList = filterMatchByDates(listOfDates);
									// An empty result still replaces the list, so the user sees an
									// empty list together with the toast.
									if (filterList == null || filterList.size() == 0) {
										Toast.makeText(MainActivity.this, getString(R.string.msg_no_match_date), Toast.LENGTH_SHORT).show();	
									}
									doSortMatchList(filterList);
									mMatchAdapter.clear();
									mMatchAdapter.addAll(filterList);
									mMatchAdapter.notifyDataSetChanged();
									mMatchFragment.setMatchSelection(0);
								}
								dialogInterface.dismiss();
							}
						}).create();
		
		theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialogInterface) {
				// Runs only once the dialog is shown, so the picker can size itself inside the
				// real dialog window.
				dialogView.fixDialogDimens();
			}
		});
		
		theDialog.show();
		
	}

	private void doGroupItemClicked() {
		// Eight flags, one per checkbox. R.array.filter_groups and R.array.filter_groups_id must
		// both have eight entries in the same order.
		final List<Boolean> selectedList = new ArrayList<Boolean>();
		for (int i = 0; i < Constant.NUMBER_GROUP; i++) {
			selectedList.add(false);
		}
		
		final String[] listOfGroups = getResources().getStringArray(R.array.filter_groups);
		final int[] listOfGroupsId = getResources().getIntArray(R.array.filter_groups_id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_choose_group))
				.setMultiChoiceItems(listOfGroups,
						null, new DialogInterface.OnMultiChoiceClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which,
										boolean isChecked) {
									//Mark the choice
									selectedList.set(which, isChecked);
								}
						})
				.setPositiveButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Turns the checked rows into group ids through the parallel id
								// array. For example, ticking rows 0 and 2 gives listOfGroupsId[0]
								// and listOfGroupsId[2].
								List<Integer> selectedGroupsId = new ArrayList<Integer>();
								for (int i = 0; i < Constant.NUMBER_GROUP; i++) {
									if (selectedList.get(i)) {
										selectedGroupsId.add(listOfGroupsId[i]);
									}
								}
								// Pressing OK with nothing ticked leaves the current list as it
								// is.
								if (selectedGroupsId.size() > 0) {
									List<Match> filterList = filterMatchByGroupIds(selectedGroupsId);
									doSortMatchList(filterList);
									mMatchAdapter.clear();
									mMatchAdapter.addAll(filterList);
									mMatchAdapter.notifyDataSetChanged();
									mMatchFragment.setMatchSelection(0);
								}
							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void doTeamItemClicked() {
		// show a dialog to choose the teams
		final TeamListAdapter teamAdapter = new TeamListAdapter(this);
		// A name-sorted copy for the dialog, so the order of mListOfTeams is not changed.
		List<Team> listOfTeams = new ArrayList<Team>(mListOfTeams);
		Utils.sortTeamsByName(listOfTeams);
		teamAdapter.addAll(listOfTeams);

		AlertDialog theDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.title_choose_team))
				.setAdapter(teamAdapter, null)
				.setPositiveButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								List<Team> selectedTeams = teamAdapter
										.getSelectedTeams();
								if (selectedTeams != null
										&& selectedTeams.size() > 0) {
									List<Match> filterList = filterMatchByTeams(selectedTeams);
									doSortMatchList(filterList);
									mMatchAdapter.clear();
									mMatchAdapter.addAll(filterList);
									mMatchAdapter.notifyDataSetChanged();
									mMatchFragment.setMatchSelection(0);
								}
							}
						}).create();

		theDialog.show();
	}

	private void doStageItemClicked() {
		final List<Boolean> selectedList = new ArrayList<Boolean>();
		// Five flags, matching R.array.filter_stages and the parallel R.array.filter_stages_value.
		for (int i = 0; i < 5; i++) {
			selectedList.add(false);
		}

		final String[] listOfStages = getResources().getStringArray(R.array.filter_stages);
		final int[] listOfStagesValue = getResources().getIntArray(R.array.filter_stages_value);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_choose_stage))
				.setMultiChoiceItems(listOfStages,
					null,
					new DialogInterface.OnMultiChoiceClickListener() {
							
						@Override
						public void onClick(DialogInterface dialog, int which,
								boolean isChecked) {
							//Mark the choice
							selectedList.set(which, isChecked);
						}
					})
				.setPositiveButton(getString(R.string.btn_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							List<StageEnum> selectedStages = new ArrayList<StageEnum>();
							for (int i = 0; i < 5; i++) {
								if (selectedList.get(i)) {
									int stageValue = listOfStagesValue[i];
									// Stage values are matched against StageEnum.value() rather
									// than by position, so the order of the values array does not
									// matter for the first four stages.
									if (stageValue == StageEnum.GROUP_STAGE.value()) {
										selectedStages.add(StageEnum.GROUP_STAGE);
									} else if (stageValue == StageEnum.SECOND_STAGE.value()) {
										selectedStages.add(StageEnum.SECOND_STAGE);
									} else if (stageValue == StageEnum.QUARTER_FINAL.value()) {
										selectedStages.add(StageEnum.QUARTER_FINAL);
									} else if (stageValue == StageEnum.SEMI_FINAL.value()) {
										selectedStages.add(StageEnum.SEMI_FINAL);
									} else {
										// Any value that matches none of the four stages above
										// adds both THIRD_PLACE and FINAL, so one option covers
										// both deciding matches.
										selectedStages.add(StageEnum.THIRD_PLACE);
										selectedStages.add(StageEnum.FINAL);
									}
								} 
							}
							if (selectedStages.size() > 0) {
								List<Match> filterList = filterMatchByStages(selectedStages);
								doSortMatchList(filterList);
								mMatchAdapter.clear();
								mMatchAdapter.addAll(filterList);
								mMatchAdapter.notifyDataSetChanged();
								mMatchFragment.setMatchSelection(0);
							}
						}
					});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void doClearFilterItemClicked() {
		// Restores the full list but keeps the sort order the user last chose.
		List<Match> listOfMatches = new ArrayList<Match>(mListOfMatches);
		doSortMatchList(listOfMatches);
		mMatchAdapter.clear();
		mMatchAdapter.addAll(listOfMatches);
		mMatchAdapter.notifyDataSetChanged();
		mMatchFragment.setMatchSelection(0);
	}

	/**
	 * Linear search by id. Returns null when no model has that id.
	 */
	private MatchModel getMatchModelByMatchId(int matchId) {
		for (MatchModel match : mListOfMatchModels) {
			if (match.matchId == matchId) {
				return match;
			}
		}
		
		return null;
	}
	
	private Team getTeamByAbbrev(String teamAbbrev) {
		// Exact, case-sensitive abbreviation match. Returns null when no team has it.
		for (Team team : mListOfTeams) {
			if (team.getAbbrev().equals(teamAbbrev)) {
				return team;
			}
		}
		return null;
	}

	// Filter the list of match that contain the team name or team abbrev like
	// the strFilter
	private List<Match> filterMatchByName(String strFilter) {
		List<Match> results = new ArrayList<Match>();
		// Lowercasing both sides with the app locale makes the search case-insensitive in the
		// user's chosen language.
		String filter = strFilter.toLowerCase(Utils.getApplicationLocale(this));
		Team[] teams;
		Locale locale = Utils.getApplicationLocale(this);
		for (Match match : mListOfMatches) {
			teams = match.getTeams();
			if (teams[0].getName().toLowerCase(locale)
					.contains(filter.toLowerCase(locale))
					|| teams[1].getName().toLowerCase(locale)
							.contains(filter.toLowerCase(locale))) {
				results.add(match);
			}
		}
		
		//Search for abbrev name
		for (Match match : mListOfMatches) {
			boolean isPut = false;
			for (Match m : results) {
				if (m.getMatchId() == match.getMatchId()) {
					isPut = true;
					break;
				}
			}
			if (isPut) {
				continue;
			}
			teams = match.getTeams();
			if (teams[0].getAbbrev().toLowerCase(locale)
					.contains(filter.toLowerCase(locale))
					|| teams[1].getAbbrev().toLowerCase(locale)
							.contains(filter.toLowerCase(locale))) {
				results.add(match);
			}
		}
		return results;
	}

	// Filter the list of match that happen in one of specific period
	private List<Match> filterMatchByDates(List<Date> listOfDates) {
		// Returns null for null or empty input. Otherwise it returns a new list, possibly empty,
		// which callers must check.
		List<Match> results = null;
		if (listOfDates == null || listOfDates.size() == 0) {
			return results;
		}
		results = new ArrayList<Match>();
		// Two calendars pin the time fields once, to 00:00:00.000 and 23:59:59.999. For each
		// picked day only YEAR, MONTH and DATE are then copied in.
		Calendar calStart = Calendar.getInstance();
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		calStart.set(Calendar.MILLISECOND, 0);
		Calendar calEnd = Calendar.getInstance();
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 59);
		calEnd.set(Calendar.MILLISECOND, 999);
		Calendar cal = Calendar.getInstance();

		Date matchDate;
		boolean isSelected;
		for (Match match : mListOfMatches) {
			matchDate = match.getDate();
			isSelected = false;
			for (Date date : listOfDates) {
				cal.setTime(date);
				calStart.set(Calendar.YEAR, cal.get(Calendar.YEAR));
				calStart.set(Calendar.MONTH, cal.get(Calendar.MONTH));
				calStart.set(Calendar.DATE, cal.get(Calendar.DATE));
				calEnd.set(Calendar.YEAR, cal.get(Calendar.YEAR));
				calEnd.set(Calendar.MONTH, cal.get(Calendar.MONTH));
				calEnd.set(Calendar.DATE, cal.get(Calendar.DATE));
				Date startDate = calStart.getTime();
				Date endDate = calEnd.getTime();
				// Both bounds are inclusive. For example, a picked 20 June gives a window from 20
				// June 00:00:00.000 to 23:59:59.999, so a match at 21:00 that day is kept, and the
				// inner loop stops at the first window that contains it.
				if (matchDate.compareTo(startDate) >= 0
						&& matchDate.compareTo(endDate) <= 0) {
					isSelected = true;
					break;
				}
			}
			if (isSelected) {
				results.add(match);
			}
		}

		return results;
	}
	
	private List<Match> filterMatchByGroupIds(List<Integer> listOfGroupIds) {
		List<Match> results = null;
		if (listOfGroupIds == null || listOfGroupIds.size() == 0) {
			return results;
		}
		results = new ArrayList<Match>();
		
		boolean isSelected;
		for (Match match : mListOfMatches) {
			isSelected = false;
			for (int selectedGroupId : listOfGroupIds) {
				// Compares the ids from R.array.filter_groups_id with Group.getId(). The loop does
				// not stop at a hit, but a match is still added only once.
				if (selectedGroupId == match.getGroup().getId()) {
					isSelected = true;
				}
			}
			if (isSelected) {
				results.add(match);
			}
		}

		return results;
	}
	
	private List<Match> filterMatchByTeams(List<Team> listOfTeams) {
		List<Match> results = null;
		if (listOfTeams == null || listOfTeams.size() == 0) {
			return results;
		}
		results = new ArrayList<Match>();

		boolean isSelected;
		for (Match match : mListOfMatches) {
			isSelected = false;
			Team team1 = match.getTeams()[0];
			Team team2 = match.getTeams()[1];
			for (Team team : listOfTeams) {
				// Teams are compared by full name rather than by object identity, so any Team with
				// the same name counts as selected.
				if (team1.getName().equals(team.getName())
						|| team2.getName().equals(team.getName())) {
					isSelected = true;
					break;
				}
			}
			if (isSelected) {
				results.add(match);
			}
		}

		return results;
	}

	private List<Match> filterMatchByStages(List<StageEnum> listOfStages) {
		List<Match> results = null;
		if (listOfStages == null || listOfStages.size() == 0) {
			return results;
		}
		results = new ArrayList<Match>();
		
		boolean isSelected;
		for (Match match : mListOfMatches) {
			isSelected = false;
			for (StageEnum stage : listOfStages) {
				// StageEnum constants are unique, so comparing with == is enough.
				if (match.getStage() == stage) {
					isSelected = true;
					break;
				}
			}
			if (isSelected) {
				results.add(match);
			}
		}
		
		return results;
	}
	
	
	private void doMatchItemClicked(Match match) {
		Intent intent = new Intent(this, MatchDetailActivity.class);
		// Sends a flat copy of the match as extras. Alarm changes made on the detail screen come
		// back by match id through doSetAlarmForDetail or doRemoveAlarmForDetail.
		intent.putExtra(MatchDetailActivity.KEY_MATCH_ID, match.getMatchId());
		intent.putExtra(MatchDetailActivity.KEY_MATCH_DATETIME, match.getDate().getTime());
		intent.putExtra(MatchDetailActivity.KEY_STAGE, match.getStage().toDisplayString(this));
		intent.putExtra(MatchDetailActivity.KEY_GROUP, match.getGroup().getName());
		intent.putExtra(MatchDetailActivity.KEY_STADIUM, match.getStadiumName());
		intent.putExtra(MatchDetailActivity.KEY_PLACE, match.getPlace());
		intent.putExtra(MatchDetailActivity.KEY_TEAM1_FULL, match.getTeams()[0].getName());
		intent.putExtra(MatchDetailActivity.KEY_TEAM1_ABBREV, match.getTeams()[0].getAbbrev());
		intent.putExtra(MatchDetailActivity.KEY_TEAM1_SCORE, match.getScores()[0]);
		intent.putExtra(MatchDetailActivity.KEY_TEAM2_FULL, match.getTeams()[1].getName());
		intent.putExtra(MatchDetailActivity.KEY_TEAM2_ABBREV, match.getTeams()[1].getAbbrev());
		intent.putExtra(MatchDetailActivity.KEY_TEAM2_SCORE, match.getScores()[1]);
		intent.putExtra(MatchDetailActivity.KEY_ALARM_TYPE, match.getAlarmType().value());
		
		startActivityForResult(intent, DETAIL_ACTIVITY);
	}

	
	private void doAskSetAlarm(final Match match) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_choose_alarm))
				.setItems(getResources().getStringArray(R.array.alarm_options),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the R.array.alarm_options row, and setAlarm shifts it by
							// one. The toast and redraw happen only when the save succeeds.
							if (setAlarm(match, which)) {
								Toast.makeText(MainActivity.this,getString(R.string.msg_alarm_set),Toast.LENGTH_SHORT).show();
								mMatchAdapter.notifyDataSetChanged();
							}
						}
					});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void doAskRemoveAlarm(final Match match) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_info))
				.setMessage(getString(R.string.msg_cancel_alarm))
				.setPositiveButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// The toast and redraw appear only when the file save succeeds.
								// Memory and the scheduled alarm are already changed before the
								// save.
								if (cancelAlarm(match)) {
									Toast.makeText(MainActivity.this,getString(R.string.msg_alarm_removed),Toast.LENGTH_SHORT).show();
									mMatchAdapter.notifyDataSetChanged();
								}
							}
						})
				.setNegativeButton(getString(R.string.btn_cancel), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void doAskRemoveAllAlarm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_info))
				.setMessage(getString(R.string.msg_cancel_all_alarms))
				.setPositiveButton(getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Runs only after OK is pressed. Cancel closes the dialog with no
								// action.
								cancelAllAlarms();
							}
						})
				.setNegativeButton(getString(R.string.btn_cancel), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void doAskEditAlarm(final Match match) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
			.setTitle(getString(R.string.title_choose_alarm))
			.setSingleChoiceItems(getResources().getStringArray(R.array.alarm_options), match.getAlarmType().value(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (setAlarm(match, which)) {
							Toast.makeText(MainActivity.this,getString(R.string.msg_alarm_set),Toast.LENGTH_SHORT).show();
							mMatchAdapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}
				});
			
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Set alarm for the requested match, also modify the data of match
	 * @param match
	 * @param opt option to set alarm to
	 * @return if success or not
	 */
	private boolean setAlarm(final Match match, int opt) {
		// The dialog index is shifted by one into AlarmType.values(), so option 0 maps to
		// values()[1]. opt must be below values().length - 1.
		AlarmType alarmType = AlarmType.values()[opt + 1];
		// Memory is updated and the system alarm is scheduled before the save. A false return
		// therefore only means the file was not updated.
		match.setIsAlarm(true);
		match.setAlarmType(alarmType);
		// The model is the object that gets serialized, so it must carry the alarm too, or the
		// alarm is lost on the next start.
		MatchModel matchModel = getMatchModelByMatchId(match.getMatchId());
		matchModel.isAlarm = true;
		matchModel.alarmType = alarmType.value();
		
		Utils.setAlarm(this, match, alarmType);
		
		//Save data to disk
		String jsonContent = mParser.toJson(mLeagueModel,LeagueModel.class);
		return Utils.saveJSONToFile(jsonContent,Utils.getJsonPath());
	}
	
	private boolean cancelAlarm(final Match match) {
		// Mirrors setAlarm: it clears the Match, clears its MatchModel, cancels the system alarm
		// and then saves the full model.
		AlarmType alarmType = AlarmType.NONE;
		match.setIsAlarm(false);
		match.setAlarmType(alarmType);
		MatchModel matchModel = getMatchModelByMatchId(match.getMatchId());
		matchModel.isAlarm = false;
		matchModel.alarmType = alarmType.value();
		
		Utils.cancelAlarm(this,match);
		
		//Save data to disk
		String jsonContent = mParser.toJson(mLeagueModel,LeagueModel.class);
		return Utils.saveJSONToFile(jsonContent,Utils.getJsonPath());
	}

	private void cancelAllAlarms() {
		AlarmType alarmType = AlarmType.NONE;
		// System alarms are cancelled only for matches flagged as alarmed. The models are cleared
		// separately, each by its own flag.
		for (Match match : mListOfMatches) {
			if (match.isAlarm()) {
				match.setIsAlarm(false);
				match.setAlarmType(alarmType);
				Utils.cancelAlarm(this, match);
			}
		}
		
		for (MatchModel matchModel : mListOfMatchModels) {
			if (matchModel.isAlarm) {
				matchModel.isAlarm = false;
				matchModel.alarmType = alarmType.value();
			}
		}
		
		//Save data to disk
		String jsonContent = mParser.toJson(mLeagueModel,LeagueModel.class);
		boolean isSuccess = Utils.saveJSONToFile(jsonContent,Utils.getJsonPath());
		
		// The toast depends on the save result, while the list redraw below happens in every case.
		if (isSuccess) {
			Toast.makeText(this, getString(R.string.msg_all_alarms_removed), Toast.LENGTH_SHORT).show();
		}
		
		mMatchAdapter.notifyDataSetChanged();
	}

	private void doSortMenuClicked() {
		// show a dialog to choose the way to sort
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_choose_sort))
				.setSingleChoiceItems(getResources().getStringArray(R.array.sort_options),
					mSortOrder, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Sorts what the adapter currently shows, so an active filter or
							// search result is kept and only reordered.
							List<Match> sortingList = new ArrayList<Match>();
							for (int i = 0; i < mMatchAdapter.getCount(); i++) {
								sortingList.add(mMatchAdapter.getItem(i));
							}
							// The index is stored before sorting, so doSortMatchList and every
							// later filter use the new order.
							mSortOrder = which;
							doSortMatchList(sortingList);
							mMatchAdapter.clear();
							mMatchAdapter.addAll(sortingList);
							mMatchAdapter.notifyDataSetChanged();
							mMatchFragment.setMatchSelection(0);			
							dialog.dismiss();
						}
					});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void doSortMatchList(List<Match> sortingList) {
		// Sorts the given list in place through the Utils comparators. An unknown mSortOrder
		// leaves it unchanged.
		switch (mSortOrder) {

		case SORT_DATE:
			Utils.sortMatchsByDate(sortingList);
			break;

		case SORT_GROUP:
			Utils.sortMatchsByGroup(sortingList);
			break;

		case SORT_TEAM:
			Utils.sortMatchsByTeam1Abbrev(sortingList);
			break;

		case SORT_MATCH_NUM:
			Utils.sortMatchsByMatchNum(sortingList);
			break;
		}
	}
	
	//Get the match by matchId
	private Match getMatchById(int matchId) {
		// Returns null when no match has the id. The broadcast receiver, the detail callbacks and
		// knockout slot filling all depend on that null case.
		Match theMatch = null;
		for (Match match : mListOfMatches) {
			if (match.getMatchId() == matchId) {
				theMatch = match;
				break;
			}
		}
		return theMatch;
	}
	
	private MatchModel getMatchModelById(int matchId) {
		MatchModel matchModel = null;
		for (MatchModel model : mListOfMatchModels) {
			if (model.matchId == matchId) {
				matchModel = model;
				break;
			}
		}
		return matchModel;
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts only to the alarm-went-off action. Other actions reaching this receiver are
			// ignored.
			if (intent.getAction().equals(Constant.ACTION_ALARM_GO_OFF)) {
				// A missing extra gives -1, which matches no match or model, so only the toast is
				// shown.
				int matchId = intent.getIntExtra(AlarmReceiver.KEY_MATCH_ID, -1);
				Match match = getMatchById(matchId);
				if (match != null) {
					// Only in-memory state changes here. Nothing is written to the JSON file by
					// this receiver.
					match.setAlarmType(AlarmType.NONE);
					match.setIsAlarm(false);
					mMatchAdapter.notifyDataSetChanged();
				}
				MatchModel matchModel = getMatchModelById(matchId);
				if (matchModel != null) {
					matchModel.alarmType = AlarmType.NONE.value();
					matchModel.isAlarm = false;
				}
				
				Toast.makeText(context, getString(R.string.msg_alarm_go_off), Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/* The click listener for list view of matches in MatchFragment */
	@Override
	public void doMatchAlarmClicked(final Match match) {
		// With an alarm already set, the R.array.alarm_actions rows map to 0 edit, 1 remove and 2
		// remove all. With no alarm, it goes straight to the set dialog.
		if (match.isAlarm()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
					.setTitle(getString(R.string.title_choose_action))
					.setItems(getResources().getStringArray(R.array.alarm_actions),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											doAskEditAlarm(match);
											break;
										case 1:
											doAskRemoveAlarm(match);
											break;
										case 2:
											doAskRemoveAllAlarm();
											break;
										default:
											break;
										}
									}
								});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			doAskSetAlarm(match);
		}
	}
	
	/* Callback call from MatchDetailActivity */
	@Override
	public boolean doSetAlarmForDetail(int matchId, int alarmOptionIndex) {
		// Returns false for an unknown id. Otherwise it returns whether setAlarm saved the file.
		Match match = getMatchById(matchId);
		if (match == null) {
			return false;
		}
		return setAlarm(match, alarmOptionIndex);
	}

	@Override
	public boolean doRemoveAlarmForDetail(int matchId) {
		// Returns false for an unknown id. Otherwise it returns whether cancelAlarm saved the
		// file.
		Match match = getMatchById(matchId);
		if (match == null) {
			return false;
		}
		return cancelAlarm(match);
	}
	
	private void getScoresFromServer() {
		AsyncTask<Void, Void, ScoreModel[]> loadScoreTask = new AsyncTask<Void, Void, ScoreModel[]>() {
			
			@Override
			protected ScoreModel[] doInBackground(Void... params) {
				// The network call runs in doInBackground, off the main thread. A null response
				// skips parsing and yields null.
				String serverResponse = ServerManager.getScoresFromServer();
				ScoreModel[] result = null;
				if (serverResponse != null) {
					try {
						// Any parse exception is logged and turned into a null result.
						result = mParser.fromJson(serverResponse, ScoreModel[].class);
					} catch (Exception ex) {
						Log.e(Constant.APP_NAME, "Error of parse response from server: " + ex);
						result = null;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(final ScoreModel[] listScoreModels) {
				// Runs on the main thread, so the merge changes the lists that the screens read
				// here. A merge exception is logged and turned into a null result, which
				// onGetScoreCompleted treats as "no update"; it redraws and posts the next pull.
				List<ScoreModel> listScores = null;
				try {
					listScores = processServerResponse(listScoreModels);
				} catch (Exception ex) {
					Log.e(Constant.APP_NAME, "Error of merge response from server: " + ex);
				}
				onGetScoreCompleted(listScores);
			}
			
			// Merges a server batch into the matches. It returns the ScoreModels whose scores
			// changed; an empty list means nothing changed, and null means the input was empty.
			private List<ScoreModel> processServerResponse(ScoreModel[] listScoreModels) {
				List<ScoreModel> listUpdatedScores = null;
				if (listScoreModels == null || listScoreModels.length == 0) {
					return listUpdatedScores;
				}
				Match updatedMatch;
				Team updatedTeam;
				// Maintain the list of updated matches
				List<Match> listUpdatedMatches = new ArrayList<Match>();
				listUpdatedScores = new ArrayList<ScoreModel>();
				for (ScoreModel scoreModel : listScoreModels) {
					//Get the match that has matchId same with scoreModel's matchId
					int refMatchId = scoreModel.matchId;
					updatedMatch = null;
					for (Match match : mListOfMatches) {
						if (match.getMatchId() == refMatchId) {
							updatedMatch = match;
							break;
						}
					}
					
					/*
					 *  Get the match's corresponding Team object
					 *	And update data of the Match object
					 */
					if (updatedMatch != null) {
						boolean isMatchUpdated = false;
						// Abbreviations are compared uppercased on both sides, so differences in
						// case do not count as a team change.
						String refTeamHome = scoreModel.teamHomeAbbrev.toUpperCase();
						String refTeamAway = scoreModel.teamAwayAbbrev.toUpperCase();
						
						// Check home team and update if necessary
						if (!updatedMatch.getTeams()[0].getAbbrev()
								.toUpperCase().equals(refTeamHome)) {
							updatedTeam = null;
							// Check if the Team exists
							for (Team team : mListOfTeams) {
								if (team.getAbbrev().toUpperCase().equals(refTeamHome)) {
									updatedTeam = team;
									break;
								}
							}
							// If the Team exists, update the new Team for match
							if (updatedTeam != null) {
								// The team is replaced in the Match's own teams array, and only if
								// a known team has the server's abbreviation. An unknown
								// abbreviation leaves the slot unchanged.
								updatedMatch.getTeams()[0] = updatedTeam;
								isMatchUpdated = true;
							}
						}

						// Check away team and update if necessary
						if (!updatedMatch.getTeams()[1].getAbbrev()
								.toUpperCase().equals(refTeamAway)) {
							updatedTeam = null;
							// Check if the Team exists
							for (Team team : mListOfTeams) {
								if (team.getAbbrev().toUpperCase().equals(refTeamAway)) {
									updatedTeam = team;
									break;
								}
							}
							// If the Team exists, update the new Team for match
							if (updatedTeam != null) {
								updatedMatch.getTeams()[1] = updatedTeam;
								isMatchUpdated = true;
							}
						}

						// Scores are read only when exactly two are sent. For example, a stored
						// -1,-1 and a server 2,1 differ on both sides, so the match is marked
						// updated and its model is returned.
						if (scoreModel.scores != null && scoreModel.scores.length == 2) {
							int scoreHome = scoreModel.scores[0];
							int scoreAway = scoreModel.scores[1];
							boolean isScoreUpdated = false;
							if (updatedMatch.getScores()[0] != scoreHome) {
								//Set home score
								updatedMatch.getScores()[0] = scoreHome;
								isMatchUpdated = true;
								isScoreUpdated = true;
							}
							if (updatedMatch.getScores()[1] != scoreAway) {
								//Set away score
								updatedMatch.getScores()[1] = scoreAway;
								isMatchUpdated = true;
								isScoreUpdated = true;
							}
							// Add to list if the score is updated
							if (isScoreUpdated) {
								listUpdatedScores.add(scoreModel);
							}
						}
						
						// A team-only change counts as an update, so it triggers the recompute and
						// save below. It is not in the returned list, though, so no toast is shown
						// for it.
						if (isMatchUpdated) {
							listUpdatedMatches.add(updatedMatch);
						}
					}
				}
				
				// Standings are rebuilt first, because updateMatchesByScore reads the sorted
				// standings to fill the second-stage slots.
				if (listUpdatedMatches.size() > 0) {
					// Update score for score fragment
					updateScore();
					//Update match list by score
					updateMatchesByScore();
					// Update the MatchModel (data structure which is needed
					// for file i/o)
					for (Match match : mListOfMatches) {
						for (MatchModel matchModel : mListOfMatchModels) {
							if (matchModel.matchId == match
									.getMatchId()) {
								// Set home team
								matchModel.teams[0] = match
										.getTeams()[0].getAbbrev();
								// Set away team
								matchModel.teams[1] = match
										.getTeams()[1].getAbbrev();
								// Set home score
								matchModel.scores[0] = match
										.getScores()[0];
								// Set away score
								matchModel.scores[1] = match
										.getScores()[1];
							}
						}
					}
					//Save data to file
					String jsonContent = mParser.toJson(mLeagueModel,LeagueModel.class);
					// The save result is not checked. Memory keeps the update even if the write
					// fails.
					Utils.saveJSONToFile(jsonContent,Utils.getJsonPath());
				}

				return listUpdatedScores;
			}
		};
		loadScoreTask.execute();
	}
	
	private void onGetScoreCompleted(final List<ScoreModel> updatedScores) {
		// The list is redrawn on every completion, because team slots can change without any score
		// change.
		mMatchAdapter.notifyDataSetChanged();
		if (updatedScores != null && updatedScores.size() > 0) {
			Toast.makeText(MainActivity.this,
					getString(R.string.msg_match_score_updated),
					Toast.LENGTH_SHORT).show();
			// The standings table is redrawn only when a score changed, since only scores feed
			// updateScore.
			mScoreAdapter.notifyDataSetChanged();
		}
		// Do check and reget latest scores from server
		mCheckConnectionHandler.postDelayed(
						mCheckConnectionAndUpdateScoreRunnable,
						REFRESH_RATE_MILLI);
	}
	
	// Run this method every 30 seconds
	// Check internet connectivity and update data
	private void checkConnectionAndUpdateScore() {
		// Connection is ok
		if (Utils.hasInternetConnection(this)) {
			// If this run for the first time, display ads
			if (!isAdsShown) {
				// The banner loads on the first online check and again after any offline check has
				// hidden it.
				mMatchFragment.loadAdmob();
				mScoreFragment.loadAdmob();
				isAdsShown = true;
			}
			// Reget the latest score from server
			getScoresFromServer();
		} else { // Connection is not ok
			// Hide banner ads
			mMatchFragment.hideAdmob();
			mScoreFragment.hideAdmob();
			isAdsShown = false;
			// Do re-check and update latest score
			mCheckConnectionHandler.postDelayed(
					mCheckConnectionAndUpdateScoreRunnable,
					REFRESH_RATE_MILLI);
		}
	}
	
	
	//Run this method every 50 minutes
	//Check internet connectivity and fetch the live score service to update latest scores
	//in the file
	private void checkConnectionAndFetchScore() {
		if (Utils.hasInternetConnection(this)) {
			AsyncTask<Void, Void, Void> fetchScoreTask = new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					// Only asks the server to refresh. Its result is not read, and new scores
					// reach the app through the update loop.
					ServerManager.fetchScoreToRefresh();
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					//Do the check
					mCheckConnectionHandler.postDelayed(mCheckConnectionAndFetchScoreRunnable, FETCH_RATE_MILLI);
				}
			};
			fetchScoreTask.execute();
		} else {
			//Re-check later
			mCheckConnectionHandler.postDelayed(mCheckConnectionAndFetchScoreRunnable, FETCH_RATE_MILLI);
		}
	}
	
	// Get the index of current selected language
	private int getSelectedLanguageIndex() {
		String langMode = Utils.getPrefLanguage(this);
		// Stays -1 when the stored value is not in R.array.language_values, which leaves the
		// dialog with no row preselected.
		int selectedLang = -1;
		String langValues[] = getResources().getStringArray(
				R.array.language_values);
		for (int i = 0; i < langValues.length; i++) {
			if (langMode.equals(langValues[i])) {
				selectedLang = i;
				break;
			}
		}
		return selectedLang;
	}

	// Show dialog to (re)select the language
	private void showAskLanguage() {
		final int selectedLang = getSelectedLanguageIndex();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.app_icon))
				.setTitle(getString(R.string.title_choose_language))
				.setSingleChoiceItems(
						getResources().getStringArray(R.array.language_options),
						selectedLang,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Choosing the current language does nothing and leaves the dialog
								// open. A new choice is saved, and the activity finishes with
								// result code 2 for its caller.
								if (which != selectedLang) {
									// update new language
									Utils.setPrefLanguage(MainActivity.this,
											getResources().getStringArray(R.array.language_values)[which]);
									// close the current activity
									setResult(2);
									finish();
								}
							}
						})

				.setNegativeButton(getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void resetScore() {
		// Every counter is zeroed so that updateScore can recount from scratch on each call
		// without counting a match twice.
		for (int i = 0; i < mListScoreItems.size(); i++) {
			@SuppressWarnings("unchecked")
			List<ScoreItem> listScores = (List<ScoreItem>) mListScoreItems	.get(i);
			for (ScoreItem item : listScores) {
				item.setMP(0);
				item.setW(0);
				item.setD(0);
				item.setL(0);
				item.setGF(0);
				item.setGA(0);
				item.setPTS(0);
			}
		}
	}
	
	private void updateScore() {
		resetScore();
		for (Match match : mListOfMatches) {
			if (match.getStage() == StageEnum.GROUP_STAGE) {
				// -1 marks a score not yet known. Only group-stage matches with both scores known
				// count toward the standings.
				if (match.getScores()[0] != -1 && match.getScores()[1] != -1) {
					String matchGroup = match.getGroup().getName();
					int index = mListGroupsForScoreFragment.indexOf(matchGroup);
					if (index >= 0) {
						@SuppressWarnings("unchecked")
						List<ScoreItem> listScoreItems = (List<ScoreItem>) mListScoreItems.get(index);
						
						Team team1 = match.getTeams()[0];
						int score1 = match.getScores()[0];
						Team team2 = match.getTeams()[1];
						int score2 = match.getScores()[1];
						for (ScoreItem scoreItem : listScoreItems) {
							if (scoreItem.getTeam().equals(team1.getAbbrev())) {
								// Three points for a win, one for a draw, none for a loss. For
								// example, a 2-1 result gives team1 MP+1, W+1, PTS+3, GF+2, GA+1,
								// and team2 MP+1, L+1, GF+1, GA+2.
								scoreItem.setMP(scoreItem.getMP() + 1);
								if (score1 > score2) {
									scoreItem.setW(scoreItem.getW() + 1);
									scoreItem.setPTS(scoreItem.getPTS() + 3);
								} else if (score1 < score2) {
									scoreItem.setL(scoreItem.getL() + 1);
								} else {
									scoreItem.setD(scoreItem.getD() + 1);
									scoreItem.setPTS(scoreItem.getPTS() + 1);
								}
								scoreItem.setGA(scoreItem.getGA() + score2);
								scoreItem.setGF(scoreItem.getGF() + score1);
							} else if (scoreItem.getTeam().equals(team2.getAbbrev())) {
								scoreItem.setMP(scoreItem.getMP() + 1);
								if (score2 > score1) {
									scoreItem.setW(scoreItem.getW() + 1);
									scoreItem.setPTS(scoreItem.getPTS() + 3);
								} else if (score2 < score1) {
									scoreItem.setL(scoreItem.getL() + 1);
								} else {
									scoreItem.setD(scoreItem.getD() + 1);
									scoreItem.setPTS(scoreItem.getPTS() + 1);
								}
								scoreItem.setGA(scoreItem.getGA() + score1);
								scoreItem.setGF(scoreItem.getGF() + score2);
							}
						}
					}
				}
			}
		}
		// Sort the score
		for (int i = 0; i < mListScoreItems.size(); i++) {
			@SuppressWarnings("unchecked")
			List<ScoreItem> listScores = (List<ScoreItem>) mListScoreItems.get(i);
			// Each group is sorted after counting. updateMatchSecondStage takes the first and
			// second places from positions 0 and 1.
			Utils.sortScore(listScores);
		}
	}
	
	private void updateMatchesByScore() {
		// Group-stage teams are fixed, so only the knockout stages are revisited after each score
		// merge.
		if (mListScoreItems == null || mListOfMatches == null
				|| mListOfTeams == null
				|| mListGroupsForScoreFragment == null)
			return;
		// Matches are handled in list order. A later-round slot can only use an earlier result
		// whose own teams were already filled by this loop or by an earlier run.
		for (Match match : mListOfMatches) {
			switch (match.getStage()) {
			case GROUP_STAGE:
				break;
			case SECOND_STAGE:
				updateMatchSecondStage(match);
				break;
			case QUARTER_FINAL:
			case SEMI_FINAL:
			case THIRD_PLACE:
			case FINAL:
				updateMatchAfterSecondStage(match);
				break;
			}
		}
	}
	
	private void updateMatchSecondStage(Match match) {
		String teamHomeResult = "";
		String teamGuestResult = "";
		String homeTeamName = match.getTeams()[0].getAbbrev();
		String guestTeamName = match.getTeams()[1].getAbbrev();
		// Any digit in an abbreviation marks a slot still to be filled from the group table. A
		// real team abbreviation has no digit, so once a team is placed the slot is not
		// recomputed.
		if (homeTeamName.matches(".*[0-9].*")) {
			// The rank is read from index 1 and the group name from index 2. For example, '2' at
			// index 1 and 'C' at index 2 pick the second row of group "C" in the sorted group
			// list.
			int rank = Integer.valueOf(homeTeamName.substring(1, 2));
			String group = homeTeamName.substring(2, 3);
			int scoreHomePos = mListGroupsForScoreFragment.indexOf(group);
			@SuppressWarnings("unchecked")
			List<ScoreItem> listScoreHome = (List<ScoreItem>) mListScoreItems.get(scoreHomePos);
			// A group needs at least two rows, and all its matches played, before anything is
			// filled. Rank 1 takes row 0, and any other rank takes row 1.
			if (listScoreHome.size() >= 2 && isGroupFinished(listScoreHome)) {
				if (rank == 1) {
					teamHomeResult = listScoreHome.get(0).getTeam();
				} else {
					teamHomeResult = listScoreHome.get(1).getTeam();
				}
			}
		}
		if (guestTeamName.matches(".*[0-9].*")) {
			int rank = Integer.valueOf(guestTeamName.substring(1, 2));
			String group = guestTeamName.substring(2, 3);
			int scoreGuestPos = mListGroupsForScoreFragment.indexOf(group);
			@SuppressWarnings("unchecked")
			List<ScoreItem> listScoreGuest = (List<ScoreItem>) mListScoreItems.get(scoreGuestPos);
			if (listScoreGuest.size() >= 2 && isGroupFinished(listScoreGuest)) {
				if (rank == 1) {
					teamGuestResult = listScoreGuest.get(0).getTeam();
				} else {
					teamGuestResult = listScoreGuest.get(1).getTeam();
				}
			}
		}

		// An empty result leaves the slot unchanged.
		if (!teamHomeResult.equals("")) {
			match.getTeams()[0] = getTeamByAbbrev(teamHomeResult);
		}
		if (!teamGuestResult.equals("")) {
			match.getTeams()[1] = getTeamByAbbrev(teamGuestResult);
		}
	}
	
	// A group is finished once each of its teams has played all the others.
	private boolean isGroupFinished(List<ScoreItem> listScores) {
		for (ScoreItem item : listScores) {
			if (item.getMP() < listScores.size() - 1) {
				return false;
			}
		}
		return true;
	}
	
	private void updateMatchAfterSecondStage(Match match) {
		if (mListScoreItems == null || mListOfMatches == null
				|| mListOfTeams == null
				|| mListGroupsForScoreFragment == null)
			return;
		
		// Check if match (includes the extra time) had finished or not
		long fullMatchTime = 3 * 60 * 60 * 1000;
		long currentTime = System.currentTimeMillis();
		// Matches whose start time plus three hours has already passed are not touched again, so
		// finished knockout fixtures keep the teams they had.
		if (match.getDate().getTime() + fullMatchTime < currentTime) {
			return;
		} else {
			String teamHomeResult = "";
			String teamGuestResult = "";
			String homeTeamName = match.getTeams()[0].getAbbrev();
			String guestTeamName = match.getTeams()[1].getAbbrev();
			// The slot text is read with 'W' or 'L' at index 1 and a two-digit match id at indices
			// 2–3. For example, 'W' with "57" asks for the winner of match 57.
			if (homeTeamName.matches(".*[WL][0-9]{2}.*")) {
				String homeResult = homeTeamName.substring(1, 2);
				int id = Integer.valueOf(homeTeamName.substring(2, 4));
				Match homeMatch = getMatchById(id);
				if (homeMatch != null) {
					// A referenced match that is unplayed (-1) or drawn fills nothing, so the slot
					// waits for a later run. For example, a 2-1 result picks the home team for 'W'
					// and the away team for 'L'.
					if (homeMatch.getScores()[0] != -1 && homeMatch.getScores()[1] != -1) {
						if (homeResult.equals("W")) {
							if (homeMatch.getScores()[0] > homeMatch.getScores()[1]) {
								teamHomeResult = homeMatch.getTeams()[0].getAbbrev();
							} else if (homeMatch.getScores()[0] < homeMatch.getScores()[1]) {
								teamHomeResult = homeMatch.getTeams()[1].getAbbrev();
							}
						} else {
							if (homeMatch.getScores()[0] < homeMatch.getScores()[1]) {
								teamHomeResult = homeMatch.getTeams()[0].getAbbrev();
							} else if (homeMatch.getScores()[0] > homeMatch.getScores()[1]) {
								teamHomeResult = homeMatch.getTeams()[1].getAbbrev();
							}
						}
					}
				}
			}
			// The same rule as the home slot, applied to the away slot.
			if (guestTeamName.matches(".*[WL][0-9]{2}.*")) {
				String guestResult = guestTeamName.substring(1, 2);
				int id = Integer.valueOf(guestTeamName.substring(2, 4));
				Match guestMatch = getMatchById(id);
				if (guestMatch != null) {
					if (guestMatch.getScores()[0] != -1 && guestMatch.getScores()[1] != -1) {
						if (guestResult.equals("W")) {
							if (guestMatch.getScores()[0] > guestMatch.getScores()[1]) {
								teamGuestResult = guestMatch.getTeams()[0].getAbbrev();
							} else if (guestMatch.getScores()[0] < guestMatch.getScores()[1]) {
								teamGuestResult = guestMatch.getTeams()[1].getAbbrev();
							}
						} else {
							if (guestMatch.getScores()[0] < guestMatch.getScores()[1]) {
								teamGuestResult = guestMatch.getTeams()[0].getAbbrev();
							} else if (guestMatch.getScores()[0] > guestMatch.getScores()[1]) {
								teamGuestResult = guestMatch.getTeams()[1].getAbbrev();
							}
						}
					}
				}
			}
			// Only a slot that was filled with a known team replaces the team. The slot keeps its
			// text until the referenced result and its teams are known.
			Team teamHome = getTeamByAbbrev(teamHomeResult);
			if (teamHome != null) {
				match.getTeams()[0] = teamHome;
			}
			Team teamGuest = getTeamByAbbrev(teamGuestResult);
			if (teamGuest != null) {
				match.getTeams()[1] = teamGuest;
			}
		}
	}
	
	/**
	 * A static class holding a weak reference, so queued Handler messages do not keep a destroyed
	 * activity alive. If the activity is gone, it only logs, and the loop ends because nothing
	 * posts it again.
	 */
	static class CheckConnectionAndUpdateScoreRunnable implements Runnable {
		WeakReference<MainActivity> mRef;

		public CheckConnectionAndUpdateScoreRunnable(MainActivity activity) {
			mRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void run() {
			if (mRef != null) {
				MainActivity instance = mRef.get();
				if (instance != null) {
					instance.checkConnectionAndUpdateScore();
				} else {
					Log.d(Constant.APP_NAME, "Check Connection Handler: Instance is null!");
				}
			}
		}

	}
	
	/**
	 * Same design as the update runnable, driving the slower fetch loop. It also ends quietly once
	 * the activity has been collected.
	 */
	static class CheckConnectionAndFetchScoreRunnable implements Runnable {
		WeakReference<MainActivity> mRef;

		public CheckConnectionAndFetchScoreRunnable(MainActivity activity) {
			mRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void run() {
			if (mRef != null) {
				MainActivity instance = mRef.get();
				if (instance != null) {
					instance.checkConnectionAndFetchScore();
				} else {
					Log.d(Constant.APP_NAME, "Check Connection Handler: Instance is null!");
				}
			}
		}

	}

}
