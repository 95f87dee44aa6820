/*
 * Gson-mapped league payload with group, team and match lists, which League.fromModel and
 * League.toModel convert.
 */
package com.nortevel.aigo.worldcup2014.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * MODEL FOR LEAGUE
 * 
 */
public class LeagueModel {

	@SerializedName("groups")
	public List<GroupModel> groups;

	@SerializedName("teams")
	public List<TeamModel> teams;

	@SerializedName("matches")
	public List<MatchModel> matches;

}
