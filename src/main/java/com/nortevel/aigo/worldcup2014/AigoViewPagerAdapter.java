/*
 * Backs a two-page ViewPager: position 0 shows a MatchFragment and position 1 a ScoreFragment,
 * both built once in the constructor and held in mListFragment at the index given by the PAGE_
 * constants. getItem hands back the stored instance and rebuilds it only if its slot is null.
 * getPageTitle returns localized titles once setContext has supplied a Context, and English
 * fallbacks before that.
 */
package com.nortevel.aigo.worldcup2014;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass of FragmentStatePagerAdapter
 * 
 */
public class AigoViewPagerAdapter extends FragmentStatePagerAdapter {
	
	// Number of pages
	public static final int NUMBER_PAGES = 2;
	
	// Index of pages
	public static final int PAGE_MATCH_FRAGMENT 		= 0;
	public static final int PAGE_SCORE_FRAGMENT			= 1;
	
    // The context for Activity
	private Context mContext;
	
	// Store all Fragments
	private List<Fragment> mListFragment = new ArrayList<Fragment>();
	
	public AigoViewPagerAdapter(FragmentManager fm) {
        super(fm);
		
		// Add all Fragment of View Pager
		mListFragment.add(new MatchFragment());
		// Add order must follow PAGE_MATCH_FRAGMENT then PAGE_SCORE_FRAGMENT, because getItem
		// reads the list by those indices.
		mListFragment.add(new ScoreFragment());
		
    }

	/*
	 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		// Switch page position
		switch (position) {
			case PAGE_MATCH_FRAGMENT:
				if (mListFragment.get(PAGE_MATCH_FRAGMENT) == null) {
					mListFragment.set(PAGE_MATCH_FRAGMENT, new MatchFragment());
				}
				return mListFragment.get(PAGE_MATCH_FRAGMENT);
				
			case PAGE_SCORE_FRAGMENT:
				if (mListFragment.get(PAGE_SCORE_FRAGMENT) == null) {
					mListFragment.set(PAGE_SCORE_FRAGMENT, new ScoreFragment());
				}
				return mListFragment.get(PAGE_SCORE_FRAGMENT);
		}
		
		// Positions other than 0 and 1 yield null; getCount keeps the pager within that range.
		return null;
	}

	/*
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return NUMBER_PAGES;
	}

	/*
	 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
	 */
	@Override
	public CharSequence getPageTitle(int pos) {
		// Switch page position
		switch (pos){
	
			case PAGE_MATCH_FRAGMENT:
				return (mContext != null) ? mContext.getString(R.string.page_title_matches) : "Matches";
			case PAGE_SCORE_FRAGMENT:
				return (mContext != null) ? mContext.getString(R.string.page_title_scores) : "Scores";
		}
		
		return null;
	}
	/*
	 * Set the context for Activity
	 */

	public void setContext(Context context) {
	    // The adapter keeps a strong reference to the given Context for as long as it lives.
	    mContext = context;
	}
	    
	
}
