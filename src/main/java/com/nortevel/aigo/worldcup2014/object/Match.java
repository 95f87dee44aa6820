/*
 * App-side match that links to Group and Team objects and converts to and from the Gson
 * MatchModel. fromModel resolves the group by id and each of the two team strings by abbreviation.
 * When a string is not found, it builds a placeholder team. compareTo orders matches by start time
 * so lists can be sorted by date.
 */
package com.nortevel.aigo.worldcup2014.object;

import com.nortevel.aigo.worldcup2014.Utils;
import com.nortevel.aigo.worldcup2014.alarm.AlarmType;
import com.nortevel.aigo.worldcup2014.model.MatchModel;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Match infor
 * 
 */
public class Match implements Comparable<Match> {

	/**
	 * Both the team and score arrays use this size; indexes 0 and 1 are the two sides.
	 */
	private static final int NUMBER_TEAM = 2;

	private int mMatchId;

	private Group mGroup;

	private Team[] mTeams;

	private int[] mScores;

	private Date mDate;

	private String mPlace;

	private String mStadiumName;

	private StageEnum mStage;

	private boolean mIsAlarm;

	private AlarmType mAlarmType;

	/**
	 * A new match starts with two null team slots and scores of 0 and 0.
	 */
	public Match() {
		setTeams(new Team[NUMBER_TEAM]);
		setScores(new int[NUMBER_TEAM]);
	}

	public int getMatchId() {
		return mMatchId;
	}

	public void setMatchId(int mMatchId) {
		this.mMatchId = mMatchId;
	}

	public Team[] getTeams() {
		return mTeams;
	}

	public void setTeams(Team[] mTeams) {
		this.mTeams = mTeams;
	}

	public int[] getScores() {
		return mScores;
	}

	public void setScores(int[] mScores) {
		this.mScores = mScores;
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date mDate) {
		this.mDate = mDate;
	}

	public String getPlace() {
		return mPlace;
	}

	public void setPlace(String mPlace) {
		this.mPlace = mPlace;
	}

	public String getStadiumName() {
		return mStadiumName;
	}

	public void setStadiumName(String mStadiumName) {
		this.mStadiumName = mStadiumName;
	}

	public StageEnum getStage() {
		return mStage;
	}

	public void setStage(StageEnum stage) {
		this.mStage = stage;
	}

	/**
	 * The method compares the two long timestamps directly instead of subtracting them, so it
	 * never has to narrow the difference to int. For example, 1000 against 2000 gives -1, and
	 * equal times give 0. Both dates must be non-null.
	 */
	@Override
	/**
	 * Sort match by date and hour
	 */
	public int compareTo(Match another) {
		int result = 0;

		long thisMili = mDate.getTime();

		long anotherMili = another.getDate().getTime();

		if (thisMili < anotherMili) {
			result = -1;
		} else if (thisMili > anotherMili) {
			result = 1;
		}

		return result;
	}

	public boolean isAlarm() {
		return mIsAlarm;
	}

	public void setIsAlarm(boolean mIsAlarm) {
		this.mIsAlarm = mIsAlarm;
	}

	public AlarmType getAlarmType() {
		return mAlarmType;
	}

	public void setAlarmType(AlarmType mAlarmType) {
		this.mAlarmType = mAlarmType;
	}

	public Group getGroup() {
		return mGroup;
	}

	public void setGroup(Group group) {
		this.mGroup = group;
	}

	/**
	 * Convert Match to MatchModel
	 * 
	 * @param match
	 *            : Match to convert
	 * @return MatchModel
	 */
	public static MatchModel toModel(Match match) {
		MatchModel matchModel = new MatchModel();
		matchModel.matchId = match.getMatchId();
		// The group, stage and alarm type must be non-null here, since each one is dereferenced.
		matchModel.groupId = match.getGroup().getId();
		matchModel.dateTime = match.getDate();
		matchModel.stadium = match.getStadiumName();
		matchModel.place = match.getPlace();
		matchModel.stage = match.getStage().toModelString();
		// The model takes the same scores array object; the array is not copied.
		matchModel.scores = match.getScores();

		String[] stringTeams = new String[NUMBER_TEAM];
		// Team.toString returns the team name, so these slots hold names.
		stringTeams[0] = match.getTeams()[0].toString();
		stringTeams[1] = match.getTeams()[1].toString();

		matchModel.teams = stringTeams;

		matchModel.isAlarm = match.isAlarm();
		matchModel.alarmType = match.getAlarmType().value();

		return matchModel;
	}

	/**
	 * Convert MatchModel to Match Model
	 * 
	 * @param matchModel
	 *            : MatchModel
	 * @return Match
	 */
	public static Match fromModel(MatchModel matchModel,
			List<Group> listOfGroups, List<Team> listOfTeams) {
		Match match = new Match();
		match.setMatchId(matchModel.matchId);

		// This is a linear search by id; group stays null if no id matches.
		Group group = null;
		for (Group g : listOfGroups) {
			if (g.getId() == matchModel.groupId) {
				group = g;
				break;
			}
		}

		match.setGroup(group);
		match.setDate(matchModel.dateTime);
		match.setStadiumName(matchModel.stadium);
		match.setPlace(matchModel.place);
		match.setStage(StageEnum.fromString(matchModel.stage));
		match.setScores(matchModel.scores);

		// Teams, currently we have 2 team
		Locale locale = Utils.getApplicationLocale(null);
		Team[] teams = new Team[NUMBER_TEAM];
		Team team = null;

		// Team 1
		for (Team t1 : listOfTeams) {
			// Both sides are lowercased with the same locale, making the comparison
			// case-insensitive. For example, BRA matches bra. teams must hold at least two
			// entries.
			if (t1.getAbbrev().toLowerCase(locale)
					.equals(matchModel.teams[0].toLowerCase(locale))) {
				team = t1;
				break;
			}
		}

		// A placeholder team uses the raw string as both its abbreviation and its name and takes
		// the match's group. It is not added to listOfTeams, so two matches with the same unknown
		// code get separate Team objects.
		if (team == null) {
			Team t1 = new Team();
			t1.setAbbrev(matchModel.teams[0]);
			t1.setName(matchModel.teams[0]);
			t1.setGroup(group);

			team = t1;
		}

		teams[0] = team;

		// Team 2
		team = null;
		for (Team t1 : listOfTeams) {
			if (t1.getAbbrev().toLowerCase(locale)
					.equals(matchModel.teams[1].toLowerCase(locale))) {
				team = t1;
				break;
			}
		}

		if (team == null) {
			Team t1 = new Team();
			t1.setAbbrev(matchModel.teams[1]);
			t1.setName(matchModel.teams[1]);
			t1.setGroup(group);

			team = t1;
		}

		teams[1] = team;

		match.setTeams(teams);

		// Notification
		match.setIsAlarm(matchModel.isAlarm);
		match.setAlarmType(AlarmType.fromValue(matchModel.alarmType));

		return match;
	}
}
