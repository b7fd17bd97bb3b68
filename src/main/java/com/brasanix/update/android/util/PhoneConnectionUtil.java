/*
 * Reports whether the device has an active network that Android marks as available.
 */
package com.brasanix.update.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @描述: 判断手机网络类</br>
 */
public class PhoneConnectionUtil {

	/**
	 * 判断手机是否有网络连接
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// 判断网络连接是否开启 true 已打开
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// This is null when no network is active, and the check below then returns false.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}
}
