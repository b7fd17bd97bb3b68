/*
 * Groups an invite count, an invite payload kept as raw JSON text, and a list of push messages; it
 * extends no base class and is not Serializable.
 */
package com.brasanix.forum.android.model;

import java.util.List;

public class HeartPushModel {

	private int inviteTotalNum;
	
	private String inviteJson;
	
	private List<PushMessageModel> PushList;

	public int getInviteTotalNum() {
		return inviteTotalNum;
	}

	public void setInviteTotalNum(int inviteTotalNum) {
		this.inviteTotalNum = inviteTotalNum;
	}

	public String getInviteJson() {
		return inviteJson;
	}

	public void setInviteJson(String inviteJson) {
		this.inviteJson = inviteJson;
	}

	public List<PushMessageModel> getPushList() {
		return PushList;
	}

	/**
	 * Like PostsTotalNum elsewhere, the upper-case field name lets the plain assignment reach the
	 * field.
	 */
	public void setPushList(List<PushMessageModel> pushList) {
		PushList = pushList;
	}
	
	
}
