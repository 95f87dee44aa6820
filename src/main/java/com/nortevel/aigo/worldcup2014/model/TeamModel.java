/*
 * Gson-mapped team record. Team.fromModel links groupId to the Group with that id.
 */
package com.nortevel.aigo.worldcup2014.model;

import com.google.gson.annotations.SerializedName;

public class TeamModel {

	@SerializedName("abbrev")
	public String abbrev;

	@SerializedName("group_id")
	public int groupId;

	@SerializedName("team_name")
	public String name;
}
