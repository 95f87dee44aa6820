/*
 * Holds the app-side league as groups, teams and matches, and converts it to and from the Gson
 * LeagueModel. fromModel builds the three lists in a fixed order because each step searches the
 * lists made before it: teams look up their group, and matches look up both their group and their
 * two teams. toModel walks the same three lists and delegates each element to its own toModel.
 */
package com.nortevel.aigo.worldcup2014.object;

import com.nortevel.aigo.worldcup2014.model.GroupModel;
import com.nortevel.aigo.worldcup2014.model.LeagueModel;
import com.nortevel.aigo.worldcup2014.model.MatchModel;
import com.nortevel.aigo.worldcup2014.model.TeamModel;

import java.util.ArrayList;
import java.util.List;

/**
 * LEAGUE WORLD CUP INFOR
 * 
 */
public class League {
	private List<Group> mGroups;

	private List<Team> mTeams;

	private List<Match> mMatchList;

	public List<Match> getMatchList() {
		return mMatchList;
	}

	public void setMatchList(List<Match> mMatchList) {
		this.mMatchList = mMatchList;
	}

	public List<Group> getGroups() {
		return mGroups;
	}

	public void setGroups(List<Group> mGroups) {
		this.mGroups = mGroups;
	}

	public List<Team> getTeams() {
		return mTeams;
	}

	public void setTeams(List<Team> mTeams) {
		this.mTeams = mTeams;
	}

	/**
	 * Convert League to LeageModel
	 * 
	 * @param league
	 *            - League of app
	 * @return LeageModel
	 */
	public static LeagueModel toModel(League league) {
		LeagueModel lModel = new LeagueModel();
		int i = 0;

		// Group
		List<GroupModel> listOfGModel = new ArrayList<GroupModel>();
		// Each getter must return a non-null list, because calling size() on a null list throws a
		// NullPointerException.
		for (i = 0; i < league.getGroups().size(); i++) {
			listOfGModel.add(Group.toModel(league.getGroups().get(i)));
		}
		lModel.groups = listOfGModel;

		// Team
		List<TeamModel> listOfTModel = new ArrayList<TeamModel>();
		for (i = 0; i < league.getTeams().size(); i++) {
			listOfTModel.add(Team.toModel(league.getTeams().get(i)));
		}
		lModel.teams = listOfTModel;

		// Match
		List<MatchModel> listOfMModel = new ArrayList<MatchModel>();
		for (i = 0; i < league.getMatchList().size(); i++) {
			listOfMModel.add(Match.toModel(league.getMatchList().get(i)));
		}
		lModel.matches = listOfMModel;

		return lModel;
	}

	/**
	 * Convert LeagueModel to League Model
	 * 
	 * @param lModel
	 *            : LeagueModel recieved from server
	 * @return League
	 */
	public static League fromModel(LeagueModel lModel) {
		League league = new League();
		int i = 0;

		// Groups
		List<Group> listOfG = new ArrayList<Group>();
		// Groups come first because Team.fromModel and Match.fromModel search this list by id.
		for (i = 0; i < lModel.groups.size(); i++) {
			listOfG.add(Group.fromModel(lModel.groups.get(i)));
		}
		league.setGroups(listOfG);

		// Teams
		List<Team> listOfT = new ArrayList<Team>();
		for (i = 0; i < lModel.teams.size(); i++) {
			// A team whose groupId matches no group gets a null group.
			listOfT.add(Team.fromModel(lModel.teams.get(i), listOfG));
		}
		league.setTeams(listOfT);

		// Matches
		List<Match> listOfM = new ArrayList<Match>();
		for (i = 0; i < lModel.matches.size(); i++) {
			// Matches reuse the Team instances in listOfT, so a team reached through a match is
			// the same object as the one in getTeams().
			listOfM.add(Match.fromModel(lModel.matches.get(i), listOfG, listOfT));
		}
		league.setMatchList(listOfM);

		return league;
	}
}
