package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartPushModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The heart beat and the private messages: the beat's counters, the chats kept on the device
 * (one conversation per login user and chat user), sending, blocking, the chat partners and the
 * platform show tags.
 */
public interface HeartMsgService {

	/** the heart beat: new @ and reply counts and the senders of new private messages */
	public HeartModel getHeartModel();

	/** the pushes of the IM SDK for the user; never null */
	public List<HeartPushModel> getIMSDKHeart(long userId);

	/** makes sure the conversation exists on the device */
	public boolean createTable(long chatUserId, long userId);

	/** time of the newest message fetched from the chat user, 0 when none */
	public long getMsgListTime(long chatUserId, long userId);

	public void updateTime(long time, long chatUserId, long userId);

	/** messages of the conversation fetched but not read yet */
	public int getMsgListCount(long chatUserId, long userId);

	/** the messages of the listed senders to fetch, as the request wants them */
	public String createJson(List<HeartInfoModel> heartInfoList);

	/** fetches the messages that createJson lists */
	public HeartModel getHeartMsgModel(String pmJson);

	/** keeps the fetched messages of the chat user; true when a new one was kept */
	public boolean saveMessageInfo(long userId, long chatUserId, List<HeartMsgModel> msgList);

	/**
	 * the messages of the conversation, oldest first
	 * 
	 * @param type 1: the pageSize messages before time (the newest ones when time is 0); 2: the
	 *            chat user's messages after time
	 */
	public List<HeartMsgModel> getMessageInfoList(long chatUserId, long userId, long time,
			int pageSize, int type);

	/** @return null when sent (the model then holds its id, time and status 0), else the error code (the model then holds status 1) */
	public String sendMessage(HeartMsgModel msgModel, long chatUserId, long userId);

	/**
	 * @param blackStatus 1 blocks the user, 0 unblocks him
	 * @return null on success, else the error code
	 */
	public String setUserBlack(int blackStatus, long userId, long blackUserId);

	/** the platform show tags and the start time; null when they could not be had */
	public SettingModel getPlatFormShowTag();

	/** the chat partners with their unread counts; an error travels on the first row */
	public List<UserInfoModel> getMsgUserList(int page, int pageSize);
}
