/*
 * Gson-mapped group record whose fields take the group_id and group_name JSON keys.
 */
package com.nortevel.aigo.worldcup2014.model;

import com.google.gson.annotations.SerializedName;

public class GroupModel {

    @SerializedName("group_id")
    public int id;

    @SerializedName("group_name")
    public String name;

}
