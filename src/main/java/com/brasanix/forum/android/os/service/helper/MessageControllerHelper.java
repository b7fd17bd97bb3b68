package com.brasanix.forum.android.os.service.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the unread counts of the heart beat and the message screens to whichever screens listen:
 * the message list, the open chat room and the home screen's message badge. Counts come by type:
 * 1 @ me, 2 comments, 3 private messages of one chat partner; 0 only refreshes the badge.
 * Listeners may be called off the main thread.
 */
public class MessageControllerHelper {

	private static MessageControllerHelper messageControllerHelper;

	private MessageControllerMsgListListener messageControllerMsgListListener;

	private MessageControllerChatListener messageControllerChatListener;

	private MessageControllerHomeListener messageControllerHomeListener;

	private MessageControllerBlackListener messageControllerBlackListener;

	private MessageControllerSkipListener messageControllerSkipListener;

	private int atNum;

	private int replyNum;

	/** unread private messages by chat partner id */
	private Map<Long, Integer> chatNums = new HashMap<Long, Integer>();

	public static synchronized MessageControllerHelper getInstance() {
		if (messageControllerHelper == null) {
			messageControllerHelper = new MessageControllerHelper();
		}
		return messageControllerHelper;
	}

	/**
	 * Keeps the count of this type and passes it on; the home badge then gets the sum of all
	 * counts. For type 3, userId is the chat partner; for 1 and 2 it is the login user.
	 */
	public void updateMsgNum(Context context, int type, int num, long userId) {
		int total;
		synchronized (this) {
			if (type == 1) {
				atNum = num;
			} else if (type == 2) {
				replyNum = num;
			} else if (type == 3) {
				chatNums.put(userId, num);
			}
			total = atNum + replyNum;
			for (Integer chatNum : chatNums.values()) {
				total += chatNum;
			}
		}

		MessageControllerMsgListListener msgListListener = messageControllerMsgListListener;
		if (msgListListener != null) {
			if (type == 1) {
				msgListListener.updateAtNum(num);
			} else if (type == 2) {
				msgListListener.updateReplyNum(num);
			} else if (type == 3) {
				msgListListener.updateChatNum(userId, num);
			}
		}
		MessageControllerHomeListener homeListener = messageControllerHomeListener;
		if (homeListener != null) {
			homeListener.updateHomeTabNum(total);
		}
	}

	/**
	 * Asks the message list to load again, e.g. after another user signed in.
	 */
	public void onRefreshMessage() {
		MessageControllerMsgListListener msgListListener = messageControllerMsgListListener;
		if (msgListListener != null) {
			msgListListener.onRefreshMessage();
		}
	}

	/**
	 * Tells the message list that the user blocked (1) or unblocked (0) a chat partner.
	 */
	public void changeBlackStatus(long userId, int status) {
		MessageControllerBlackListener blackListener = messageControllerBlackListener;
		if (blackListener != null) {
			blackListener.changeBlackStatus(userId, status);
		}
	}

	public void setMessageControllerMsgListListener(
			MessageControllerMsgListListener messageControllerMsgListListener) {
		this.messageControllerMsgListListener = messageControllerMsgListListener;
	}

	public MessageControllerChatListener getMessageControllerChatListener() {
		return messageControllerChatListener;
	}

	public void setMessageControllerChatListener(
			MessageControllerChatListener messageControllerChatListener) {
		this.messageControllerChatListener = messageControllerChatListener;
	}

	public void setMessageControllerHomeListener(
			MessageControllerHomeListener messageControllerHomeListener) {
		this.messageControllerHomeListener = messageControllerHomeListener;
	}

	public void setMessageControllerBlackListener(
			MessageControllerBlackListener messageControllerBlackListener) {
		this.messageControllerBlackListener = messageControllerBlackListener;
	}

	public void setMessageControllerSkipListener(
			MessageControllerSkipListener messageControllerSkipListener) {
		this.messageControllerSkipListener = messageControllerSkipListener;
	}

	public interface MessageControllerMsgListListener {

		public void updateAtNum(int num);

		public void updateReplyNum(int replyNum);

		public void updateChatNum(long userId, int chatNum);

		public void onRefreshMessage();
	}

	public interface MessageControllerChatListener {

		/** new messages of this chat partner were saved */
		public void showChatRoomData(long userId);

		/** the chat partner whose room is open */
		public long getCurrentChatUserId();
	}

	public interface MessageControllerHomeListener {

		public void updateHomeTabNum(int msgNum);
	}

	public interface MessageControllerBlackListener {

		public void changeBlackStatus(long userId, int status);
	}

	public interface MessageControllerSkipListener {

		/** brings the home screen forward on its message tab */
		public void skipMessageActivity();
	}
}
