/*
 * Checkable team list in which a tap on the row, flag, name or checkbox toggles that team in a
 * selection list and redraws. Selection is kept apart from the adapter items and matched by team
 * name. The selection list itself is handed out by getSelectedTeams.
 */
package com.nortevel.aigo.worldcup2014;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevel.aigo.worldcup2014.object.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamListAdapter extends ArrayAdapter<Team> {
	
	/**
	 * Holds the picked teams; rows show as checked when a team with the same name is in here.
	 */
	private List<Team> mSelectedTeams = new ArrayList<Team>();

	public TeamListAdapter(Context context) {
	    super(context, R.layout.team_item, new ArrayList<Team>());
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		
		if (convertView != null)
		{
			view = convertView;
		}
		else
		{
			view = View.inflate(getContext(), R.layout.team_item, null);
		}
		
		TextView teamName = (TextView) view.findViewById(R.id.txt_team_name);
		ImageView teamImg = (ImageView) view.findViewById(R.id.team_img);
		CheckBox check = (CheckBox) view.findViewById(R.id.check);
		
		// Listeners capture this call's position and are set again on every bind, so a recycled
		// row toggles the team it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doItemClicked(position);
			}
		});
		
		teamImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doItemClicked(position);
			}
		});
		
		teamName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doItemClicked(position);
			}
		});
		
		// A checkbox click also goes through doItemClicked; the redraw then sets the checkbox from
		// the selection list.
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doItemClicked(position);
			}
		});
		
		Team team = getItem(position);
		
		teamName.setText(team.getName());
		teamImg.setImageResource(Utils.getFlagResourceIdByAbbrev(team.getAbbrev()));
		check.setChecked(isTeamSelected(team));
		
		return view;
	}
	
	/**
	 * Adds the team if it is not selected, else removes it, then notifyDataSetChanged redraws so
	 * every checkbox reflects the new state.
	 */
	public void doItemClicked(int pos)
	{
		Team item = getItem(pos);
		
		if (isTeamSelected(item))
		{
			mSelectedTeams.remove(item);
		}
		else
		{
			mSelectedTeams.add(item);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Linear scan comparing names; returns false when the selection is empty.
	 */
	private boolean isTeamSelected(Team team)
	{
		boolean found = false;
		
		for(Team t : mSelectedTeams)
		{
			if (t.getName().equals(team.getName()))
			{
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Returns the internal list itself, so the caller sees later toggles, and changes made through
	 * it affect the checkmarks.
	 */
	public List<Team> getSelectedTeams()
	{
		return mSelectedTeams;
	}

}
