/*
 * Gson-mapped live score entry. The live score service matches entries by id and compares score
 * indexes 0 and 1.
 */
package com.nortevel.aigo.worldcup2014.model;

import com.google.gson.annotations.SerializedName;

/**
 * Score model
 * 
 */
public class ScoreModel {

	@SerializedName("_id")
	public String id;

	@SerializedName("matchid")
	public int matchId;

	@SerializedName("score")
	public int[] scores;

	@SerializedName("team_away")
	public String teamAwayAbbrev;

	@SerializedName("team_home")
	public String teamHomeAbbrev;
}
