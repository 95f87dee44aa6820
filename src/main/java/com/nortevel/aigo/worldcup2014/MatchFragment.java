/*
 * Shows the match list with a banner ad, and passes row taps to the host activity through
 * IMatchFragment. The adapter and a wanted selection may arrive before or after the view is built.
 * Each is kept in a field and applied once the ListView exists. On each view creation the list
 * scrolls to a pending selection if one was asked for. Otherwise it scrolls to the earliest match
 * that kicked off no more than 1h45m ago, or is still to come. The ad view is paused, resumed and
 * destroyed along with the fragment.
 */
package com.nortevel.aigo.worldcup2014;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nortevel.aigo.worldcup2014.object.Match;

public class MatchFragment extends Fragment {
	
	/**
	 * Host activity, set in onAttach; row clicks are forwarded to it unchanged.
	 */
	private IMatchFragment mListener;
	
	private ListView mMatchList;
	private MatchListAdapter mMatchAdapter;
	private AdView mAdmobView;
	/**
	 * A selection asked for before the list exists, as from the host's onCreate; -1 when none.
	 */
	private int mPendingSelection = -1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here at attach time, rethrown as
			// ClassCastException with a clearer message, instead of failing at the first click.
			mListener = (IMatchFragment) activity;
			
		} catch (Exception e) {
			throw new ClassCastException("Activity must implement IMatchFragment");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.match_fragment, container, false);
	    
	    mMatchList = (ListView) view.findViewById(R.id.calendar_listview);
	    mAdmobView = (AdView) view.findViewById(R.id.adView);
	    
	    if (Utils.hasInternetConnection(getActivity()))
	    {
	    	loadAdmob();
	    }
	    
	    mMatchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
				mListener.onMatchItemClick(parent, view, pos, rowId);
			}
		});
	    
	    // Covers setMatchAdapter having been called before this view existed; the stored adapter
	    // is attached now.
	    if (mMatchAdapter != null)
	    {
	    	mMatchList.setAdapter(mMatchAdapter);
	    }
	    
	    // Computed once per view creation, so the scroll target reflects the clock at that moment,
	    // unless a selection was asked for before the list existed.
	    final int pos = (mPendingSelection != -1) ? mPendingSelection : calculateMatchPosition();
	    // Posting defers the scroll until the list has been attached and laid out; scrolling
	    // inside onCreateView would act on a list with no rows measured yet.
	    mMatchList.post(new Runnable() {
			
			@Override
			public void run() {
				mMatchList.smoothScrollToPositionFromTop(pos, 0);
				
			}
		});
	    
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (mAdmobView != null)
		{
			mAdmobView.resume();
		}
	}

	/**
	 * The ad is paused before the fragment itself pauses; the null check covers a fragment whose
	 * view was never created.
	 */
	public void onPause() {
		if (mAdmobView != null)
		{
			mAdmobView.pause();
		}
		
		super.onPause();
	}

	public void onDestroy() {
		if (mAdmobView != null) {
			mAdmobView.destroy();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Needs mAdmobView, so it can only run after onCreateView has found the ad view; the request
	 * registers the emulator as a test device.
	 */
	public void loadAdmob() {
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		
		mAdmobView.loadAd(adRequest);
		mAdmobView.setVisibility(View.VISIBLE);
	}
	
	public void hideAdmob() {
		mAdmobView.setVisibility(View.GONE);
	}
	
	public void setMatchAdapter(MatchListAdapter adapter)
	{
		mMatchAdapter = adapter;

		if (mMatchList != null)
		{
			mMatchList.setAdapter(adapter);
		}
	}
	
	/**
	 * If the list exists it jumps there at once; otherwise the position is stored and used as the
	 * scroll target in the next onCreateView.
	 */
	public void setMatchSelection(int pos)
	{
		if (mMatchList != null)
		{
			mMatchList.setSelection(pos);
		}
		else
		{
			mPendingSelection = pos;
		}
	}
	
	/**
	 * Picks the match with the smallest kickoff time that is at or after now minus 105 minutes;
	 * returns -1 for a missing or empty adapter, or when every match began earlier. Example: at
	 * 18:00 the cutoff is 16:15, so with kickoffs 16:00, 17:00 and 21:00 it returns the index of
	 * the 17:00 match.
	 */
	private int calculateMatchPosition() {
		int minMatchPos = -1;
		
		if (mMatchAdapter != null && mMatchAdapter.getCount() != 0)
		{
			// a match still counts as current until 1h45m after kickoff
			long matchDur = (1*60 + 45) * 60 * 1000;
		    
			long curr = System.currentTimeMillis(); 
			long startTime = curr - matchDur;
			long minMatch = Long.MAX_VALUE;
			
			for (int i=0;i<mMatchAdapter.getCount();i++)
			{
				Match m = mMatchAdapter.getItem(i);
				long time = m.getDate().getTime();
				
				if (time >= startTime && time < minMatch)
				{
					minMatchPos = i;
					minMatch = time;
				}
		    }
		}
		
		return minMatchPos;
	}
	
	public interface IMatchFragment {
		public void onMatchItemClick(AdapterView<?> parent, View view, int pos, long rowId);
	}
}
