/*
 * App-side team with a name, an abbreviation and a linked Group, converted to and from the Gson
 * TeamModel. fromModel resolves the group by id from groups that were already built.
 */
package com.nortevel.aigo.worldcup2014.object;

import com.nortevel.aigo.worldcup2014.model.TeamModel;

import java.util.List;

/**
 * Team information wo group
 * 
 */
public class Team {

	private String mName;

	private String mAbbrev;

	private Group mGroup;

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public Group getGroup() {
		return mGroup;
	}

	public void setGroup(Group group) {
		this.mGroup = group;
	}

	public String getAbbrev() {
		return mAbbrev;
	}

	public void setAbbrev(String mAbbrev) {
		this.mAbbrev = mAbbrev;
	}

	/**
	 * Match.toModel writes this value into its team strings, so those strings hold the name, not
	 * the abbreviation.
	 */
	@Override
	public String toString() {
		return mName;
	}

	/**
	 * Convert Team to TeamModel
	 * 
	 * @param team
	 *            : Team to convert
	 * @return TeamModel
	 */
	public static TeamModel toModel(Team team) {
		TeamModel teamModel = new TeamModel();
		teamModel.name = team.getName();
		teamModel.abbrev = team.getAbbrev();
		// The group must be non-null here.
		teamModel.groupId = team.getGroup().getId();
		return teamModel;
	}

	/**
	 * Convert TeamModel to Team Model
	 * 
	 * @param teamModel
	 *            : TeamModel
	 * @return Team
	 */
	public static Team fromModel(TeamModel teamModel, List<Group> groups) {
		Team team = new Team();
		team.setName(teamModel.name);
		team.setAbbrev(teamModel.abbrev);

		Group group = null;
		// This is a linear search by id; the team keeps a null group when no id matches.
		for (Group g : groups) {
			if (g.getId() == teamModel.groupId) {
				group = g;
				break;
			}
		}

		team.setGroup(group);

		return team;
	}

}
