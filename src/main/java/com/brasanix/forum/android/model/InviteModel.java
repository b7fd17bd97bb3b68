/*
 * Holds one invitation: its text, a creation time, a forum user's ID, name and icon, a
 * description, a link, and for a group invitation the group's ID, name and description. All
 * accessors plainly read and write fields, so anything unset stays 0 or null.
 */
package com.brasanix.forum.android.model;

public class InviteModel {
	
	//邀请的内容
	private String content;
	
	private long createDate;
	
	/**
	 * A separate long from inviteFroumId below; the getters and setters never copy one into the
	 * other.
	 */
	private long froumId;

	private long forumUserId;
	
	private String forumUserName;
	
	private String icon;
	
	private String desc;
	
	//入群邀请中群ID
	private long inviteFroumId;
	
	//邀请入群的描述
	private String inviteFroumDesc;
	
	//入群的邀请群名称
	private String inivteFroumName;

	/**
	 * Kept as a plain String; nothing here checks it.
	 */
	private String link;
	
	/**
	 * An int, unlike the long IDs above, so it cannot hold values above Integer.MAX_VALUE
	 * (2147483647).
	 */
	private int inviteRelationId;
	
	
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getFroumId() {
		return froumId;
	}

	public void setFroumId(long froumId) {
		this.froumId = froumId;
	}

	public long getForumUserId() {
		return forumUserId;
	}

	public void setForumUserId(long forumUserId) {
		this.forumUserId = forumUserId;
	}

	public String getForumUserName() {
		return forumUserName;
	}

	public void setForumUserName(String forumUserName) {
		this.forumUserName = forumUserName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getInviteFroumId() {
		return inviteFroumId;
	}

	public void setInviteFroumId(long inviteFroumId) {
		this.inviteFroumId = inviteFroumId;
	}

	public String getInviteFroumDesc() {
		return inviteFroumDesc;
	}

	public void setInviteFroumDesc(String inviteFroumDesc) {
		this.inviteFroumDesc = inviteFroumDesc;
	}

	/**
	 * Accessor names keep the field's spelling, so bean-style mapping sees a property called
	 * inivteFroumName.
	 */
	public String getInivteFroumName() {
		return inivteFroumName;
	}

	public void setInivteFroumName(String inivteFroumName) {
		this.inivteFroumName = inivteFroumName;
	}

	public int getInviteRelationId() {
		return inviteRelationId;
	}

	public void setInviteRelationId(int inviteRelationId) {
		this.inviteRelationId = inviteRelationId;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
	
	
}
