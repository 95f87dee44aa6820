/*
 * Gson-mapped match record. Match.fromModel resolves groupId and the teams strings against groups
 * and teams that were built before it.
 */
package com.nortevel.aigo.worldcup2014.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * MODEL FOR MATCH
 * 
 */
public class MatchModel {

	@SerializedName("alarm_type")
	public int alarmType;

	@SerializedName("date_time")
	public Date dateTime;

	@SerializedName("group_id")
	public int groupId;

	@SerializedName("is_alarm")
	public boolean isAlarm;

	@SerializedName("match_id")
	public int matchId;

	@SerializedName("place")
	public String place;

	@SerializedName("scores")
	public int[] scores;

	@SerializedName("stadium")
	public String stadium;

	@SerializedName("stage")
	public String stage;

	/**
	 * Match.fromModel reads indexes 0 and 1 and compares each with team abbreviations after
	 * lowercasing both sides.
	 */
	@SerializedName("teams")
	public String[] teams;
}
