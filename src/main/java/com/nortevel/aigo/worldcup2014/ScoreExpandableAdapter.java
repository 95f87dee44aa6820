/*
 * Feeds an ExpandableListView with group standings tables. mListGroups holds the group titles.
 * mListScoreItems is a parallel list whose entry at the same index is that group's
 * List<ScoreItem>. Group rows show only the title, and child rows show one team's flag, name and
 * statistics. Only the first child of each group shows the column header. Row views are reused
 * through holder objects kept in each view's tag, so the findViewById lookups run once per
 * inflated view.
 */
package com.nortevel.aigo.worldcup2014;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevel.aigo.worldcup2014.model.ScoreItem;

import java.util.List;

public class ScoreExpandableAdapter extends BaseExpandableListAdapter {
	
	private LayoutInflater mInflater;
	private List<String> mListGroups;
	/**
	 * Held as Object elements and cast to List<ScoreItem> when read; its size must match
	 * mListGroups, and each entry must really be such a list, or counting and binding fail.
	 */
	private List<Object> mListScoreItems;
	
	/**
	 * The lists are stored by reference, so later changes to them show on the next redraw of the
	 * list.
	 */
	public ScoreExpandableAdapter(List<String> listGroups, List<Object> listScoreItems, LayoutInflater inflater)
	{
		this.mListGroups = listGroups;
		this.mListScoreItems = listScoreItems;
		this.mInflater = inflater;
	}

	/**
	 * Returns null for every child; row data is read directly in getChildView, so callers of
	 * getChild get nothing useful.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = convertView;
		
		// A holder is built only when a new row is inflated; recycled views already carry one in
		// their tag.
		if (view == null)
		{
			view = mInflater.inflate(R.layout.score_item, parent, false);
			ChildPlaceHolder holder = new ChildPlaceHolder();
			holder.imgFlag = (ImageView)view.findViewById(R.id.img_flag);
			holder.txtTeam = (TextView)view.findViewById(R.id.txt_team);
			holder.txtMP = (TextView)view.findViewById(R.id.txt_mp);
			holder.txtW = (TextView)view.findViewById(R.id.txt_w);
			holder.txtD = (TextView)view.findViewById(R.id.txt_d);
			holder.txtL = (TextView)view.findViewById(R.id.txt_l);
			holder.txtGF = (TextView)view.findViewById(R.id.txt_gf);
			holder.txtGA = (TextView)view.findViewById(R.id.txt_ga);
			holder.txtPTS = (TextView)view.findViewById(R.id.txt_pts);
			holder.header = view.findViewById(R.id.header);
			view.setTag(holder);
		}
		
		ChildPlaceHolder holder = (ChildPlaceHolder)view.getTag();
		
		@SuppressWarnings("unchecked")
		List<ScoreItem> listScores = (List<ScoreItem>)mListScoreItems.get(groupPosition);
		ScoreItem item = listScores.get(childPosition);
		
		holder.imgFlag.setImageResource(item.getFlag());
		holder.txtTeam.setText(item.getTeam());
		holder.txtMP.setText(String.valueOf(item.getMP()));
		holder.txtW.setText(String.valueOf(item.getW()));
		holder.txtD.setText(String.valueOf(item.getD()));
		holder.txtL.setText(String.valueOf(item.getL()));
		holder.txtGF.setText(String.valueOf(item.getGF()));
		holder.txtGA.setText(String.valueOf(item.getGA()));
		holder.txtPTS.setText(String.valueOf(item.getPTS()));
		
		// only the first row of each group shows the column header
		if(childPosition == 0)
		{
			holder.header.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.header.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count for a group is the size of its score list, so an empty list gives a
		// group with no rows.
		return ((List<?>)mListScoreItems.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mListGroups.size();
	}

	/**
	 * Every group reports id 0; hasStableIds returns false, so the list does not rely on these
	 * ids.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = convertView;
		
		if (view == null)
		{
			view = mInflater.inflate(R.layout.group_item, parent, false);
			GroupPlaceHolder holder = new GroupPlaceHolder();
			holder.txtGroupName = (TextView)view.findViewById(R.id.group_name);
			view.setTag(holder);
		}
		
		GroupPlaceHolder holder = (GroupPlaceHolder)view.getTag();
		String groupName = mListGroups.get(groupPosition);
		holder.txtGroupName.setText(groupName);
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Standings rows are display-only and cannot be selected or clicked.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	
	static class GroupPlaceHolder {
		TextView txtGroupName;
	}
	
	static class ChildPlaceHolder {
		ImageView imgFlag;
		TextView txtTeam;
		TextView txtMP;
		TextView txtW;
		TextView txtD;
		TextView txtL;
		TextView txtGF;
		TextView txtGA;
		TextView txtPTS;
		View header;
	}

}
