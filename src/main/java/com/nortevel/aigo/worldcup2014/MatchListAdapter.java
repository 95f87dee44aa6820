/*
 * Adapter that renders one row per Match: kickoff time, a line with match number, stage and group,
 * the venue, both teams with flags, the score and an alarm control. It starts empty and is filled
 * through the usual ArrayAdapter methods. Taps on any of the three alarm views are passed to an
 * optional IMatchListItem. That listener is handed the Match stored in the tapped view's tag.
 * getMatchPosition maps a match id back to a row index.
 */
package com.nortevel.aigo.worldcup2014;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevel.aigo.worldcup2014.object.Match;
import com.nortevel.aigo.worldcup2014.object.StageEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MatchListAdapter extends ArrayAdapter<Match> {
	
	/**
	 * Receiver for alarm taps; it may stay null, in which case those taps do nothing.
	 */
	IMatchListItem mListener;
	
    public MatchListAdapter(Context context) {
        super(context, R.layout.match_item, new ArrayList<Match>());
    }
    
    public void setListener(IMatchListItem listener)
    {
    	mListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // Recycled rows are reused as they are, so each field below is rewritten or hidden on
        // every call to keep a previous match's data from showing.
        if (convertView != null) {
            view = convertView;
        } else {
            view = View.inflate(getContext(), R.layout.match_item, null);
        }
        
        TextView matchDatetime = (TextView) view.findViewById(R.id.match_datetime);
        TextView generalInfo = (TextView) view.findViewById(R.id.txt_general_info);
        TextView place = (TextView) view.findViewById(R.id.txt_match_place);
        TextView team1Name = (TextView) view.findViewById(R.id.team_1_name);
        TextView score = (TextView) view.findViewById(R.id.match_score);
        TextView team2Name = (TextView) view.findViewById(R.id.team_2_name);
        ImageView team1Logo = (ImageView) view.findViewById(R.id.team_1_img);
        ImageView team2Logo = (ImageView) view.findViewById(R.id.team_2_img);
        
        final TextView alarm = (TextView) view.findViewById(R.id.txt_alarm);
        View alarmContainer = view.findViewById(R.id.alarm_container);
        
        ImageView imgAlarm = (ImageView) view.findViewById(R.id.image_alarm);
        
        final Context context = getContext();
        
        // The three click handlers read the match from the tapped view's tag, not from a captured
        // variable, so a recycled row reports whichever match it was last bound to.
        alarmContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Match match = (Match)v.getTag();

				if (mListener != null)
				{
					mListener.doMatchAlarmClicked(match);
				}
			}
		});

        alarm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Match match = (Match)v.getTag();

				if (mListener != null)
				{
					mListener.doMatchAlarmClicked(match);
				}
			}
		});
        
        imgAlarm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Match match = (Match)v.getTag();

				if (mListener != null)
				{
					mListener.doMatchAlarmClicked(match);
				}
			}
		});
        
        Match match = getItem(position);
        
        // These tags are what the alarm click handlers above read; they must be set on every bind
        // so recycled rows point at the current match.
        alarmContainer.setTag(match);
        alarm.setTag(match);
        imgAlarm.setTag(match);
        
        // The format comes from Constant and the locale from Utils.getApplicationLocale, so dates
        // follow the app's chosen language rather than the device default.
        SimpleDateFormat formatter = new SimpleDateFormat(Constant.FULL_DATETIME_FORMAT_DISP, Utils.getApplicationLocale(getContext()));
        
        matchDatetime.setText(formatter.format(match.getDate()));
        
        StringBuilder strGenInfo = new StringBuilder();
        // The txt_match_num resource is used as a format string filled with the match id; the
        // stage text follows, and group-stage matches also get the group label and name.
        strGenInfo.append(String.format(context.getString(R.string.txt_match_num), match.getMatchId()));
        strGenInfo.append(", ");
        strGenInfo.append(match.getStage().toDisplayString(getContext()));
        
        if (match.getStage() == StageEnum.GROUP_STAGE)
        {
        	strGenInfo.append(", ");
            strGenInfo.append(getContext().getString(R.string.txt_group) + " " + match.getGroup().getName());
        }
        
        generalInfo.setText(strGenInfo);
        StringBuilder strPlace = new StringBuilder();
        strPlace.append(match.getStadiumName());
        strPlace.append(", ");
        strPlace.append(match.getPlace());
        
        place.setText(strPlace);
        
        // Landscape rows show full team names; portrait rows show the shorter abbreviation.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	team1Name.setText(match.getTeams()[0].getName());
        }
        else
        {
        	team1Name.setText(match.getTeams()[0].getAbbrev());
        }
        
        team1Logo.setImageResource(Utils.getFlagResourceIdByAbbrev(match.getTeams()[0].getAbbrev()));
        if(match.getTeams()[1] == null) {
        	int db = 1;
        	if (db == 1) {
        		Log.d("abc", "abc");
        	}
        }
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	team2Name.setText(match.getTeams()[1].getName());
        }
        else
        {
        	team2Name.setText(match.getTeams()[1].getAbbrev());
        }
        
        team2Logo.setImageResource(Utils.getFlagResourceIdByAbbrev(match.getTeams()[1].getAbbrev()));
        
        int[] scores = match.getScores();
        // A -1 in either slot is treated as not yet played and shows Constant.DEFAULT_MATCH_SCORE;
        // otherwise scores {2, 1} render as "2:1".
        if (scores[0] == -1 || scores[1] == -1)
        {
        	score.setText(Constant.DEFAULT_MATCH_SCORE);
        }
        else
        {
        	score.setText(String.valueOf(scores[0]) + ":" + String.valueOf(scores[1]));
        }
        
        // Matches whose kickoff is already past hide the alarm control; INVISIBLE keeps its space
        // so the row layout does not shift.
        if (match.getDate().before(new Date()))
		{
			alarmContainer.setVisibility(View.INVISIBLE);
		}
        else
        {
        	alarmContainer.setVisibility(View.VISIBLE);
        	if (match.isAlarm())
        	{
        		String[] strAlarm = context.getResources().getStringArray(R.array.alarm_abbrevs);
        		// The alarm type's value() indexes the alarm_abbrevs array, so every value must be
        		// a valid index into that resource.
        		alarm.setText(strAlarm[match.getAlarmType().value()]);
        	}
        	else
        	{
        		alarm.setText(context.getString(R.string.txt_none));
        	}
        }
        
        return view;
    }
    
    /**
     * Linear scan that returns the index of the first match with this id, or -1 if none matches.
     */
    public int getMatchPosition(int matchId)
    {
    	int pos = -1;
    	int i = 0;
    	
    	while (i < this.getCount())
		{
			Match match = this.getItem(i);
			
			if  (match.getMatchId() == matchId)
			{
				pos = i;
				break;
			}
			
			i++;
		}
    	
    	return pos;
    }
    
    public interface IMatchListItem {
    	public void doMatchAlarmClicked(Match match);
    }
}
