/*
 * Shows the group standings in an expandable list with a banner ad. The adapter may be supplied
 * before or after the view exists, and whichever comes second attaches it. Every group is then
 * expanded, so all tables show open. The ad view follows the fragment's resume, pause and destroy
 * calls.
 */
package com.nortevel.aigo.worldcup2014;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ScoreFragment extends Fragment {
	
	private ExpandableListView mScoreExpandList;
	private AdView mAdmobView;
	private ScoreExpandableAdapter mScoreAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.score_fragment, container, false);
	    
	    mScoreExpandList = (ExpandableListView) view.findViewById(R.id.score_expandable_list);
	    mAdmobView = (AdView) view.findViewById(R.id.adView);
	    
	    // Removes the default expand/collapse arrow from group rows.
	    mScoreExpandList.setGroupIndicator(null);
	    
	    if (Utils.hasInternetConnection(getActivity()))
	    {
	    	loadAdmob();
	    }
	    
	    // Handles an adapter given before the view existed; groups can only be expanded after the
	    // adapter is attached, since their count comes from it.
	    if (mScoreAdapter != null)
	    {
	    	mScoreExpandList.setAdapter(mScoreAdapter);
	    	
	    	for(int i=0;i<mScoreAdapter.getGroupCount();i++)
	    	{
	    		mScoreExpandList.expandGroup(i);
	    	}
	    }
	    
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
	
	public void loadAdmob() {
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		
		mAdmobView.loadAd(adRequest);
		mAdmobView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Like loadAdmob, valid only after onCreateView has set mAdmobView.
	 */
	public void hideAdmob() {
		mAdmobView.setVisibility(View.GONE);
	}
	
	/**
	 * When the list already exists, the new adapter is attached and all its groups expanded at
	 * once; otherwise onCreateView does this later.
	 */
	public void setScoreAdapter(ScoreExpandableAdapter adapter)
	{
		this.mScoreAdapter = adapter;
		
		if (mScoreExpandList != null)
		{
			mScoreExpandList.setAdapter(adapter);
			for(int i=0;i<mScoreAdapter.getGroupCount();i++)
	    	{
	    		mScoreExpandList.expandGroup(i);
	    	}
		}
	}
}
