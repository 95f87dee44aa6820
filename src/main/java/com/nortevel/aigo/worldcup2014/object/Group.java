package com.nortevel.aigo.worldcup2014.object;

import com.nortevel.aigo.worldcup2014.model.GroupModel;

/**
 * Group information
 * 
 */
public class Group {

	private int mId;

	private String mName;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	/**
	 * Convert Group to GroupModel
	 * 
	 * @param group
	 *            : Group to convert
	 * @return GroupModel
	 */
	public static GroupModel toModel(Group group) {
		GroupModel groupModel = new GroupModel();
		groupModel.id = group.getId();
		groupModel.name = group.getName();
		return groupModel;
	}

	/**
	 * Convert GroupModel to Group
	 * 
	 * @param groupModel
	 *            : GroupModel
	 * @return Group
	 */
	public static Group fromModel(GroupModel groupModel) {
		Group group = new Group();
		group.setId(groupModel.id);
		group.setName(groupModel.name);
		return group;
	}

}
