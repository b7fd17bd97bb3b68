/*
 * Assigns integer notification IDs to string keys and remembers them, through a lazily created
 * shared instance.
 */
package com.brasanix.update.android.util;

import com.brasanix.update.android.constant.MCUpdateConstant;

import java.util.LinkedHashMap;

/**
 * @描述: 通知管理器</br>
 */
public class NotificationUtil implements MCUpdateConstant {

	/**单例对象*/
	private static NotificationUtil notificationUtil;
	
	/**通知ID记录*/
	private static LinkedHashMap<String, Integer> nfHashMap;

	/**下一个通知ID*/
	private int notificationId;
	
	/**
	 * The constructor is public and reassigns the static map, so creating another instance
	 * discards every ID recorded so far.
	 */
	public NotificationUtil() {
		nfHashMap = new LinkedHashMap<String, Integer>();
		notificationId = 1;
	}

	public static NotificationUtil getNotification() {
		if (notificationUtil == null) {
			notificationUtil = new NotificationUtil();
		}
		return notificationUtil;
	}
	
	/**
	 * 取出此KEY的通知Id
	 * @return
	 */
	public int get(String nId) {
		// Returns -1 for an unknown key.
		return nfHashMap.containsKey(nId) ? nfHashMap.get(nId) : -1;
	}

	/**
	 * 增加通知
	 * @return
	 */
	public int add(String key) {
		// IDs count up from 1. Once 1000000 has been issued, the counter reads 1000001 and resets
		// to 1 on the next add. Adding an existing key overwrites its old ID.
		if (notificationId > 1000000) {
			notificationId = 1;
		}
		nfHashMap.put(key, notificationId++);
		return notificationId - 1;
	}

	/**
	 * 移除此通知
	 * @param key
	 */
	public void remove(String key) {
		nfHashMap.remove(key);
	}
}
